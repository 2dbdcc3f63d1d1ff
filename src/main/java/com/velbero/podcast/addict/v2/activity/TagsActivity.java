package com.velbero.podcast.addict.v2.activity;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.adapter.TagAdapter;
import com.velbero.podcast.addict.v2.fragments.EditTagDialogFragment;
import com.velbero.podcast.addict.v2.helpers.ActivityHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists every tag with the number of subscribed podcasts it holds. A tap renames the tag, the add
 * menu item creates one, and each row opens the tag's podcasts or deletes the tag.
 */
public class TagsActivity extends AbstractActivity {

    /**
     * SpinnerEntry rows shown by tagAdapter.
     */
    final List tags = new ArrayList();
    TagAdapter tagAdapter = null;
    private final BroadcastReceiver receiver = new TagsBroadcastReceiver(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tags_list);
        setTitle(R.string.tagsActivityTitle);

        ListView listView = (ListView) findViewById(R.id.list);
        tagAdapter = new TagAdapter(this, R.layout.tags_list_row, tags);
        listView.setAdapter(tagAdapter);
        listView.setOnItemClickListener(new TagClickListener(this));
        refreshTags();

        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastManager.registerReceiver(receiver, new IntentFilter("com.bambuna.podcastaddict.service.PodcastAddictService.TAG_DELETION_INTENT"));
        broadcastManager.registerReceiver(receiver, new IntentFilter("com.bambuna.podcastaddict.service.PodcastAddictService.TAG_UPDATE_INTENT"));
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * Reloads every tag, with its count of subscribed podcasts, from the database.
     */
    void refreshTags() {
        tags.clear();
        tags.addAll(dataManager.getAllTagsWithCounts());
        tagAdapter.notifyDataSetChanged();
    }

    /**
     * Opens the rename dialog of the tag.
     */
    void selectTag(long tagId) {
        ActivityHelper.showDialogFragment(this, EditTagDialogFragment.newInstance(tagId));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.podcast_tags_option_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.add) {
            // No tag has id -1, so the dialog creates a new one.
            ActivityHelper.showDialogFragment(this, EditTagDialogFragment.newInstance(-1L));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onUpdate() {
        refreshTags();
    }

    @Override
    public void onEpisodesLoaded(List podcastIds) {
    }
}
