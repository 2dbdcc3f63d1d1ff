/*
 * Binds playlist cursor rows to views. newView inflates a row and caches its views in a
 * RowViewHolder tag. bindView maps the cursor to an episode and shows title, podcast, duration,
 * artwork and download state; the playlist's current episode gets a highlighted row with player
 * controls. Two Handler timers keep live rows fresh: ProgressRunnable drives a progress tick that
 * reposts every second while needed, and BufferingRunnable drives a one-shot delayed repaint. The
 * holders they paint, playingHolder and bufferingHolder, are set in bindView and cleared on a
 * cursor change or when their view is rebound to another row. onPlaybackUpdate feeds the episode
 * id and position in from outside.
 */
package com.velbero.podcast.addict.v2.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.f2prateek.progressbutton.ProgressButton;
import com.velbero.podcast.addict.v2.DownloadStatus;
import com.velbero.podcast.addict.v2.EpisodeSortOrder;
import com.velbero.podcast.addict.v2.PlayerState;
import com.velbero.podcast.addict.v2.PlaylistType;
import com.velbero.podcast.addict.v2.PodcastAddictApplication;
import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.activity.AbstractActivity;
import com.velbero.podcast.addict.v2.database.CursorMapper;
import com.velbero.podcast.addict.v2.helpers.ActivityHelper;
import com.velbero.podcast.addict.v2.helpers.AppPreferences;
import com.velbero.podcast.addict.v2.helpers.EpisodeHelper;
import com.velbero.podcast.addict.v2.helpers.PodcastHelper;
import com.velbero.podcast.addict.v2.helpers.ProgressButtonHelper;
import com.velbero.podcast.addict.v2.model.Podcast;
import com.velbero.podcast.addict.v2.service.player.PlayerTask;
import com.velbero.podcast.addict.v2.util.DateFormatter;
import com.velbero.podcast.addict.v2.f.bitmap.BitmapHelper;
import com.velbero.podcast.addict.v2.f.bitmap.ImageType;

import java.util.Date;

/**
 * Adapter responsible for the Playlist handling
 */
public class PlaylistAdapter extends PodcastCursorAdapter {

    /**
     * Gap between repeated progress ticks; the first tick is scheduled separately by
     * startProgressUpdates.
     */
    private final int updateIntervalMs = 1000;

    final AbstractActivity activity;
    final PodcastAddictApplication application2;

    private final Resources resources;

    PlaylistType playlistType = PlaylistType.PLAYLIST_AUDIO;
    /**
     * Only MANUAL shows the row's typeImage (the grabber view); the value is re-read from
     * preferences on each notifyDataSetChanged.
     */
    private EpisodeSortOrder sortOrder = EpisodeSortOrder.MANUAL;
    /**
     * Read by RowLongClickListener: when true, a long press first tries to stop casting.
     */
    boolean showPlayingState = false;

    /**
     * Null means no progress tick is scheduled. startProgressUpdates tests this, so every stop
     * must null it.
     */
    private Handler progressHandler = null;
    /**
     * Holder of the visible row for the playlist's current episode; the progress timer paints into
     * it.
     */
    private RowViewHolder playingHolder = null;
    protected Handler bufferingHandler = null;
    /**
     * Holder of the downloading row whose key equals currentEpisodeId; its progress button shows
     * currentPosition.
     */
    protected RowViewHolder bufferingHolder = null;
    protected final int bufferingDelayMs = 2000;
    /**
     * -1 until onPlaybackUpdate supplies an id, so no downloading row matches before then.
     */
    protected long currentEpisodeId = -1L;
    /**
     * Last position from onPlaybackUpdate; it is written into the buffering row's button.
     */
    protected int currentPosition = 0;

    private final Runnable progressRunnable = new ProgressRunnable(this);
    private final Runnable bufferingRunnable = new BufferingRunnable(this);

    public PlaylistAdapter(AbstractActivity activity, PlaylistType playlistType, Cursor c) {
        super(activity, c);
        this.activity = activity;
        application2 = PodcastAddictApplication.getInstance();

        this.playlistType = playlistType;
        // The sort order is stored per playlist type and decides whether grabbers show.
        this.sortOrder = AppPreferences.getPlaylistSorting(this.playlistType);
        this.showPlayingState = PodcastAddictApplication.getInstance().isCastEnabled();
        this.resources = this.activity.getResources();
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        // inflate row
        View v = inflater.inflate(R.layout.playlist_row, viewGroup, false);
        return inflateRow(v);
    }

    @Override
    public void notifyDataSetChanged() {
        // Re-read before rebinding so that grabber visibility follows the current preference;
        // onPlaybackUpdate also lands here.
        this.sortOrder = AppPreferences.getPlaylistSorting(this.playlistType);//refresh sort order
        super.notifyDataSetChanged();
    }

