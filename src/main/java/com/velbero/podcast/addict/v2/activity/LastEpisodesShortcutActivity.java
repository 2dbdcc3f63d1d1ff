/*
 * Answers a launcher's create-shortcut request. It builds an intent that opens
 * FilteredEpisodeListActivity with the where clause, order clause and ordinal of LASTEST_EPISODES,
 * wraps it with a name and an icon, returns it with RESULT_OK and finishes at once.
 */
package com.velbero.podcast.addict.v2.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.velbero.podcast.addict.v2.Destination;
import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.helpers.MenuLabelHelper;

public class LastEpisodesShortcutActivity extends Activity {
	@Override
	protected void onCreate(Bundle aSavedInstanceState) {
		super.onCreate(aSavedInstanceState);

		Intent shortcutIntent = new Intent(this, FilteredEpisodeListActivity.class);
		shortcutIntent.putExtra("whereClause", MenuLabelHelper.getMenuFilter(Destination.LASTEST_EPISODES));
		shortcutIntent.putExtra("orderByClause", MenuLabelHelper.getMenuQuery(Destination.LASTEST_EPISODES));
		// FilteredEpisodeListActivity turns this ordinal back into the Destination; no limitClause
		// is put, so that list has no limit.
		shortcutIntent.putExtra("menuItem", Destination.LASTEST_EPISODES.ordinal());

		Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(this, R.drawable.ic_launcher);

		Intent shortcutResultIntent = new Intent();
		shortcutResultIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		shortcutResultIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.lastEpisodes));
		shortcutResultIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
		setResult(RESULT_OK, shortcutResultIntent);
		finish();
	}
}
