/*
 * Edits the episode filters of one podcast: which content kinds to keep (audio, video, text) and
 * optional included and excluded keyword lists. onCreate loads the podcast named by the
 * "podcastId" extra, then initPlayerController sets each checkbox and text field from the
 * podcast's stored values and attaches listeners. Every listener is built with this activity, and
 * the keyword fields are package-visible so classes in this package can reach them.
 */
package com.velbero.podcast.addict.v2.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.EditText;

import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.model.Podcast;

import java.util.List;

public class PodcastFilteringActivity extends AbstractActivity {
	
	private CheckBox keepAudioCheckBox = null;
	private CheckBox keepVideoCheckBox = null;
	private CheckBox keepTextCheckBox = null;
	private CheckBox filterIncludedCheckBox = null;
	private CheckBox filterExcludedCheckBox = null;
	EditText includedKeywords = null;
	EditText excludedKeywords = null;

    Podcast podcast = null;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.episode_filtering);
        
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
        	podcast = app.getPodcast(extras.getLong("podcastId"));
        } else {
        	// Returning after finish keeps initPlayerController, which reads podcast, from running
        	// when no extras were passed.
        	finish();
        	return;
        }
        
        initPlayerController();
    }
    
	@Override
	protected void initPlayerController() {
		super.initPlayerController();

		keepAudioCheckBox = (CheckBox) findViewById(R.id.keepAudioContent);
		keepVideoCheckBox = (CheckBox) findViewById(R.id.keepVideoContent);
		keepTextCheckBox = (CheckBox) findViewById(R.id.keepTextContent);
		// The keep boxes are set before their listeners are attached, so loading the stored values
		// does not call them.
		keepAudioCheckBox.setChecked(podcast.isAcceptAudio());
		keepVideoCheckBox.setChecked(podcast.isAcceptVideo());
		keepTextCheckBox.setChecked(podcast.isAcceptText());

		keepAudioCheckBox.setOnCheckedChangeListener(new FilterOptionOneCheckListener(this));
		keepVideoCheckBox.setOnCheckedChangeListener(new FilterOptionTwoCheckListener(this));
		keepTextCheckBox.setOnCheckedChangeListener(new FilterOptionThreeCheckListener(this));

		filterIncludedCheckBox = (CheckBox) findViewById(R.id.filterByIncludedKeywords);
		filterExcludedCheckBox = (CheckBox) findViewById(R.id.filterByExcludedKeywords);
		includedKeywords = (EditText) findViewById(R.id.includedKeywords);
		excludedKeywords = (EditText) findViewById(R.id.excludedKeywords);

		// These listeners are attached before the boxes are set below, so those setChecked calls
		// reach them whenever the state changes.
		filterIncludedCheckBox.setOnCheckedChangeListener(new FilterFieldOneToggleListener(this));
		filterExcludedCheckBox.setOnCheckedChangeListener(new FilterFieldTwoToggleListener(this));
		
		// A null or empty keyword string turns the filter off: box unchecked, field cleared and
		// disabled; otherwise the box is checked and the stored keywords shown.
		if (TextUtils.isEmpty(podcast.getIncludedKeywords())) {
			filterIncludedCheckBox.setChecked(false);
			includedKeywords.setText("");
			includedKeywords.setEnabled(false);
		} else {
			filterIncludedCheckBox.setChecked(true);
			includedKeywords.setText(podcast.getIncludedKeywords());
		}

		if (TextUtils.isEmpty(podcast.getExcludedKeywords())) {
			filterExcludedCheckBox.setChecked(false);
			excludedKeywords.setText("");
			excludedKeywords.setEnabled(false);
		} else {
			filterExcludedCheckBox.setChecked(true);
			excludedKeywords.setText(podcast.getExcludedKeywords());
		}
		
		// Text watchers are added after the fields are filled, so loading stored keywords does not
		// notify them.
		includedKeywords.addTextChangedListener(new FilterTextWatcherOne(this));
		excludedKeywords.addTextChangedListener(new FilterTextWatcherTwo(this));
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
