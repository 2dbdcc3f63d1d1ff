/*
 * Drives the small player bar for the current episode. refresh reads the current episode id and
 * player state and, when either has changed, passes them to updateEpisode. updateEpisode reloads
 * the episode, rebinds the title, podcast line, artwork and play icon only when needed, and shows
 * or hides the host activity's bar. Progress runs on a Handler loop: startProgressUpdates paints
 * the bar at once and posts progressUpdater; progressTick reposts it while the episode plays and
 * clears the handler otherwise; onDestroy removes it. When cast is enabled, taps go to casting
 * first, then to local playback or the full player.
 */
package com.velbero.podcast.addict.v2.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.sample.castcompanionlibrary.cast.VideoCastManager;
import com.velbero.podcast.addict.v2.PlayerState;
import com.velbero.podcast.addict.v2.PodcastAddictApplication;
import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.helpers.ActivityHelper;
import com.velbero.podcast.addict.v2.helpers.AppPreferences;
import com.velbero.podcast.addict.v2.helpers.CastHelper;
import com.velbero.podcast.addict.v2.helpers.EpisodeHelper;
import com.velbero.podcast.addict.v2.helpers.PlaybackChecks;
import com.velbero.podcast.addict.v2.helpers.PlayerHelper;
import com.velbero.podcast.addict.v2.helpers.PodcastHelper;
import com.velbero.podcast.addict.v2.helpers.TextJoiner;
import com.velbero.podcast.addict.v2.model.Episode;
import com.velbero.podcast.addict.v2.model.PlaylistManager;
import com.velbero.podcast.addict.v2.model.Podcast;
import com.velbero.podcast.addict.v2.service.player.PlayerTask;
import com.velbero.podcast.addict.v2.f.bitmap.BitmapHelper;
import com.velbero.podcast.addict.v2.f.bitmap.ImageType;

public class PlayerBarFragment extends AbstractFragment implements View.OnClickListener, View.OnLongClickListener {
    private LinearLayout playerBar;
    private ImageView thumbnail;
    private TextView episodeName;
    private TextView podcastName;
    private ProgressBar progressBar;
    /**
     * Read from the application in onCreateView. When true, taps and long presses are offered to
     * the cast helpers before local playback.
     */
    private boolean castEnabled;
    private TextView placeHolder;
    private ImageButton playButton;
    /**
     * Milliseconds between progress ticks, so the bar moves about once a second while playing.
     */
    private final int updateInterval = 1000;
    /**
     * Null means no progress loop is scheduled. startProgressUpdates only posts when it is null,
     * so repeated calls from refresh, onResume and updateEpisode do not add extra loops.
     */
    private Handler progressHandler;
    private final Runnable progressUpdater;
    /**
     * Cached episode and podcast. Their keys are compared with incoming ids to decide whether the
     * texts and artwork need rebinding, and click handlers act on them.
     */
    private Episode currentEpisode = null;
    private Podcast currentPodcast = null;
    /**
     * Set from EpisodeHelper.isAudio when a new episode is bound. In onClick, a true value skips
     * the player-service check and treats playback as running.
     */
    private boolean isStreaming = false;
    private ViewGroup bufferingLayout = null;
    /**
     * Last state applied by updateEpisode. refresh compares against it to skip work, and a change
     * refreshes the play icon.
     */
    private PlayerState playerStatus = PlayerState.STOPPED;

    public PlayerBarFragment() {
        super();
        castEnabled = false;
        progressHandler = null;
        // Built once so that the same Runnable instance is posted and later removed;
        // Handler.removeCallbacks matches by instance.
        progressUpdater = new PlayerBarUpdater(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.player_bar, container, false);
        bindViews(view);
        castEnabled = PodcastAddictApplication.getInstance().isCastEnabled();
        return view;
    }

    protected void updateProgress(long currentPosition, long duration) {
        // Both values are cast to int and share one unit. The bar's max is the duration, so a
        // position of 30000 against a duration of 60000 fills half the bar.
        progressBar.setMax((int) duration);
        progressBar.setProgress((int) currentPosition);
    }

    /**
     * Locate and initialise UI views
     */
    private void bindViews(View view) {
        thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
        placeHolder = (TextView) view.findViewById(R.id.placeHolder);

        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        episodeName = (TextView) view.findViewById(R.id.episode_name);
        episodeName.setFocusable(true);

        podcastName = (TextView) view.findViewById(R.id.podcast_name);
        podcastName.setFocusable(true);

        playButton = (ImageButton) view.findViewById(R.id.playAction);
        // The play button takes both taps and long presses. The bar below takes taps only, so this
        // fragment does nothing with a long press on the bar.
        playButton.setOnClickListener(this);
        playButton.setOnLongClickListener(this);

        playerBar = (LinearLayout) view.findViewById(R.id.playerBar);
        playerBar.setOnClickListener(this);

        bufferingLayout = (ViewGroup) view.findViewById(R.id.bufferingLayout);
    }

