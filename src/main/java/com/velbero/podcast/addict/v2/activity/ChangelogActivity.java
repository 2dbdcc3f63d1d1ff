package com.velbero.podcast.addict.v2.activity;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

import com.velbero.podcast.addict.v2.model.Chapter;
import com.velbero.podcast.addict.v2.util.RSSFeedTool;

import java.util.List;

/**
 * Changelog activity
 */
public class ChangelogActivity extends AbstractWebViewActivity {

	/**
	 * {@inheritDoc}
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void initViews() {
		// Builds one HTML page with a bold version name, date and release note for each entry.
		// Nothing is loaded if the list is null or empty.
		if (webView != null) {
			List<Chapter> chapters = RSSFeedTool.getChangeLogs(80);
			if (chapters != null && !chapters.isEmpty()) {
				StringBuilder content = new StringBuilder();
				content.append("<meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\" />");
				content.append("<body bgcolor=\"#292829\"><font color=\"white\" ><br>");
				for (Chapter chapter : chapters) {
					content.append("<b>").append(chapter.getVersionName()).append("</b> (").append(chapter.getDate()).append("): <br> <br>").append(chapter.getReleaseNote()).append("<br>");
				}
				content.append("</font></body>");

				// UTF-8 is declared in the meta tag, the settings and the load call alike.
				webView.getSettings().setDefaultTextEncodingName("utf-8");

				// setLayerType exists only from Honeycomb on, so older versions skip it.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
				}
				webView.loadDataWithBaseURL(null, content.toString(), "text/html", "utf-8", null);
			}
		}
	}
}
