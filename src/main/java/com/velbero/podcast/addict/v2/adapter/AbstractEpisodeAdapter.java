/*
 * Binds episode rows from a cursor and keeps two live indicators on rows already bound: a download
 * progress button for the episode given to setCurrentEpisode, and a playback progress bar for the
 * episode PlayerTask reports as current. bindEpisode decides which holder each indicator follows
 * (currentHolder, playingHolder) and starts a self-reposting Handler loop for each.
 * PlaybackCheckRunnable and ProgressUpdateRunnable call back into checkPlaybackState every 2
 * seconds and refreshProgress every 1 second. changeCursor drops both holders and cancels both
 * loops before new data binds. Subclasses supply the layout, holder creation and row check
 * styling, and selection lives in checkedPositions.
 */
package com.velbero.podcast.addict.v2.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.crash.reporting.CrashReporter;
import com.f2prateek.progressbutton.ProgressButton;
import com.velbero.podcast.addict.v2.DownloadStatus;
import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.activity.AbstractActivity;
import com.velbero.podcast.addict.v2.database.CursorMapper;
import com.velbero.podcast.addict.v2.f.bitmap.BitmapHelper;
import com.velbero.podcast.addict.v2.f.bitmap.ImageType;
import com.velbero.podcast.addict.v2.helpers.ActivityHelper;
import com.velbero.podcast.addict.v2.helpers.EpisodeHelper;
import com.velbero.podcast.addict.v2.helpers.ProgressButtonHelper;
import com.velbero.podcast.addict.v2.model.Episode;
import com.velbero.podcast.addict.v2.service.player.PlayerTask;
import com.velbero.podcast.addict.v2.util.NetworkUtils;
import com.velbero.podcast.addict.v2.util.TextHelper;

public abstract class AbstractEpisodeAdapter extends PodcastCursorAdapter {

    private final String logTag = "AbstractEpisodesAdapter";
    protected final Fragment fragment;
    /**
     * Check state keyed by adapter position, not by episode id, so entries refer to positions in
     * whichever cursor is bound; bindEpisode reads it to restyle recycled rows.
     */
    protected final SparseBooleanArray checkedPositions = new SparseBooleanArray();
    protected boolean selectionMode = false;
    protected boolean initialized = false;
    protected String filterText = null;
    /**
     * Non-null while the download progress loop is pending; scheduleCheck starts a loop only when
     * it is null, and cancelCheck resets it.
     */
    protected Handler checkHandler = null;

    /**
     * Holder whose progress button mirrors currentPosition; set only for the row of
     * currentEpisodeId while its download is in progress.
     */
    protected EpisodeGridViewHolder currentHolder = null;
    /**
     * Holder whose progress bar follows the episode PlayerTask reports as current; the one-second
     * loop draws into it.
     */
    private EpisodeGridViewHolder playingHolder = null;
    private Handler progressHandler = null;
    private final int progressDelayMs = 1000;
    protected final int checkDelayMs = 2000;
    protected final Resources resources;

    /**
     * -1 means no episode has been set yet, since setCurrentEpisode only compares ids against this
     * value.
     */
    protected long currentEpisodeId = -1;
    /**
     * Last position given to setCurrentEpisode, written to the progress button, whose range
     * bindHolderViews sets to 0..360.
     */
    protected int currentPosition = 0;
    protected final AbstractActivity activity;
    /**
     * One listener shared by every row's overflow icon; it opens the fragment's context menu for
     * the clicked view.
     */
    protected View.OnClickListener menuClickListener = new EpisodeClickListener(this);


    /**
     * Default Constructor
     */
    public AbstractEpisodeAdapter(AbstractActivity activity, Cursor c, Fragment fragment) {
        super(activity, c);
        this.activity = activity;
        this.fragment = fragment;
        resources = this.activity.getResources();
    }

    /**
     * Only clears stored state; rows already on screen keep their checked look until they are
     * rebound.
     */
    public void clearSelection() {
        checkedPositions.clear();
    }

    /**
     * Stores the state for position and restyles the given row at once; with a null view, styling
     * waits for the next bind.
     */
    public void setItemChecked(View convertView, final int position, final boolean checked) {
        checkedPositions.put(position, checked);
        if (convertView != null) {
            setRowChecked(convertView, checked);
        }
    }

