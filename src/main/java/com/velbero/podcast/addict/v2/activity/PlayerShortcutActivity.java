package com.velbero.podcast.addict.v2.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.helpers.PlayerHelper;

/**
 * Pick shortcut for the player
 */
public class PlayerShortcutActivity extends Activity {

	/**
	 * The target activity comes from PlayerHelper when the shortcut is created, so the shortcut
	 * keeps the class returned at that moment.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// First, set up the shortcut intent that opens the player
		Intent shortcutIntent = new Intent(this, PlayerHelper.getPlayerActivityClass());

		// Set up the container intent (the response to the caller)
		Intent intent = new Intent();
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);

		Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource.fromContext(this, R.drawable.ic_launcher);
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.player));
		intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);

		// Now, return the result to the launcher

		setResult(RESULT_OK, intent);
		// Closes right after setting the result, so no screen is ever shown.
		finish();
	}

}
