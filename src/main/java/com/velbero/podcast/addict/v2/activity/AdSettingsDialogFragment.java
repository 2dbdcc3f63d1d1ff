package com.velbero.podcast.addict.v2.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.fragments.BaseDialogFragment;

/**
 * The Class AdSettingsDialogFragment.
 */
public class AdSettingsDialogFragment extends BaseDialogFragment {

	/**
	 * The dialog cannot be cancelled, so the user must press one of its two buttons. Both buttons
	 * record that the dialog was shown.
	 */
	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The explanation for the user is loaded from an HTML asset
		WebView webview = new WebView(getActivity());
		//noinspection SpellCheckingInspection
		webview.getSettings().setDefaultTextEncodingName("utf-8");
		// setLayerType exists only from API 11, so older devices skip the call.
		if (Build.VERSION.SDK_INT >= 11) {
			webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		// The asset file name comes from a string resource, so each locale can point to its own
		// page.
		webview.loadUrl("file:///android_asset/" + getString(R.string.adSettingsPopup));
		webview.setScrollbarFadingEnabled(false);
		webview.setHorizontalScrollBarEnabled(false);

		// Now the dialog itself is build and the view from above is set.
		// Also all button listeners are defined
		return new AlertDialog.Builder(getActivity())
			.setTitle(getString(R.string.adReminderPopup))
			.setIcon(android.R.drawable.ic_dialog_info)
			.setCancelable(false)
			.setView(webview)
			.setPositiveButton(getString(R.string.changeAdSettings), new AdSettingsPositiveListener(this))
			.setNegativeButton(getString(R.string.noThanks), new AdSettingsNegativeListener(this))
			.create();
	}
}