    @Override
    public View newView(Context context, Cursor c, ViewGroup parent) {
        // The subclass chooses the layout, and createHolder must prepare and return the view that
        // bindView will receive.
        View view = inflater.inflate(getLayoutResId(), parent, false);
        return createHolder(view);
    }

    protected abstract int getLayoutResId();

    protected abstract View createHolder(View view);

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }

    /**
     * Marks positions 0 to getCount()-1; with 5 rows it stores 0 through 4. Visible rows show this
     * only after a rebind.
     */
    public void selectAll() {
        int count = getCount();
        for (int i = 0; i < count; i++) {
            checkedPositions.put(i, true);
        }
    }

    public void setFilterText(String filterText) {
        this.filterText = filterText;
    }

    /**
     * Draws currentPosition at once, then starts the repeating check only if none is pending, so
     * binding the same row again does not stack loops. Does nothing while no download row is
     * tracked; errors are swallowed.
     */
    protected void scheduleCheck() {
        try {
            if (currentHolder != null) {
                updatePlaybackPosition();
                if (checkHandler == null) {
                    checkHandler = new Handler();
                    checkHandler.postDelayed(checkRunnable, checkDelayMs);
                }
            }
        } catch (Exception e) {
            // ignored

        }
    }

    /**
     * One tick of the download loop, run by PlaybackCheckRunnable. While
     * NetworkUtils.isNetworkAllowed(context, 2) is true it redraws the button and reposts after
     * checkDelayMs; otherwise, or on any error, cancelCheck ends the loop.
     */
    void checkPlaybackState() {
        boolean doSchedule = false;
        try {
            if (NetworkUtils.isNetworkAllowed(context, 2)) {
                updatePlaybackPosition();
                doSchedule = true;
            }
            if (doSchedule) {
                checkHandler.postDelayed(checkRunnable, checkDelayMs);
            } else {
                cancelCheck();
            }
        } catch (Throwable e) {
            CrashReporter.report(e);
            cancelCheck();
        }
    }

    private final Runnable checkRunnable = new PlaybackCheckRunnable(this);

    /**
     * No-op when no row is tracked; the value comes from currentPosition, not from the cursor.
     */
    private void updatePlaybackPosition() {
        if (currentHolder != null) {
            ProgressButtonHelper.setProgress(currentHolder.getProgressButton(), currentPosition);
        }
    }

    /**
     * Always stores position, but returns true only when the episode id changes. In that case no
     * view is touched, since currentHolder still belongs to the old row until bindEpisode runs
     * again. Example: current id 7, call with 7 and 120 sets the button to 120 and returns false;
     * call with 9 returns true and draws nothing.
     */
    public boolean setCurrentEpisode(long episodeId, int position, int max) {
        boolean result = false;
        currentPosition = position;
        if (currentEpisodeId != episodeId) {
            currentEpisodeId = episodeId;
            result = true;
        } else {
            updatePlaybackPosition();
        }

        return result;
    }

    /**
     * Looks up each child view once and keeps it in the holder, so later binds read the holder
     * instead of calling findViewById; null arguments are ignored.
     */
    protected void bindHolderViews(EpisodeGridViewHolder holderView, View view) {
        if (holderView != null && view != null) {
            holderView.setCover((ImageView) view.findViewById(R.id.thumbnail));

            holderView.setTypeIcon((ImageView) view.findViewById(R.id.type));
            holderView.setReadFlag((ImageView) view.findViewById(R.id.readEpisodeFlag));

            holderView.setNameView((TextView) view.findViewById(R.id.name));
            holderView.setDownloadIcon((ImageView) view.findViewById(R.id.downloadedEpisodeFlag));
            holderView.setNewIcon((ImageView) view.findViewById(R.id.favorite));
            holderView.setSelectionCheckBox((CheckBox) view.findViewById(R.id.checkBox));
            holderView.setBufferingLayout((ViewGroup) view.findViewById(R.id.bufferingLayout));
            holderView.setMenuOverflow((ImageView) view.findViewById(R.id.menuOverflow));
            holderView.setDownloadProgressLayout((ViewGroup) view.findViewById(R.id.downloadProgressLayout));
            holderView.setProgressButton((ProgressButton) view.findViewById(R.id.downloadProgress));
            holderView.getProgressButton().setMax(360);

            holderView.setProgressBar((ProgressBar) view.findViewById(R.id.playbackProgress));
            holderView.setPlaceholderView((TextView) view.findViewById(R.id.placeHolder));
        }
    }

    /**
     * Fills one row from holderView.episode, which must already be set for this row, and decides
     * whether this row becomes the tracked download or playback row. Because views are recycled,
     * it also releases a tracked holder whose widgets now show another episode, comparing widgets
     * rather than holders.
     */
    protected void bindEpisode(EpisodeGridViewHolder holderView, int position, View view, ImageType mode) {
        if (holderView != null && view != null) {
            // Without a filter the plain title is shown; otherwise words matching filterText are
            // highlighted in it.
            if (TextUtils.isEmpty(filterText)) {
                holderView.getNameView().setText(holderView.episode.getTitle());
            } else {
                holderView.getNameView().setText(TextHelper.highlightWords(holderView.episode.getTitle(), filterText, -1));
            }
            holderView.getMenuOverflow().setOnClickListener(menuClickListener);

            BitmapHelper.bindPodcastTitle(holderView.getPlaceholderView(), application.getPodcast(holderView.episode.getPodcastId()));
            EpisodeHelper.loadEpisodeArtwork(holderView.getCover(), holderView.episode, application, mode, holderView.getPlaceholderView());
            ActivityHelper.setEpisodeSourceIcon(holderView.episode, holderView.getTypeIcon());
            ActivityHelper.setVisibleOrGone(holderView.getReadFlag(), holderView.episode.isSeen());

            // media file download progression
            boolean isDownloading = false;
            boolean isQueued = false;
            // Download indicators apply only to episodes canStream accepts: an in-progress
            // download shows the progress layout, otherwise a downloaded episode shows the
            // download icon.
            if (EpisodeHelper.canStream(holderView.episode)) {
                if (holderView.episode.getDownloadStatus() == DownloadStatus.DOWNLOAD_IN_PROGRESS) {
                    isDownloading = true;
                } else if (EpisodeHelper.isEpisodeDownloaded(holderView.episode, false)) {
                    isQueued = true;
                }
            }
            ActivityHelper.setVisibleOrGone(holderView.getDownloadIcon(), isQueued);
            ActivityHelper.setVisibleOrGone(holderView.getDownloadProgressLayout(), isDownloading);
            boolean isChecking = false;
            if (isDownloading) {

                // Only the row of currentEpisodeId gets live progress; other downloading rows are
                // reset to 0 so a recycled button does not keep a stale value.
                if (holderView.episode.getKey() == currentEpisodeId) {
                    currentHolder = holderView;
                    isChecking = true;
                    scheduleCheck();
                } else {
                    ProgressButtonHelper.setProgress(holderView.getProgressButton(), 0);
                }
            }

            // A recycled view that used to hold the tracked button is released, so the loop stops
            // drawing into a row that now shows another episode.
            if (!isChecking && currentHolder != null && currentHolder.getProgressButton() == holderView.getProgressButton()) {
                currentHolder = null;
            }

            boolean isPlaying = false;
            boolean isBuffering = false;
            boolean isPlayingProgress = false;
            // With no PlayerTask instance no row counts as playing, and the buffering overlay
            // stays hidden.
            PlayerTask playerTask = PlayerTask.getInstance();
            if (playerTask != null) {
                isPlaying = playerTask.getCurrentEpisodeId() == holderView.episode.getKey();
                isBuffering = playerTask.isBuffering();
                if (isPlaying) {
                    holderView.getProgressBar();
                    playingHolder = holderView;
                    isPlayingProgress = true;
                    scheduleProgressUpdate();
                }
            }
            // The buffering overlay appears only on the playing row and only while the player
            // reports buffering.
            ActivityHelper.setVisibleOrGone(holderView.getBufferingLayout(), isPlaying && isBuffering);

            if (!isPlaying && playingHolder != null && playingHolder.getProgressBar() == holderView.getProgressBar()) {
                playingHolder = null;
            }

            // Rows that are not playing show stored progress through ActivityHelper; the playing
            // row is drawn by updateProgressBar instead.
            if (!isPlayingProgress) {
                ActivityHelper.updateProgressBar(holderView.getProgressBar(), holderView.episode, false);
            }

            // SparseBooleanArray.get returns false for missing positions, so rows never checked
            // are drawn unchecked.
            final Boolean checked = checkedPositions.get(position);
            setRowChecked(view, ((checked != null) && checked.booleanValue()));
        }
    }

    /**
     * Uses the player's duration and position when it is on playingHolder's episode, else falls
     * back to the episode's stored duration and resume position; hides the bar when both are zero
     * or less. Example: while preparing the player reports 0, the episode stores 3600000 and
     * 600000, so the bar shows max 3600000 and progress 600000. Values are cast to int.
     */
    private void updateProgressBar() {
        try {
            PlayerTask playerTask = PlayerTask.getInstance();
            if (playingHolder != null) {
                long duration = 0;
                long position = 0;
                if (playerTask != null) {
                    if (playingHolder.episode.getKey() == playerTask.getCurrentEpisodeId()) {
                        duration = playerTask.getDuration();
                        position = playerTask.getCurrentPosition();
                    }
                }
                if (duration <= 0) {
                    duration = playingHolder.episode.getDuration();
                    position = playingHolder.episode.getPositionToResume();
                }
                ProgressBar progress = playingHolder.getProgressBar();
                if (duration <= 0 && position <= 0) {
                    progress.setVisibility(View.GONE);
                } else {
                    if (progress.getMax() != duration) {
                        progress.setMax((int) duration);
                    }
                    progress.setProgress((int) position);
                    progress.setVisibility(View.VISIBLE);
                }

            }
        } catch (Throwable e) {
            // ignore
        }
    }

    /**
     * Draws at once and starts the one-second loop only if none is pending, so repeated binds of
     * the playing row do not stack posts.
     */
    public void scheduleProgressUpdate() {
        try {
            if (playingHolder != null) {
                updateProgressBar();
                if (progressHandler == null) {
                    progressHandler = new Handler();
                    progressHandler.postDelayed(progressRunnable, progressDelayMs);
                }
            }
        } catch (Exception e) {
            // ignore
        }
    }

    private final Runnable progressRunnable = new ProgressUpdateRunnable(this);

    /**
     * One tick of the playback loop, run by ProgressUpdateRunnable. It continues only while the
     * activity is not destroyed and EpisodeHelper.isPlaying still holds for the tracked episode;
     * otherwise, or on any error, the loop is cancelled.
     */
    final void refreshProgress() {
        boolean refresh = false;
        try {
            if (activity != null) {
                if (!activity.isDestroyed() && playingHolder != null && playingHolder.episode != null) {
                    if (PlayerTask.getInstance() != null && EpisodeHelper.isPlaying(playingHolder.episode.getKey())) {
                        refresh = true;
                        updateProgressBar();
                    }
                }

                if (refresh) {
                    // A null handler means cancelProgressUpdate already ran, so the tick does not
                    // repost.
                    if (progressHandler != null) {
                        progressHandler.postDelayed(progressRunnable, progressDelayMs);
                    }
                } else {
                    cancelProgressUpdate();
                }
            }
        } catch (Throwable e) {
            CrashReporter.report(e);
            cancelProgressUpdate();
        }
    }

    /**
     * Change the cursor linked to the current adapter
     */
    @Override
    public void changeCursor(Cursor cursor) {
        // Holders point at rows of the old cursor, so both are dropped and both loops stopped
        // before new data binds; bindEpisode attaches them again.
        playingHolder = null;
        currentHolder = null;
        cancelProgressUpdate();
        cancelCheck();
        super.changeCursor(cursor);
    }

    /**
     * Removes the pending tick and nulls the handler so a later scheduleCheck can start a fresh
     * loop.
     */
    public void cancelCheck() {
        if (checkHandler != null) {
            checkHandler.removeCallbacks(checkRunnable);
            checkHandler = null;
        }
    }

    /**
     * Removes the pending tick and nulls the handler so a later scheduleProgressUpdate can start a
     * fresh loop.
     */
    public void cancelProgressUpdate() {
        if (progressHandler != null) {
            progressHandler.removeCallbacks(progressRunnable);
            progressHandler = null;
        }
    }

    /**
     * Used to check and uncheck a row
     *
     * @param checked
     */
    protected abstract void setRowChecked(View view, boolean checked);

    /**
     * Casts the adapter item at position to a Cursor and maps that row to an Episode with
     * CursorMapper.toEpisodeByIndex.
     */
    public Episode getEpisodeAt(int position) {
        return CursorMapper.toEpisodeByIndex((Cursor) getItem(position));
    }
}
