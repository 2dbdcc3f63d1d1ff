/*
 * Shows the application's changelog in a non-cancelable dialog. The entries are rendered as HTML
 * in a WebView. An OK button and a rate button are wired to their own listeners. Canceling the
 * dialog and pressing OK both clear the new-version flag. The rate button leaves that flag unset.
 */
package com.velbero.podcast.addict.v2.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.velbero.podcast.addict.v2.PodcastAddictApplication;
import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.fragments.BaseDialogFragment;
import com.velbero.podcast.addict.v2.helpers.AppPreferences;
import com.velbero.podcast.addict.v2.model.Chapter;

import java.util.List;

/**
 * The Class ChangelogDialogFragment.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ChangelogDialogFragment extends BaseDialogFragment {

	/**
	 * Clears the new-version flag on cancel, in the same way as the OK button.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		AppPreferences.setNewVersion(false);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// First the changelog details are fetched
		List<Chapter> recentItems = PodcastAddictApplication.getInstance().getChangelog();
		// A null or empty changelog skips the dialog entirely and falls through to return null.
		if ((recentItems != null) && (!recentItems.isEmpty())) {
			StringBuilder content = new StringBuilder();

			// Declares UTF-8 inside the page, matching the encoding passed to the WebView.
			content.append("<meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\" />");
			// Gives the page a dark background, white text and word wrapping, so long notes do not
			// force horizontal scrolling.
			content.append("<body bgcolor=\"#292829\" style=\"word-wrap:break-word;\"><font color=\"white\" ><br>");

			// Each changelog entry is appended
			for (Chapter item : recentItems) {
				// Each entry becomes a bold version name, then the date in brackets, then the release note.
				content.append("<b>").append(item.getVersionName()).append("</b> (").append(item.getDate()).append("): <br> <br>").append(item.getReleaseNote()).append("<br>");
			}
			// Closes the font and body tags that were opened before the entry loop.
			content.append("</font></body>");

			WebView webview = new WebView(getActivity());
			//noinspection SpellCheckingInspection
			webview.getSettings().setDefaultTextEncodingName("utf-8");
			// On API 11 and later, the WebView is switched to a software layer.
			if (Build.VERSION.SDK_INT >= 11) {
				webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}
			// A null base URL is passed, so the HTML string is loaded with no base URL.
			webview.loadDataWithBaseURL(null, content.toString(), "text/html", "utf-8", null);
			webview.setHorizontalScrollBarEnabled(false);

			// Non-cancelable, so the user must press OK or rate.
			return new AlertDialog.Builder(getActivity())
					.setTitle(getString(R.string.changelog))
					.setIcon(android.R.drawable.ic_dialog_info)
					.setCancelable(false)
					.setView(webview)
					.setPositiveButton("Ok", new ChangelogOkListener(this))
					.setNeutralButton(getString(R.string.rate), new ChangelogRateListener(this))
					.create();
		}
		// Reached only when there are no changelog entries.
		return null;
	}
}
