/*
 * Shows a help page from the app's assets in a WebView inside an alert dialog that cannot be
 * cancelled. When it is cancelled, the dialog is dismissed and the host's onPostInit runs. The
 * host activity must be an AbstractActivity.
 */
package com.velbero.podcast.addict.v2.fragments;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.webkit.WebView;

import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.activity.AbstractActivity;
import com.crash.reporting.CrashReporter;

public class HelpDialogFragment extends DialogFragment {

	/**
	 * The help file is a path relative to the app's asset folder and is kept in the arguments so
	 * it survives re-creation.
	 */
	public static HelpDialogFragment newInstance(String helpFile) {
		HelpDialogFragment frag = new HelpDialogFragment();
		Bundle args = new Bundle();
		args.putString("helpFile", helpFile);
		frag.setArguments(args);
		return frag;
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public void onDestroyView() {
        // Clearing the dismiss message keeps a retained dialog from being dismissed when its view
        // is torn down on a configuration change.
        if (getDialog() != null && getRetainInstance()) {
        	getDialog().setDismissMessage(null);
        }
        
        super.onDestroyView();
    }
    
	final void closeHostActivity() {
		// Skipped when the fragment is detached or the activity is already finishing, so
		// onPostInit is not called on a closing host.
		if ((getActivity() != null) && (!getActivity().isFinishing())) {
			AbstractActivity workerActivity = (AbstractActivity) getActivity();
			workerActivity.onPostInit();
		}
	}
	
    @Override
    public void onCancel(DialogInterface dialog) {
    	super.onCancel(dialog);
    	// The dialog is dismissed and then the host turns its help display off.
    	if (dialog != null) {
    		dialog.dismiss();
    	}
		closeHostActivity();
    }    
    
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	AlertDialog helpDialog = null;
    	// With no help file, null is returned and no dialog is built.
    	String helpFile = getArguments().getString("helpFile");
    	if (helpFile != null) {
	    	WebView wv = new WebView(getActivity());
	    	wv.getSettings().setDefaultTextEncodingName("utf-8");
	    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	    		try {
					// Software rendering is requested on API 11 and up; if it fails the error is
					// reported and the dialog is still built.
					wv.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
				} catch (Exception e) {
					CrashReporter.report(e);
				}
	    	}
	    	wv.loadUrl("file:///android_asset/" + helpFile);
	    	
	    	 helpDialog = new AlertDialog.Builder(getActivity())
			    .setTitle(getString(R.string.help)).setIcon(android.R.drawable.ic_menu_help).setCancelable(false).setView(wv)
				.setPositiveButton("Ok", new DialogCancelListener(this)).create();
    	}
    	
    	return helpDialog;
    }
}
