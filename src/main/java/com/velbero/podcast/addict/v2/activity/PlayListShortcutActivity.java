package com.velbero.podcast.addict.v2.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.velbero.podcast.addict.v2.R;

/**
 * Pick shortcut for the play list
 */
public class PlayListShortcutActivity extends Activity {

	/**
	 * Returns the shortcut description to the caller and closes at once, without showing any
	 * screen.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// First, set up the shortcut intent that opens the play list
		Intent shortcutIntent = new Intent(this, PlayListActivity.class);

		// Set up the container intent (the response to the caller)
		Intent intent = new Intent();
		// The play list intent is placed in the result as the shortcut's target; it is not started
		// here.
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);

		Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource.fromContext(this, R.drawable.ic_launcher);
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.playList));
		intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);

		// Now, return the result to the launcher

		setResult(RESULT_OK, intent);
		finish();
	}

}