    /**
     * Looks up each view once and attaches listeners that keep this holder. The listeners read
     * holder.episode at click time, which bindView reassigns, so a recycled row acts on its
     * current episode.
     */
    private View inflateRow(View r) {
        RowViewHolder subViewHolder = new RowViewHolder();
        subViewHolder.typeImage = (ImageView) r.findViewById(R.id.grabber);
        subViewHolder.downloadedImage = (ImageView) r.findViewById(R.id.thumbnail);
        subViewHolder.typeText = (TextView) r.findViewById(R.id.placeHolder);
        subViewHolder.titleText = (TextView) r.findViewById(R.id.episodeName);
        subViewHolder.dateText = (TextView) r.findViewById(R.id.podcastName);
        subViewHolder.artworkImage = (ImageView) r.findViewById(R.id.downloaded);
        subViewHolder.durationText = (TextView) r.findViewById(R.id.duration);
        subViewHolder.progressBar = (ProgressBar) r.findViewById(R.id.playbackProgress);
        subViewHolder.downloadProgress = (ProgressBar) r.findViewById(R.id.progressBar);
        subViewHolder.playButton = (ImageButton) r.findViewById(R.id.playButton);
        subViewHolder.progressContainer = (ViewGroup) r.findViewById(R.id.bufferingLayout);
        subViewHolder.subtitleText = (TextView) r.findViewById(R.id.date);

        //thumbnail click opens episode details
        subViewHolder.downloadedImage.setOnClickListener(new RowThumbnailClickListener(this, subViewHolder));
        subViewHolder.playButton.setOnLongClickListener(new RowLongClickListener(this, subViewHolder));
        subViewHolder.playButton.setOnClickListener(new EpisodePlayClickListener(this, subViewHolder));

        subViewHolder.buttonContainer = (ViewGroup) r.findViewById(R.id.downloadProgressLayout);
        subViewHolder.progressButton = (ProgressButton) r.findViewById(R.id.downloadProgress);
        // The download progress button's range is 0 to 360.
        subViewHolder.progressButton.setMax(360);

        // XML holder for later use
        r.setTag(subViewHolder);
        return r;
    }


