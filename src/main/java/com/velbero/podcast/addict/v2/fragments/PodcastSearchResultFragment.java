/*
 * Shows podcast search results as a multi-choice list backed by the shared podcasts list and an
 * adapter that a subclass supplies through createAdapter. onCreateView inflates the layout and
 * onActivityCreated wires the list, in that order, because initListView reads rootView.
 * onDataChanged compares the results with the subscribed feed URLs from the database and marks
 * matches as subscribed and unchecked. setAllChecked and getSelectedPodcastNames skip those
 * entries, so the selection holds only feed URLs not yet subscribed. A long press opens a context
 * menu whose copy action puts the feed URL on the clipboard.
 */
package com.velbero.podcast.addict.v2.fragments;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.velbero.podcast.addict.v2.PodcastAddictApplication;
import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.adapter.PodcastListAdapter;
import com.velbero.podcast.addict.v2.helpers.ActivityHelper;
import com.velbero.podcast.addict.v2.model.FeedItem;
import com.velbero.podcast.addict.v2.util.TextHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Podcast search result List fragment
 * <p>
 */
public abstract class PodcastSearchResultFragment extends AbstractFragment implements ListDataListener {

    protected PodcastListAdapter adapter;
    /**
     * Raw list that is filled outside this class; every loop below casts its elements to FeedItem,
     * so any other element type fails with ClassCastException.
     */
    protected final List podcasts = new ArrayList();
    private View rootView = null;
    protected ListView listView;

    /**
     * Inflate the fragment layout
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.podcast_search_result_fragment, container, false);

        return rootView;
    }

    /**
     * Retrieve our listview
     */
    private void initListView() {
        // rootView is set in onCreateView, so calling this earlier throws NullPointerException.
        listView = (ListView) rootView.findViewById(R.id.listView);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Prepare our view
        initListView();

        // The adapter stored here is the one that onDataChanged, setAllChecked and clearCursor
        // later use.
        adapter = createAdapter();
        listView.setAdapter(adapter);
        // Rows don't take focus, so clicks and long presses reach the list itself.
        listView.setItemsCanFocus(false);
        // Multiple choice lets several result rows be checked at the same time.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // Registering the list makes a long press on a row call onCreateContextMenu.
        registerForContextMenu(listView);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        if (v.getId() == R.id.listView) {
            MenuInflater inflater = getActivity().getMenuInflater();
            inflater.inflate(R.menu.search_result_contextual_menu, menu);
            // Retrieve the selected entry
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            // info.position is the index of the long-pressed row.
            FeedItem podcast = (FeedItem) createAdapter().getItem(info.position);
            String title = podcast.getTitle();
            // An empty or null title falls back to the feed URL as the menu header.
            menu.setHeaderTitle(TextUtils.isEmpty(title) ? podcast.getFeedUrl() : title);
            // Runs after the shared menu is inflated, so subclass items are appended to it.
            addContextMenuItems(menu);
        }
    }

    /**
     * Add options to contextual menu
     */
    protected void addContextMenuItems(ContextMenu menu) {
        // Nothing to do... Override me if needed
    }

    /**
     * Handle the contextual menu actions
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean result = false;
        // Context item events are offered to each fragment in turn; only a fragment whose
        // user-visible hint is true handles the event and returns true, and the others return
        // false so dispatch goes on.
        if (getUserVisibleHint()) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            FeedItem podcast = (FeedItem) createAdapter().getItem(info.position);
            switch (item.getItemId()) {
                case R.id.copyPodcastUrl:
                    ActivityHelper.copyToClipboard(getActivity(), podcast.getFeedUrl());
                    break;
            }
            // Returns true for any item id once visible, even ids the switch doesn't match.
            result = true;
        }
        return result;
    }

    /**
     * Check if the searched podcast has already been added
     */
    @Override
    public void onDataChanged() {
        // Matching uses equals on the feed URL strings, so a URL counts as subscribed only if its
        // text is identical.
        Set existingPodcastURLs = PodcastAddictApplication.getInstance().getDatabase().getSubscribedFeedUrlSet();
        for (FeedItem podcast : (List<FeedItem>) podcasts) {
            if (existingPodcastURLs.contains(podcast.getFeedUrl())) {
                // Already added podcast are automatically selected (won't be saved a second time)
                podcast.setChecked(false);
                podcast.setSubscribed(true);
            }
        }
        // Redraws the rows so the new checked and subscribed flags show.
        adapter.notifyDataSetChanged();
    }

    public void setAllChecked(boolean checked) {
        // An empty list skips the adapter refresh entirely.
        if (!podcasts.isEmpty()) {
            for (FeedItem podcast : (List<FeedItem>) podcasts) {
                // Subscribed results keep their current checked state.
                if (!podcast.isSubscribed()) {
                    podcast.setChecked(checked);
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * return the set of selected podcasts on screen
     */
    public Collection getSelectedPodcastNames() {
        // The HashSet merges results that share a feed URL, so two such results yield one entry;
        // its initial capacity is the result count.
        Set<String> itemsSelection = new HashSet<>(podcasts.size());
        for (FeedItem podcast : (List<FeedItem>) podcasts) {
            if (podcast.isChecked() && !podcast.isSubscribed()) {   // don't consider already added podcasts
                itemsSelection.add(podcast.getFeedUrl());
            }
        }
        return itemsSelection;
    }

    /**
     * Display the searched podcast description (shows a message if no description is available)
     */
    protected void showDescription(String title, String description) {
        // A null or empty description shows a toast instead of a dialog.
        if (TextUtils.isEmpty(description)) {
            ActivityHelper.showToast(getActivity(), getActivity().getString(R.string.noDescriptionAvailable));
        } else {
            WebView wv = new WebView(getActivity());
            // The UTF-8 encoding here, the meta tag and loadDataWithBaseURL keep non-ASCII
            // description text intact.
            wv.getSettings().setDefaultTextEncodingName("utf-8");
            ActivityHelper.configureWebViewBackground(wv, true);

            String text = "<meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\" />";
            text += "<body bgcolor=\"#292829\" style=\"word-wrap:break-word;\">";
            text += "<font color=\"white\" face=\"sans-serif-light\">";
            // The description is placed as markup between line breaks, so any HTML tags in it are
            // rendered.
            text += "<br>" + description + "<br>";
            text += "</font>";
            text += "</body>";

            wv.loadDataWithBaseURL(null, text, "text/html", "utf-8", null);
            wv.setHorizontalScrollBarEnabled(false);

            // The dialog is not cancelable, so it closes only through the Ok button, whose
            // listener dismisses it.
            new AlertDialog.Builder(getActivity())
                    .setTitle(TextHelper.nullToEmpty(title))
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setCancelable(false)
                    .setView(wv)
                    .setPositiveButton("Ok", new SearchDialogDismissListener(this))
                    .create()
                    .show();
        }
    }

    @Override
    public void clearCursor() {
        // The null check makes a second call a no-op; afterwards the field stays null until
        // onActivityCreated creates a new adapter.
        if (adapter != null) {
            adapter.clear();
            adapter = null;
        }
    }

    /**
     * Scroll back to the top of the list
     */
    public void scrollToTop() {
        if (listView != null) {
            // Selects the first row after any header views, which moves the list to its top; does
            // nothing before the list exists.
            listView.setSelectionAfterHeaderView();
        }
    }

    /**
     * Provide our custom adapter
     */
    protected abstract PodcastListAdapter createAdapter();
}