    public void refresh() {
        boolean isPlaying = false;
        // -1 means there is no current episode, which hides the bar outright.
        long idToDisplay = ActivityHelper.getCurrentEpisodeId();
        if (idToDisplay != -1) {
            // True on the first bind or when the player has switched episodes.
            boolean updateEpisode = (currentEpisode == null || currentEpisode.getKey() != idToDisplay);
            PlayerTask playerTask = PlayerTask.getInstance();
            // A local variable, separate from the field this.playerStatus. With no PlayerTask
            // instance, the player counts as STOPPED.
            PlayerState playerStatus = PlayerState.STOPPED;
            if (playerTask != null) {
                playerStatus = playerTask.getPlayerStatus(false);
            }

            if (updateEpisode || this.playerStatus != playerStatus) {
                // Inside this branch idToDisplay is never -1, so this passes whenever a PlayerTask
                // exists or the always-display preference is on.
                if ((idToDisplay != -1 || updateEpisode) && ((playerTask != null) || AppPreferences.isAlwaysDisplayPlayerBar())) {
                    updateEpisode(idToDisplay, playerStatus);
                } else {
                    // No player and the bar is not forced: hide it, unless the state still allows
                    // playback, in which case only the buffering indicator is updated.
                    if (!PlaybackChecks.canPlayInState(playerStatus)) {
                        hidePlayerBar();
                    } else {
                        updateBufferingVisibility(playerStatus);
                        isPlaying = true;
                    }
                }
            } else {
                // Nothing changed since the last pass, so only progress updates are requested;
                // startProgressUpdates does not post a second loop if one is already scheduled.
                isPlaying = true;
            }

            if (isPlaying) {
                startProgressUpdates();
            }
        } else {
            hidePlayerBar();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the progress loop, which progressTick drops while the activity is paused or the
        // episode is not playing.
        startProgressUpdates();
    }

    private boolean updateBufferingVisibility(PlayerState playerState) {
        boolean isPreparing = (playerState == PlayerState.PREPARING);
        // INVISIBLE, unlike GONE, keeps the indicator's space in the layout.
        bufferingLayout.setVisibility(isPreparing ? View.VISIBLE : View.INVISIBLE);
        if (isPreparing) {
            showPlayerBar();
        }
        return isPreparing;
    }

    public void updateEpisode(long episodeId, PlayerState playerState) {
        // Computed before the field is overwritten on the next line; swapping the two lines would
        // make it always false.
        boolean updatePlayButton = (this.playerStatus != playerState);
        this.playerStatus = playerState;

        // A state that cannot play, or an empty current playlist, hides the bar whatever the
        // episode id.
        if (!PlaybackChecks.canPlayInState(playerState) || (PlaylistManager.getInstance() != null && PlaylistManager.getInstance().isCurrentEmpty())) {
            hidePlayerBar();
        } else {
           if (episodeId != -1) {
                // Captured before the episode is reloaded, so that a cover found since the last
                // pass can be detected.
                long previousCoverId = (currentEpisode == null ? -1L : currentEpisode.getCoverId());
                boolean updateEpisodeInfo = currentEpisode == null || currentPodcast == null || currentEpisode.getKey() != episodeId;
                // Reloaded on every call, even for the same id, so values such as the cover id are
                // current.
                currentEpisode = EpisodeHelper.getEpisode(episodeId);
                if (currentEpisode != null) {
	                if (updateEpisodeInfo) {
	                	isStreaming = EpisodeHelper.isAudio(currentEpisode);
	                	currentPodcast = PodcastAddictApplication.getInstance().getPodcast(currentEpisode.getPodcastId());
	                	updatePlayButton = true;
	                } else {
	                	// Handles the case where a new cover is found for that existing episode
	                	if (previousCoverId != currentEpisode.getCoverId() && currentEpisode.getCoverId() != -1) {
	                		// Example: previous cover -1 and reloaded cover 42 means the artwork
	                		// is rebound. A reloaded cover of -1 never triggers a rebind, so the
	                		// old artwork stays.
	                		updateEpisodeInfo = true;
	                	}
	                }
                }

                if (PlaybackChecks.canPlayEpisode(currentEpisode)) {
                    // A null podcast skips the text and artwork rebinding, but the bar below is
                    // still shown.
                    if (currentEpisode != null && currentPodcast != null) {
                        if (updateEpisodeInfo) {
                            episodeName.setText(currentEpisode.getTitle());
                            // The -1 cover id keeps the episode's current cover. The id equals
                            // currentEpisode's key, so the guard in updatePlayerBarEpisode passes.
                            updatePlayerBarEpisode(currentEpisode.getKey(), -1);
                            // The second text line joins the podcast title with the episode's
                            // duration text.
                            String podcastText = TextJoiner.join(PodcastHelper.getPodcastTitle(currentPodcast, currentEpisode), currentEpisode.getDurationText());
                            podcastName.setText(podcastText);
                        }
                        startProgressUpdates();
                    }
                    if (updatePlayButton) {
                        // The icon is reset only on a state change or a new episode.
                        ActivityHelper.setPlayPauseIcon(playButton, this.playerStatus);
                    }
                    showPlayerBar();
                    // Runs even when nothing was rebound, so the buffering indicator always
                    // follows the latest state.
                    updateBufferingVisibility(this.playerStatus);
                } else {
                    hidePlayerBar();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Starts as true; a successful cast action below clears it, so the local player is not
        // started.
        boolean launchPlayerActivity = true;

        if (castEnabled) {
            if (v.getId() == R.id.playAction) {
                // The play button first tries to cast the current episode; a false result falls
                // back to local handling.
                if (CastHelper.castEpisode(getActivity(), currentEpisode, currentPodcast)) {
                    launchPlayerActivity = false;
                }
            } else {
                // Any other view opens the cast controller when a cast manager exists. With no
                // manager, the tap falls through to the player activity.
                VideoCastManager manager = PodcastAddictApplication.getCastManager(getActivity());
                if (manager != null) {
                    launchPlayerActivity = !CastHelper.openCastController(getActivity(), manager);
                    // clearContext is called whether or not the controller opened.
                    manager.clearContext(getActivity());
                }
            }
        }

        if (launchPlayerActivity) {
            switch (v.getId()) {
                default:
                    break;

                case R.id.playAction:
                    if (getWorkerActivity() != null) {
                        // Taps are ignored when no episode is bound or while the player is still
                        // preparing or initializing.
                        if (currentEpisode != null && playerStatus != PlayerState.PREPARING && playerStatus != PlayerState.INITIALIZING) {
                            ActivityHelper.setPlayPauseIcon(playButton, playerStatus);
                            boolean isPlaying = false;
                            // isPlaying picks the branch below: true sends the episode to
                            // playAtPosition, and false opens the player activity. A non-streaming
                            // episode queries the player service only when the
                            // pause-video-when-screen-off preference is off; otherwise it always
                            // opens the player activity.
                            if (!isStreaming) {
                                if (!AppPreferences.isPauseVideoWhenScreenOff()) {
                                    PlayerTask playerService = PodcastAddictApplication.getInstance().getPlayerService();
                                    isPlaying = (playerService != null) && playerService.isPlaying();
                                }
                            } else {
                                isPlaying = true;
                            }
                            if (isPlaying) {
                                PlayerHelper.playAtPosition(getActivity(), currentEpisode.getKey(), true);
                            } else if (getWorkerActivity() != null && currentEpisode != null && currentPodcast != null) {
                                ActivityHelper.startPlayer(getWorkerActivity(), currentEpisode, true, false, true);
                                getWorkerActivity().overridePendingTransition(R.anim.slide_up_enter, R.anim.slide_up_exit);
                            }
                        }
                    }
                    break;

                case R.id.playerBar:
                    if (getWorkerActivity() != null && currentEpisode != null && currentPodcast != null) {
                        ActivityHelper.startPlayer(getWorkerActivity(), currentEpisode, false, false, true);
                        getWorkerActivity().overridePendingTransition(R.anim.slide_up_enter, R.anim.slide_up_exit);
                    }
                    break;
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // When cast is enabled and stopCasting reports that it acted, the long press is consumed
        // and the local episode is not stopped.
        boolean manageCasting = false;

        if (castEnabled) {
            manageCasting = CastHelper.stopCasting(getActivity());
        }

        if (!manageCasting) {
            switch (v.getId()) {
                default:
                    break;

                case R.id.playAction:
                    // A long press on the play button stops the current episode and returns true,
                    // even with no episode bound. Other views return false, so default handling
                    // continues.
                    if (currentEpisode != null) {
                        PlayerHelper.stopEpisode(getActivity(), currentEpisode.getKey(), true);
                    }
                    return true;
            }
        }

        return manageCasting;
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        // No context menu items are handled here; returning false lets the selection pass on.
        return false;
    }

    public void updatePlayerBarEpisode(long episodeId, long coverId) {
        // Do not update the episode if his id doesn't correspond to the current episode to be displayed
        if (currentEpisode == null || currentPodcast == null || currentEpisode.getKey() != episodeId) {
            return;
        }

        // -1 means no new cover, so the episode keeps its current cover id.
        if (coverId != -1) {
            currentEpisode.setCoverId(coverId);
        }
        // The podcast title is bound into placeHolder first, and that same view is passed to the
        // artwork loader for the player-bar image.
        BitmapHelper.bindPodcastTitle(placeHolder, currentPodcast);
        EpisodeHelper.loadEpisodeArtwork(thumbnail, currentEpisode, currentPodcast, ImageType.PLAYER_BAR, placeHolder);
    }

    public void hidePlayerBar() {
        if (getWorkerActivity() != null) {
            getWorkerActivity().setPlayerBarVisible(false);
        }
    }

    public void showPlayerBar() {
        // Calls the activity only when the bar is not already displayed; hidePlayerBar makes no
        // such check.
        if (getWorkerActivity() != null && !getWorkerActivity().isPlayerBarDisplayed()) {
            getWorkerActivity().setPlayerBarVisible(true);
        }
    }

    private void updateProgressFromService() {
        // Starts from the episode's stored getDownloadedDate and getDuration values, cast to int,
        // or -1 when no episode is bound.
        long episodeId = currentEpisode == null ? -1 : currentEpisode.getKey();
        int currentPosition = currentEpisode == null ? -1 : (int) currentEpisode.getDownloadedDate();
        int duration = currentEpisode == null ? -1 : (int) currentEpisode.getDuration();
        PlayerTask player = PlayerTask.getInstance();
        if (player != null) {
            // The player's live position and duration replace them only when the player is on this
            // same episode.
            if (player.getCurrentEpisodeId() == episodeId) {
                currentPosition = player.getCurrentPosition();
                duration = player.getDuration();
            }
        }
        // A value of -1 for either skips the update, for example when no episode is bound.
        if (currentPosition != -1 && duration != -1) {
            updateProgress(currentPosition, duration);
        }
    }

    public void startProgressUpdates() {
        try {
            if (progressBar != null && currentEpisode != null) {
                // Paints the bar at once, then schedules the first tick updateInterval later, but
                // only when no loop exists yet.
                ActivityHelper.updateProgressBar(progressBar, currentEpisode, true);
                if (progressHandler == null) {
                    progressHandler = new Handler();
                    progressHandler.postDelayed(progressUpdater, updateInterval);
                }
            }
        } catch (Exception e) {
            // Nothing to do
        }
    }

    final void progressTick() {
        // The loop continues only while the activity is present and not paused, an episode is
        // bound, a PlayerTask exists and EpisodeHelper reports the episode as playing.
        boolean requeue = false;
        try {
            if (workerActivity != null) {
                if (!workerActivity.isPaused() && currentEpisode != null && PlayerTask.getInstance() != null) {
                    if (EpisodeHelper.isPlaying(currentEpisode.getKey())) {
                        updateProgressFromService();
                        requeue = true;
                    }
                }

                if (requeue) {
                    progressHandler.postDelayed(progressUpdater, updateInterval);
                } else {
                    // Ending the loop sets the handler to null, so a later startProgressUpdates
                    // call from refresh, onResume or updateEpisode can start a new one.
                    clearProgressHandler();
                }
            }
        } catch (Throwable e) {
            com.a.a.h.a(e);
            // Any failure also stops the loop instead of retrying every second.
            clearProgressHandler();
        }
    }

    private void clearProgressHandler() {
        if (progressHandler != null) {
            // Removing callbacks drops a tick that is already posted; setting the handler to null
            // lets startProgressUpdates post again.
            progressHandler.removeCallbacks(progressUpdater);
            progressHandler = null;
        }
    }

    @Override
    public void onDestroy() {
        // Pending ticks are removed before the fragment is destroyed, so a posted tick does not
        // fire afterwards.
        stopProgressUpdates();
        super.onDestroy();
    }

    public void stopProgressUpdates() {
        if (progressHandler != null) {
            progressHandler.removeCallbacks(progressUpdater);
            progressHandler = null;
        }
    }
}
