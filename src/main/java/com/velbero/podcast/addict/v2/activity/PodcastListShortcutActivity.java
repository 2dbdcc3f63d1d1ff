package com.velbero.podcast.addict.v2.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.Intent.ShortcutIconResource;
import android.os.Bundle;

import com.velbero.podcast.addict.v2.R;

//Shortcut to the podcast list

public class PodcastListShortcutActivity extends Activity {
    
    /**
     * Shows no screen: it returns a launcher shortcut description that opens PodcastListActivity,
     * then finishes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // shortcutIntent is the intent to be launched when the user clicks on the icon
        Intent shortcutIntent = new Intent(this, PodcastListActivity.class);
        ShortcutIconResource iconResource = ShortcutIconResource.fromContext(this, R.drawable.ic_launcher);
        Intent intent = new Intent();
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.podcasts));
        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
  
        // The launcher reads the shortcut intent, name and icon from this result.
        setResult(RESULT_OK, intent);
        finish();
    }
}
