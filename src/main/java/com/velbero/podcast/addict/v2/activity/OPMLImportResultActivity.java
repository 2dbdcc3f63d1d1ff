/*
 * Works out from the launching intent where an OPML subscription list comes from and, when it
 * finds one, asks for confirmation before running OpmlImportTask on it. A view intent with a file
 * or content scheme gives a local URI and one with http or https a remote URI; any other intent is
 * searched for a "file" extra holding a path, which becomes a file: URI. The confirmation is
 * requested before super.onCreate, and the result list starts empty with RegistrationAdapter rows.
 * The search menu item opens a file browser to choose another OPML file.
 */
package com.velbero.podcast.addict.v2.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;

import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.adapter.PodcastListAdapter;
import com.velbero.podcast.addict.v2.adapter.RegistrationAdapter;
import com.velbero.podcast.addict.v2.activity.task.OpmlImportTask;
import com.velbero.podcast.addict.v2.helpers.ActivityHelper;

import java.util.List;

public class OPMLImportResultActivity extends AbstractPodcastResultActivity {

	@Override
	protected PodcastListAdapter createAdapter() {
		return createRegistrationAdapter();
	}
	
	protected RegistrationAdapter createRegistrationAdapter() {
		return new RegistrationAdapter(this, R.layout.podcast_opml_import_result_row, results);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Uri uri = null;
		boolean remote = false;
		
		Intent iGetUrl = getIntent();
		if (iGetUrl != null) {
			if (Intent.ACTION_VIEW.equals(iGetUrl.getAction())) {
			    String scheme = iGetUrl.getScheme();
			    if (scheme != null) {
				    // Any other scheme leaves uri null, so no import is offered.
				    if (scheme.equals("file") || scheme.equals("content")) {
				    	uri = getIntent().getData();
				    }
	
					if (scheme.equals("http") || scheme.equals("https")) {
						remote = true;
						uri = getIntent().getData();
					}
			    }
			} else {
				Bundle extras = iGetUrl.getExtras();
				if (extras != null) {
					try {
						// A "file" extra that is not a String throws on the cast; the exception is
						// logged and uri stays null.
						String input = (String) extras.getSerializable("file");
						if (!TextUtils.isEmpty(input)) {
							// A path such as /dir/list.opml becomes the URI file:/dir/list.opml.
							uri = Uri.parse("file:" + input);
						}
					} catch (Exception e) {
						Log.e("OPMLImportResultActivity", "Failed to retrieve OPML podcast list...");
					}
				}
			}
		}
		
		if (uri != null) {
			// remote is true only for http and https links.
			showConfirmDialog(new OpmlImportTask(this, uri, remote), null, null, null, false);
		}
		
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void initPlayerController() {
		super.initPlayerController();
		resultListView.setDivider(new ColorDrawable(getResources().getColor(R.color.darker_grey)));
		// A divider of 1 dp converted to pixels, for example 2 px on a screen with density 2.0.
		resultListView.setDividerHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
	}

	@Override
	protected void initData() {
		// The list starts with no results.
		setResults((List) null);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuItem item = menu.findItem(R.id.search);
		// Swaps the search item's icon after the superclass has inflated the menu.
		item.setIcon(R.drawable.ic_action_search);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.search:
			onSearchRequested();
			break;
		default:
			super.onOptionsItemSelected(item);
			break;
		}
		return true;
	}
	
	@Override
	public boolean onSearchRequested() {
		// The search key opens a file browser instead of a text search.
		ActivityHelper.openFileBrowser(this);
		return true;
	}

	@Override
	public Cursor getEpisodeCursor() {
		return null;
	}
	
	@Override
	public void refreshData() {
		// NOTHING TO DO
	}

	@Override
	protected boolean canSelect() {
		return true;
	}

	@Override
	public boolean isPlayerShown() {
		return false;
	}
	
	@Override
	public void initPlayerBar() {
		// NOTHING TO DO
	}
}