    @Override
    public void bindView(View row, Context context, Cursor c) {
        // The tag is set in inflateRow, so each view from newView carries a RowViewHolder.
        RowViewHolder holder = (RowViewHolder) row.getTag();
        holder.episode = CursorMapper.toEpisodeByIndex(c);

        holder.typeImage.setVisibility(sortOrder == EpisodeSortOrder.MANUAL ? View.VISIBLE : View.GONE);
        holder.titleText.setText(holder.episode.getTitle());
        String subtitle = "";
        // The podcast may be absent from the application's cache; then the subtitle stays empty
        // and the artwork helpers receive null.
        Podcast podcast = application2.getPodcast(holder.episode.getPodcastId());
        if (podcast != null) {
            subtitle = PodcastHelper.getPodcastTitle(podcast, holder.episode);
        }
        holder.dateText.setText(subtitle);

        if (TextUtils.isEmpty(holder.episode.getDurationText())) {
            holder.durationText.setVisibility(View.GONE);
        } else {
            holder.durationText.setText(holder.episode.getDurationText());
            holder.durationText.setVisibility(View.VISIBLE);
        }

        //display thumbnail
        BitmapHelper.bindPodcastTitle(holder.typeText, podcast);
        EpisodeHelper.loadEpisodeArtwork(holder.downloadedImage, holder.episode, podcast, ImageType.LIST_MODE_THUMBNAIL, holder.typeText);

        boolean isDownloaded = false;
        boolean isDownloading = false;
        // Download state counts only for streamable episodes. A download in progress shows the
        // button container, a finished download shows artworkImage, and otherwise neither shows.
        if (EpisodeHelper.canStream(holder.episode)) {
            if (holder.episode.getDownloadStatus() == DownloadStatus.DOWNLOAD_IN_PROGRESS) {
                isDownloading = true;
            } else if (EpisodeHelper.isEpisodeDownloaded(holder.episode, false)) {
                isDownloaded = true;
            }
        }

        ActivityHelper.setVisibleOrGone(holder.artworkImage, isDownloaded);
        ActivityHelper.setVisibleOrGone((View) holder.buttonContainer, isDownloading);

        //need to start buffering feedback timer ?
        boolean isBufferingRow = false;
        if (isDownloading) {
            // The downloading row of the episode last reported by onPlaybackUpdate becomes the
            // buffering row; other downloading rows reset their button to 0.
            if (holder.episode.getKey() == currentEpisodeId) {
                bufferingHolder = holder;
                startBufferingTimer();
                isBufferingRow = true;
            } else {
                ProgressButtonHelper.setProgress(holder.progressButton, 0);
            }
        }
        // This view once showed the buffering row but now shows another one, so the reference is
        // dropped and the buffering timer stops painting here. Holders are per view, so the
        // buttons are compared by identity.
        if (!isBufferingRow && bufferingHolder != null && bufferingHolder.progressButton == holder.progressButton) {
            bufferingHolder = null;
        }

        PlayerState playerState = PlayerState.STOPPED;
        //highlight row if it is the playlist's current episode
        boolean isPlayable = ActivityHelper.getPlaylistCurrentId(playlistType) == holder.episode.getKey();
        ActivityHelper.setVisibleOrGone(holder.playButton, isPlayable);
        if (isPlayable) {
            holder.progressBar.setVisibility(View.GONE);
            playingHolder = holder;
            holder.subtitleText.setVisibility(View.GONE);
            row.setBackgroundColor(resources.getColor(R.color.selected_row));

            PlayerTask playerTask = application2.getPlayerService();
            updateDuration(playerTask, holder);

            boolean isPlaying = (playerTask != null && playerTask.getCurrentEpisodeId() == holder.episode.getKey());
            // Buffering counts only when the player holds this very episode.
            boolean isBuffering = (isPlaying && playerTask.isBuffering());
            ActivityHelper.setVisibleOrGone((View) holder.progressContainer, isBuffering);

            if (isPlaying) {
                playerState = playerTask.getPlayerStatus(false);
            }

            ActivityHelper.setPlayPauseIcon(holder.playButton, playerState);
            // The playback bar (downloadProgress) is hidden only for key -1.
            ActivityHelper.setVisibleOrGone(holder.downloadProgress, holder.episode.getKey() != -1);
            holder.titleText.setSelected(true);
            holder.titleText.setEllipsize(TextUtils.TruncateAt.MARQUEE);

            // A playing episode starts the repeating timer; otherwise a single updateProgress
            // paints the saved position.
            if (isPlaying) {
                startProgressUpdates();
            } else {
                updateProgress();
            }
        } else {
            // Same identity check as for buffering: a recycled view that held the current row
            // releases playingHolder.
            if (playingHolder != null && playingHolder.progressBar == holder.progressBar){
                playingHolder = null;
            }

            row.setBackgroundColor(resources.getColor(android.R.color.transparent));
            ActivityHelper.setVisibleOrGone((View) holder.progressContainer, false);
            ActivityHelper.setVisibleOrGone(holder.downloadProgress, false);

            //display playing feedback if needed
            ActivityHelper.updateProgressBar(holder.progressBar, holder.episode, false);

            //cancel potentially running marquee selection
            holder.titleText.setSelected(false);
            holder.titleText.setEllipsize(null);
            holder.subtitleText.setText(DateFormatter.formatDate(this.context, new Date(holder.episode.getPubDate())));
            holder.subtitleText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Paints the current row's bar from the player when the player holds that episode. When no
     * positive duration results (no player, another episode, or not ready), it uses the episode's
     * stored duration and resume position. Example: no player, a duration of 1800000 and a resume
     * point of 600000 give max 1800000 and progress 600000, with no secondary progress.
     */
    private void updateProgress() {
        final PodcastAddictApplication application = PodcastAddictApplication.getInstance();
        PlayerTask playerTask = application.getPlayerService();
        if (playingHolder != null) {
            long duration = 0;
            long position = 0;
            int bufferedPosition = 0;
            if (playerTask != null && (playingHolder.episode.getKey() == playerTask.getCurrentEpisodeId())) {
                duration = playerTask.getDuration();
                position = playerTask.getCurrentPosition();
                bufferedPosition = playerTask.getBufferedPosition();
            }
            if (duration <= 0) {
                duration = playingHolder.episode.getDuration(); // set default value
                position = playingHolder.episode.getPositionToResume();
            }

            ProgressBar progress = playingHolder.downloadProgress;
            // setMax is called only when the value changes.
            if (progress.getMax() != duration) {
                progress.setMax((int) duration);
            }
            progress.setProgress((int) position);
            if (bufferedPosition > 0) {
                playingHolder.downloadProgress.setSecondaryProgress(bufferedPosition);
            }
        }
    }

    /**
     * Paints once at once, then schedules the first tick 1000 ms later only if none is pending, so
     * repeated binds don't stack ticks. Exceptions are swallowed.
     */
    public void startProgressUpdates() {
        try {
            if (playingHolder != null) {
                updateProgress();
                if (progressHandler == null) {
                    progressHandler = new Handler();
                    progressHandler.postDelayed(progressRunnable, 1000);
                }
            }
        } catch (Exception e) {
            //ignore
        }
    }

    /**
     * Each tick paints the buffered position when it is positive, and the playback position when
     * EpisodeHelper reports this episode as playing; either one schedules another tick after
     * updateIntervalMs. A paused activity, no current row, no episode or no player service ends
     * the timer, so a later startProgressUpdates is needed to resume. Any Throwable also stops it.
     */
    final void runProgressTick() {
        try {
            boolean needRepost = false;
            if (activity != null) {
                // 1 - retrieve the player status
                if ((!activity.isPaused()) && (playingHolder != null) && (playingHolder.episode != null)) {
                    PlayerTask playerTask = application2.getPlayerService();
                    if (playerTask != null) {
                        //buffered position
                        int newProgress = playerTask.getBufferedPosition();
                        if (newProgress > 0) {
                            playingHolder.downloadProgress.setSecondaryProgress(newProgress);
                            needRepost = true;
                        }

                        //progress position
                        if (EpisodeHelper.isPlaying(playingHolder.episode.getKey())) {
                            updateProgressFrom(playerTask);
                            needRepost = true;
                        }
                    }
                }

                // 2 - Reinject job in message queue if needed
                if (needRepost) {
                    progressHandler.postDelayed(progressRunnable, updateIntervalMs);
                } else {
                    stopProgressUpdates();
                }
            }
        } catch (Throwable f) {
            com.a.a.h.a(f);
            stopProgressUpdates();
        }
    }

    /**
     * Sets primary progress from the player, then refreshes the duration text.
     */
    private void updateProgressFrom(PlayerTask playerTask) {
        if (playerTask != null) {
            int newProgress = playerTask.getCurrentPosition();
            playingHolder.downloadProgress.setProgress(newProgress);
            updateDuration(playerTask, playingHolder);
        }
    }

    /**
     * The text comes from EpisodeHelper with a "-" prefix; a null player or holder leaves it
     * unchanged.
     */
    private void updateDuration(PlayerTask playerTask, RowViewHolder holder) {
        //update duration
        if (playerTask != null && holder != null) {
            holder.durationText.setText(EpisodeHelper.formatEpisodeTime("-", playerTask, holder.episode));
        }
    }

    /**
     * Paints currentPosition at once, then schedules one bufferingTick after bufferingDelayMs
     * (2000 ms) only if none is pending. bindView calls this on each bind of the buffering row;
     * the null check keeps it to one pending post.
     */
    protected void startBufferingTimer() {
        try {
            if (bufferingHolder != null) {
                updateBufferingFrom();
                if (bufferingHandler == null) {
                    bufferingHandler = new Handler();
                    bufferingHandler.postDelayed(bufferingRunnable, bufferingDelayMs);
                }
            }
        } catch (Exception e) {
            //ignore
        }
    }

    /**
     * One-shot: after the repaint the handler is cleared, so a further delayed repaint needs
     * another startBufferingTimer call.
     */
    final void bufferingTick() {
        try {
            // 1 - refresh the progress button
            updateBufferingFrom();

            // 2 - stop the timer
            stopBufferingTimer();
        } catch (Throwable f) {
            com.a.a.h.a(f);
            stopBufferingTimer();
        }
    }

    private void updateBufferingFrom() {
        if (bufferingHolder != null) {
            ProgressButtonHelper.setProgress(bufferingHolder.progressButton, currentPosition);
        }
    }

    /**
     * A new episode id triggers a full rebind so that bindView can pick the matching downloading
     * row as bufferingHolder. The position is stored and painted at once. Example: calls with id 5
     * and position 100, then id 5 and position 200, rebind once, then only repaint with 200.
     */
    public void onPlaybackUpdate(long episodeId, int position, int duration) {
        if (this.currentEpisodeId != episodeId) {
            this.currentEpisodeId = episodeId;
            notifyDataSetChanged();
        }
        this.currentPosition = position;
        updateBufferingFrom();
    }

    @Override
    public void changeCursor(Cursor cursor) {
        // Holders belong to views bound to the old cursor, and both timers are cancelled before
        // the swap, so no tick writes into stale rows.
        playingHolder = null;
        bufferingHolder = null;
        stopProgressUpdates();
        stopBufferingTimer();
        super.changeCursor(cursor);
    }

    /**
     * removeCallbacks drops a pending tick; nulling the handler lets startBufferingTimer schedule
     * again.
     */
    public void stopBufferingTimer() {
        if (bufferingHandler != null) {
            bufferingHandler.removeCallbacks(bufferingRunnable);
            bufferingHandler = null;
        }
    }

    /**
     * removeCallbacks drops a pending tick; nulling the handler lets startProgressUpdates schedule
     * again.
     */
    public void stopProgressUpdates() {
        if (progressHandler != null) {
            progressHandler.removeCallbacks(progressRunnable);
            progressHandler = null;
        }
    }
}
