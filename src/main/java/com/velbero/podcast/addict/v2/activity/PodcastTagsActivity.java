/*
 * Edits the set of tags attached to one podcast. onCreate reads the "podcastId" extra, loads that
 * podcast and the names of all tags from the data manager, then calls initPlayerController.
 * initPlayerController wires the OK and Cancel buttons and adds one editable row for each tag the
 * podcast already has. Each row is an autocomplete field fed by the shared tag name list, plus a
 * delete icon, with a TagRowHolder stored as the view's tag to link the row to its Tag. The menu's
 * add item appends an empty row whose linked tag is null.
 */
package com.velbero.podcast.addict.v2.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;

import com.crash.reporting.CrashReporter;
import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.model.Tag;
import com.velbero.podcast.addict.v2.model.Podcast;
import com.velbero.podcast.addict.v2.view.CustomAutoCompleteTextView;

import java.util.ArrayList;
import java.util.List;

public class PodcastTagsActivity extends AbstractActivity {

	
	ViewGroup tagContainer = null;
	private Button okButton = null;
	private Button cancelButton = null;
	Podcast podcastTag = null;
	private LayoutInflater inflater = null;
	/**
	 * Names of all known tags, filled once in onCreate; every row's autocomplete adapter is built
	 * over this list.
	 */
	private final List tagNames = new ArrayList();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.podcast_tags);
		
		// Extract the podcast id from the bundle
		Bundle extras = getIntent().getExtras();
		// finish() only schedules the close and the rest of onCreate still runs. Without extras
		// podcastTag stays null and initPlayerController adds no rows.
		if (extras != null) {
			long podcastId = extras.getLong("podcastId");
			podcastTag = app.getPodcast(podcastId);
		}
		else {
			CrashReporter.logException(new Exception("PodcastTagsActivity called without providing extra bundle..."));
			finish();
		}
		
		
		// The names must be loaded before initPlayerController below, because the initial rows
		// create their adapters from tagNames.
		List<Tag> tags = dataManager.getAllTags();
		for (Tag tag : tags) {
			tagNames.add(tag.getName());
		}

		initPlayerController();
	}

	@Override
	protected void initPlayerController() {
		super.initPlayerController();
		
		// The inflater and container must be set here, before any addTagRow call, including later
		// calls from the menu.
		inflater = LayoutInflater.from(this);
		tagContainer = (ViewGroup) findViewById(R.id.placeHolder);
		
		// OK Button management
		okButton = (Button) findViewById(R.id.okButton);
		okButton.setOnClickListener(new TagsSaveClickListener(this));
		
		// Cancel Button management
		cancelButton = (Button) findViewById(R.id.cancelButton);
		cancelButton.setOnClickListener(new TagsBackClickListener(this));
		
		if (podcastTag != null) {
			// initialize the view with actual values
			List<Long> tagIds = dataManager.getTagIdsOfPodcast(podcastTag.getKey());
			for (Long tagId :  tagIds) {
				// If this lookup yields null, addTagRow still adds a row, but with empty text and
				// a null tag link.
				Tag tag = app.getTag(tagId);
				addTagRow(tag);
			}
		}
	}
	
	private View addTagRow(Tag tag) {
		// Inflating with attachToRoot false and calling addView at the end puts the row into the
		// container exactly once.
		View view = inflater.inflate(R.layout.podcast_tag_row, tagContainer, false);
		
		TagRowHolder holder = new TagRowHolder(this);
		holder.tagInput = (CustomAutoCompleteTextView) view.findViewById(R.id.tagName);
		if (tag != null) {
			holder.tagInput.setText(tag.getName());
		}
		holder.deleteIcon = (ImageView) view.findViewById(R.id.deleteButton);
		// The listener receives the row view itself, so a click acts on that row and no other.
		holder.deleteIcon.setOnClickListener(new TagRemoveClickListener(this, view));
		
		// Tag autocompletion
		ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, tagNames );
		holder.tagInput.setAdapter(adapter);
		holder.tagInput.setOnClickListener(new TagDropDownClickListener(this));

		// link the tag to the row
		holder.tag = tag;
		view.setTag(holder);
		tagContainer.addView(view);
		return view;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.podcast_tags_option_menu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {  
			case R.id.add:
				addTagRow(null);
				break;
			default:
				super.onOptionsItemSelected(item);
		}
		// Returns true for every item, including ones passed to super, whatever super returned.
		return true;
	}
	

	/**
	 * Neither callback affects this screen, so both are left empty.
	 */
	@Override
	public void onUpdate() {
		// ignore it
		
	}

	@Override
	public void onEpisodesLoaded(List arg0) {
		// ignore it
		
	}
}
