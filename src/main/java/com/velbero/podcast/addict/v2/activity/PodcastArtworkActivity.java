/*
 * Lets the user see and change the artwork URL of one podcast, chosen by the "podcastId" extra.
 * onCreate loads the podcast, then initPlayerController finds the views, shows the current
 * high-resolution thumbnail with the podcast title as placeholder, fills the URL field from the
 * stored bitmap record and wires the browse, save and cancel listeners, each built with this
 * activity. A result arriving under request code 1001 with RESULT_OK carries a "url" extra that
 * replaces the field text and is previewed at once.
 */
package com.velbero.podcast.addict.v2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.f.bitmap.BitmapHelper;
import com.velbero.podcast.addict.v2.f.bitmap.ImageType;
import com.velbero.podcast.addict.v2.model.NamedItem;
import com.velbero.podcast.addict.v2.model.Podcast;

import java.util.List;

public class PodcastArtworkActivity extends AbstractActivity {
	
	private Button okButton = null;
	private Button cancelButton = null;
	/**
	 * Package-visible rather than private, so classes in this package, such as the listeners
	 * handed this activity, can reach it.
	 */
	EditText urlEditText = null;
	private Button browseButton = null;
	private ImageView thumbnail = null;
	private TextView placeHolder = null;

	private final int requestCode = 1001;
	
    /**
     * Package-visible like urlEditText; stays null when the activity was started without extras.
     */
    Podcast podcast = null;
	private LayoutInflater layoutInflater = null;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.edit_podcast_artwork);
        
        // Without any extras there is no podcast to edit, so the activity finishes.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
        	podcast = app.getPodcast(extras.getLong("podcastId"));
        } else {
        	com.a.a.h.a(new Exception("PodcastArtworkActivity called without providing extra bundle..."));
        	finish();
        }
        
        // Views are bound after the podcast is loaded, because initPlayerController reads podcast
        // to pre-fill the thumbnail and URL.
        initPlayerController();
    }
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		switch (requestCode) {
			case 1001: {
					// Only a RESULT_OK reply is used; data must then carry a "url" extra.
					if (resultCode == RESULT_OK) {
						String url = data.getExtras().getString("url");
						urlEditText.setText(url);
						// The title placeholder is rebound and handed to displayImage together
						// with the thumbnail view.
						BitmapHelper.bindPodcastTitle(placeHolder, podcast);
						// The value kept in podcastId here is the id returned for the URL, looked
						// up or inserted, and it selects the image to show.
						long podcastId = dataManager.getOrInsertBitmapId(url);
						app.getDataHolder().displayImage(thumbnail, podcastId, -1, 2, ImageType.HIGH_RES, placeHolder);
					}
				break;
			}
		}
	}
    
	@Override
	protected void initPlayerController() {
		super.initPlayerController();
		
		layoutInflater = LayoutInflater.from(this);

		thumbnail = (ImageView) findViewById(R.id.thumbnail);
		placeHolder = (TextView) findViewById(R.id.placeHolder);
		urlEditText = (EditText) findViewById(R.id.url);
		if (podcast != null) {
			long podcastId = podcast.getThumbnailId();
			BitmapHelper.bindPodcastTitle(placeHolder, podcast);
			app.getDataHolder().displayImage(thumbnail, podcast.getThumbnailId(), -1,  2, ImageType.HIGH_RES, placeHolder);
			// Only when the thumbnail id is not -1 is the bitmap record fetched; its name fills
			// the URL field, and a missing record leaves the field empty.
			if (podcastId != -1){
				NamedItem item = dataManager.getBitmapById(podcastId);
				if (item != null) {
					urlEditText.setText(item.getName());
				}
			}
		}
		
		browseButton = (Button) findViewById(R.id.browseButton);
		
		browseButton.setOnClickListener(new PodcastArtworkBrowseListener(this));
		
		okButton = (Button) findViewById(R.id.okButton);

		okButton.setOnClickListener(new PodcastArtworkSaveListener(this));

		cancelButton = (Button) findViewById(R.id.cancelButton);
		
		cancelButton.setOnClickListener(new PodcastArtworkBackListener(this));
	}
	
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.edit_podcast_artwork_option_menu, menu);
	    return true;
	}
	
	@Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
        	case R.id.clear:
        		// Clear only empties the URL field.
        		if (urlEditText != null) {
        			urlEditText.setText("");
        		}
        		break;
        	default:
        		// Other items go to the superclass, but true is returned whatever it answers.
        		super.onOptionsItemSelected(item);
        }
        return true;
    }

	/**
	 * Required by the base class; this screen ignores update and episode-load callbacks.
	 */
	@Override
	public void onUpdate() {
	}

	@Override
	public void onEpisodesLoaded(final List episodeList) {
	}
}
