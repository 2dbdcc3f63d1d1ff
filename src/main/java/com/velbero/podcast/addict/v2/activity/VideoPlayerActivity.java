/*
 * Plays video from the shared PlayerTask into an AspectRatioVideoView and manages the controls and
 * system UI around it. Player states arrive through updatePlayerBar, which shows a buffering
 * spinner, hands the surface to the player once surfaceCreated has set surfaceReady, and sizes the
 * view at PREPARED. Orientation follows preferences and the lockedLandscape flag. In landscape,
 * taps are timed to tell a double tap from a single tap, and controls hide after a five-second
 * timer; in portrait, controls and system UI stay shown. Auto-start follows an AUTO_START intent
 * action, which is consumed once, either at service registration or in onResume.
 */
package com.velbero.podcast.addict.v2.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import com.crash.reporting.CrashReporter;
import com.velbero.podcast.addict.v2.PlayerState;
import com.velbero.podcast.addict.v2.PodcastAddictApplication;
import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.StoreType;
import com.velbero.podcast.addict.v2.helpers.ActivityHelper;
import com.velbero.podcast.addict.v2.helpers.AppPreferences;
import com.velbero.podcast.addict.v2.helpers.PlayerHelper;
import com.velbero.podcast.addict.v2.helpers.PodcastHelper;
import com.velbero.podcast.addict.v2.service.player.PlayerTask;
import com.velbero.podcast.addict.v2.util.AdHelper;
import com.velbero.podcast.addict.v2.view.AspectRatioVideoView;

import java.lang.reflect.Method;
import java.util.Timer;

/*
 * Activity used to display the video player
 */
public class VideoPlayerActivity extends AbstractPlayerActivity implements SurfaceHolder.Callback, View.OnTouchListener {

	private AspectRatioVideoView videoView;
	private boolean surfaceReady = false;
	private ViewGroup controlsLayout;
	private ViewGroup timeControlLayout;
	private ProgressBar bufferingProgressBar;
	/**
	 * showSystemUi sets this to true and hideSystemUi sets it to false, so it tracks whether the
	 * controls are showing; shouldUpdateProgress and updateWakeLock read it.
	 */
	boolean isFullscreen = false;
	/**
	 * Time in milliseconds of the last ACTION_DOWN seen in landscape, used to detect double taps.
	 */
	private long lastTouchTime;
	boolean doubleTap = false;
	int lastSystemUiVisibility = -1;
	/**
	 * A null value means no hide is pending; updatePlayerBar then hides the controls in landscape.
	 */
	private Timer hideControlsTimer;
	/**
	 * When true, the next hideSystemUi call is skipped and the flag is cleared. Portrait layout
	 * sets it and landscape layout clears it.
	 */
	private boolean suppressHideOnce = false;
	/**
	 * The last state passed to updatePlayerBar; onPause and updateWakeLock branch on it.
	 */
	private PlayerState currentState = PlayerState.STOPPED;
	/**
	 * Guards the second auto-start check, so that the AUTO_START action is consumed by only one
	 * caller.
	 */
	private final Object lock = new Object();
	private boolean lockedLandscape = false;
	final Handler handler = new Handler();

	/**
	 * Static and shared by all instances; surfaceCreated posts the holder to it with what = 1.
	 */
	private static final Handler messageHandler = new VideoSurfaceHandler();

	// CONSTRUCTOR(S)
	public VideoPlayerActivity() {
		// Runs before the activity has a context, so the string is read through the application
		// instance.
		fragmentKey = PodcastAddictApplication.getInstance().getString(R.string.help_videoplayer);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.video_player;
	}

	/*
	 * Method called on activity creation.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		lockedLandscape = isLandscape();
		super.onCreate(savedInstanceState);
	}

	private void updateOrientation() {
		// Forced landscape wins, then free rotation, then the current lockedLandscape flag
		// decides. For example, with rotation not authorized and the screen opened in landscape,
		// the request is SENSOR_LANDSCAPE.
		if (AppPreferences.isVideoLandscapePlaybackForced()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			lockedLandscape = true;
		} else if (AppPreferences.isVideoRotationAuthorized()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		} else if (lockedLandscape ) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}
	}

	/*
	 * Called once the main layout is created
	 */
	@Override
	protected void initPlayerController() {
		super.initPlayerController();
		videoView = (AspectRatioVideoView) findViewById(R.id.videoview);
		// This registration is what lets surfaceCreated and surfaceDestroyed keep surfaceReady
		// current.
		videoView.getHolder().addCallback(this);
		videoView.setOnTouchListener(this);

		timeControlLayout = (ViewGroup) findViewById(R.id.timeControlLayout);
		controlsLayout = (ViewGroup) findViewById(R.id.controlsLayout);
		bufferingProgressBar = (ProgressBar) findViewById(R.id.bufferingProgressBar);

		refreshEpisode();
	}

	private void refreshEpisode() {
		if (podcast != null) {
			setActivityTitle(PodcastHelper.getPodcastTitle(podcast));
		}
		if (episode != null) {
			setActivitySubtitle(episode.getTitle());
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// A pending hide timer is cancelled so it cannot fire while the activity is paused.
		cancelControlsHideTimer();
		// Applies only when the pause-on-screen-off preference is set. A playing episode goes to
		// playAtPosition with false, using -1 when there is no episode; a preparing one is
		// stopped.
		if (AppPreferences.isPauseVideoWhenScreenOff()) {
			if (currentState == PlayerState.PLAYING) {
				PlayerHelper.playAtPosition(this, Long.valueOf(episode == null ? -1L : episode.getKey()), false);
			} else if (currentState == PlayerState.PREPARING) {
				PlayerHelper.stopPlayback();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The orientation request comes first, then the layout for that orientation, then the
		// auto-start attempt.
		updateOrientation();
		updateLayoutForOrientation();
		autoStartPlayback();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// This flag gates attaching the surface in updatePlayerBar. The surface may be
		// created before or after the player asks for it.
		surfaceReady = true;

		if (holder != null) {
			// The holder goes to the static VideoSurfaceHandler as message 1 instead of being
			// handled inline.
			final Message message = messageHandler.obtainMessage();
			message.what = 1;
			message.obj = holder;
			messageHandler.sendMessage(message);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// Pins the surface buffer to the size just reported.
		holder.setFixedSize(width, height);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Cleared first, so that a later AWAITING_VIDEO_SURFACE or PLAYING state does not hand a
		// destroyed holder to the player.
		surfaceReady = false;

		PlayerTask playerTask = PlayerTask.getInstance();
		if (playerTask != null) {
			Log.e("VideoPlayerActivity", "surface destroyed");
			// With the pause-on-screen-off preference set, the player's video surface is
			// destroyed; otherwise it is only disabled.
			if (AppPreferences.isPauseVideoWhenScreenOff()) {
				playerTask.destroyVideoSurface();
			} else {
				playerTask.disableVideoSurface();
			}
		}
	}

	/*
	 * Toggle playback on touch; in landscape mode a double tap is needed
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean res = true;

		Log.e("VideoPlayerActivity", "Action " + event.getAction());

		// Only ACTION_DOWN is consumed; every other action returns false, so it can reach other
		// handlers.
		if ((event != null) && (event.getAction() == MotionEvent.ACTION_DOWN)){
			if (lockedLandscape) {
				long currentTime = System.currentTimeMillis();
				Log.e("VideoPlayerActivity", (currentTime - lastTouchTime) + "ms");
				// Two downs within 500 ms count as a double tap. For example, downs at 10000 and
				// 10350 give a gap of 350, which toggles playback. A gap of 600 resets doubleTap
				// and posts a VideoUiHandler message 500 ms later.
				if ((episode != null) && ((currentTime - lastTouchTime) <= 500)) {

					doubleTap = true;

					togglePlayback(episode.getKey());
				} else {
					doubleTap = false;
					new VideoUiHandler(this).sendMessageDelayed(new Message(), 500);
				}
				// Updated on every landscape down, so a third quick tap pairs with the second one.
				lastTouchTime = currentTime;
			} else {
				if (episode != null) {
					togglePlayback(episode.getKey());
				} else {
					CrashReporter.reportException(new Exception("VideoPlayerActivity.onTouch(): currentEpisode is nul..."));
				}
			}

		} else {
			res = false;
		}
		return res;
	}

	/**
	 * Each branch clears the opposing flag, so only one of the two is set. true forces the
	 * non-fullscreen window and false sets FLAG_FULLSCREEN.
	 */
	private void setFullscreenFlags(boolean value) {
		if (value) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	/*
	 * Hide the controls and the system UI
	 */
	final void hideSystemUi() {
		// Only landscape ever hides; in portrait this call does nothing.
		if (lockedLandscape) {
			if (!suppressHideOnce) {
				setFullscreenFlags(false);
				hideActionBar();
				setControlsVisible(false);
				setSystemUiVisibility(false);
				isFullscreen = false;
				// Re-evaluated after isFullscreen changes, because the ad visibility depends on
				// it.
				updateWakeLock();
			} else {
				suppressHideOnce = false;
			}
		}
	}

	/*
	 * Show the controls and the system UI
	 */
	final void showSystemUi() {
		setFullscreenFlags(true);
		showActionBar();
		setControlsVisible(true);
		setSystemUiVisibility(true);
		isFullscreen = true;
		// Progress updates start here because shouldUpdateProgress now returns true.
		startProgressUpdates();
		updateWakeLock();
	}

	/*
	 * Manage the system visibility UI
	 */
	@TargetApi(14)
	private void setSystemUiVisibility(boolean show) {
		// Below API 14 the system UI flags are left alone.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			if (show) {
				getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
			} else {
				getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
			}
		}
	}

	/*
	 * Hide or show the control buttons
	 */
	private void setControlsVisible(boolean visible) {
		timeControlLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
		controlsLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	@Override
	protected boolean shouldUpdateProgress() {
		// The progress display is refreshed only while the controls are showing.
		return isFullscreen;
	}

	@SuppressLint("NewApi")
	private void fixVideoAspectRatio() {
		PlayerTask playerTask = PlayerTask.getInstance();
		if (playerTask != null) {
			boolean fixed = false;
			try {
				final int videoWidth = playerTask.getVideoWidth();
				final int videoHeight = playerTask.getVideoHeight();
				// Zero or negative video dimensions mean the size is not known yet; resizing is
				// skipped and the failure is logged.
				if ((videoWidth > 0) && (videoHeight > 0)) {
					int width = getWindowManager().getDefaultDisplay().getWidth();
					int height = getWindowManager().getDefaultDisplay().getHeight();
					//We need to get the real dimension in case of soft navigation buttons are displayed
					try {
						if (Build.VERSION.SDK_INT >= 17){
							DisplayMetrics metrics = new DisplayMetrics();
							getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
							width = metrics.widthPixels;
							height = metrics.heightPixels;
						} else if (Build.VERSION.SDK_INT >= 14) {
							Display display = getWindowManager().getDefaultDisplay();
							Method mGetRawW = Display.class.getMethod("getRawWidth");
							Method mGetRawH = Display.class.getMethod("getRawHeight");

							width = (Integer) mGetRawW.invoke(display);
							height = (Integer) mGetRawH.invoke(display);
						}
					} catch (Exception e) {
						Log.e("fixVideoAspectRatio()", "Failed to retrieve real screen dimensions");
					}

					int videoSurfaceWidth = width;
					int videoSurfaceHeight = height;

					// The view fills the screen along one axis and scales the other. For example,
					// a 1280x720 video on a 1920-pixel-wide screen gets a height of 720/1280*1920
					// = 1080. A 720x1280 video on a 1920-pixel-high screen gets a width of 1080.
					if (videoWidth > videoHeight) {
						videoSurfaceHeight = (int) (((float) videoHeight / (float) videoWidth) * width);
					} else {
						videoSurfaceWidth = (int) (((float) videoWidth / (float) videoHeight) * height);
					}

					videoView.setDimensions(videoSurfaceWidth, videoSurfaceHeight, width, height);
					fixed = true;
				}
			} catch (Exception e) {
			}
			if (!fixed) {
				Log.e("VideoPlayerActivity", "Failed to fix video aspect ratio");
			}
		}
	}

	// ==========================================================
	// Message handling
	// ==========================================================

	/*
	 * Handle player status updates in order to update the UI accordingly
	 */
	@Override
	public void updatePlayerBar(long episodeId, PlayerState state) {
		Log.i("updatePlayerBarStatus()", state.name());
		currentState = state;

		// The spinner shows while preparing, seeking or waiting for a surface; INVISIBLE keeps its
		// layout space.
		boolean isProgressBarVisible = (state == PlayerState.PREPARING) || (state == PlayerState.SEEKING) || (state == PlayerState.AWAITING_VIDEO_SURFACE);
		bufferingProgressBar.setVisibility(isProgressBarVisible ? View.VISIBLE : View.INVISIBLE);

		super.updatePlayerBar(episodeId, state);

		// The view's background is cleared on every state update.
		videoView.setBackgroundDrawable(null);

		if (state == PlayerState.AWAITING_VIDEO_SURFACE) {
			// If the surface does not exist yet, nothing is attached on this path.
			if (surfaceReady) {
				PlayerTask playerTask = PlayerTask.getInstance();
				if (playerTask != null) {
					playerTask.setVideoSurface(videoView.getHolder());
				} else {
					Log.e("VideoPlayerActivity", "Failed to attach surface to the media player");
				}
			}
		} else if (state == PlayerState.PREPARED) {
			// PREPARED is the first state at which this method sizes the view, using the player's
			// video dimensions.
			fixVideoAspectRatio();
		} else if ((state == PlayerState.PLAYING) && surfaceReady) {
			PlayerTask playerTask = PlayerTask.getInstance();
			if (playerTask != null) {
				playerTask.enableVideoSurface(videoView.getHolder());
			} else {
				Log.e("VideoPlayerActivity", "Failed to attach surface to the media player");
			}
		}

		// In landscape with no hide pending, every state update hides the controls.
		if ((hideControlsTimer == null) && lockedLandscape) {
			setControlsVisible(false);
		}
		updateWakeLock();
	}

	private void updateWakeLock() {
		// Ad visibility is left unchanged when the donation is unlocked or shouldSkipAds returns
		// false. Otherwise ads show on the AMAZON channel, or whenever the player is not playing
		// with the controls hidden. For example, PLAYING with isFullscreen false gives false, and
		// PAUSED gives true.
		boolean disable = ActivityHelper.isDonationUnlocked(this) || !AdHelper.shouldSkipAds();
		boolean value = (PodcastAddictApplication.distributionChannel == StoreType.AMAZON);
		value = (value || !((currentState == PlayerState.PLAYING) && !isFullscreen));
		if (!disable) {
			if (playerController != null) {
				playerController.setAdVisibility(value);
			}
		}
	}

	@Override
	protected int getMenuResId() {
		return R.menu.videoplayer_option_menu;
	}

	@Override
	public void registerPlayerService() {
		// Registration is message 1. arg1 = 1 with arg2 set to the episode key (narrowed to int)
		// asks for auto-start, and the action is then cleared so the request is sent only once.
		Message msg = Message.obtain(null, 1);
		msg.replyTo = replyMessenger;
		if (isAutoStartPlaying() && (episode != null)) {
			msg.arg1 = 1;
			msg.arg2 = (int) episode.getKey();
			clearAutoStartAction();
		}
		sendToPlayerService(msg, "registerPlayerServiceClient()");
	}

	private boolean isAutoStartPlaying() {
		// True only when the activity is not paused and the intent action is exactly AUTO_START.
		boolean value = (!paused && getIntent().getAction() != null && getIntent().getAction().equals("AUTO_START"));
		Log.i("isAutoStartPlaying()", ""+value);
		return value;
	}

	private void clearAutoStartAction() {
		getIntent().setAction(null);
	}

	/**
	 * Start immediate playback
	 */
	private boolean autoStartPlayback() {
		// Returns true when no messenger is bound yet, even though nothing is started; it returns
		// false only when there is no auto-start to perform.
		boolean res = true;
		if (playerServiceMessenger != null) {
			if (isAutoStartPlaying()) {
				// Checked again under the lock, and the action is cleared before toggling, so
				// concurrent callers start playback only once.
				synchronized (lock) {
					if (isAutoStartPlaying() && (episode != null)) {
						clearAutoStartAction();
						togglePlayback(episode.getKey());
					} else {
						res = false;
					}
				}
			}  else {
				res = false;
			}
		}
		return res;
	}

	@Override
	protected void onServiceReady() {
		updateWakeLock();
	}

	@Override
	protected void updateInfo(boolean episodeChanged) {
		refreshEpisode();
	}

	@Override
	protected boolean isLandscape() {
		// The forced-landscape preference counts as landscape whatever the device orientation.
		return AppPreferences.isVideoLandscapePlaybackForced() || super.isLandscape();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// After a rotation, any pending hide timer is dropped and the layout is rebuilt for the
		// new orientation.
		cancelControlsHideTimer();
		updateLayoutForOrientation();

		if (!lockedLandscape) {
		}
	}

	/**
	 * Setup the repeat button
	 */
	private void setLoopButton(boolean mode) {
		if (loopButton != null) {
			loopButton.setVisibility(View.GONE);
		}
		// Landscape and portrait each have their own button. The previous one is hidden before
		// switching, so only one of them is visible.
		loopButton = (ImageButton) findViewById(mode ? R.id.loopButtonLandscape : R.id.loopButton);
		loopButton.setOnClickListener(this);
		loopButton.setVisibility(View.VISIBLE);
		updateControlVisibility();
		updateLoopButton();
	}

	/**
	 * Setup the shuffle button
	 */
	private void setShuffleButton(boolean mode) {
		if (shuffleButton != null) {
			shuffleButton.setVisibility(View.GONE);
		}
		shuffleButton = (ImageButton) findViewById(mode ? R.id.shuffleButtonLandscape : R.id.shuffleButton);
		shuffleButton.setOnClickListener(this);
		shuffleButton.setVisibility(View.VISIBLE);
		updateControlVisibility();
		updateShuffleButton();
	}

	/**
	 * Update the UI layout for the current orientation
 	 */
	private void updateLayoutForOrientation() {
		// Landscape clears suppressHideOnce, installs the system UI listener and uses the
		// landscape buttons. Portrait sets suppressHideOnce, so the next hideSystemUi is skipped,
		// and shows everything. The aspect ratio is then recomputed for the new screen size.
		lockedLandscape = isLandscape();
		if (lockedLandscape) {
			suppressHideOnce = false;
			setupSystemUiListener();
			setLoopButton(true);
			setShuffleButton(true);
		} else {
			suppressHideOnce = true;

			setLoopButton(false);
			setShuffleButton(false);

			setSystemUiVisibility(true);
			showSystemUi();
			showActionBar();
		}

		fixVideoAspectRatio();
	}

	@TargetApi(11)
	private void setupSystemUiListener() {
		// The visibility listener needs API 14; below that, only the window flags and system UI
		// calls run.
		setFullscreenFlags(false);
		if (Build.VERSION.SDK_INT >= 14) {
			getWindow().getDecorView().findViewById(android.R.id.content).setOnSystemUiVisibilityChangeListener(new VideoSystemUiListener(this));
		}
		setSystemUiVisibility(false);
	}

	/**
	 * Called as soon as the option menu about to be visible.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		MenuItem item = menu.findItem(R.id.lockScreenRotation);
		// The title names the action that the item performs: while rotation is authorized, it
		// offers to lock.
		if (AppPreferences.isVideoRotationAuthorized()) {
			item.setTitle(R.string.lockScreenRotation);
		} else {
			item.setTitle(R.string.unlockScreenRotation);
		}

		return true;
	}

	/*
	 * Handle an option menu selection
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Handle item selection
		switch (item.getItemId()) {
			case R.id.lockScreenRotation: {
				// Flips the preference and applies the resulting orientation at once.
				AppPreferences.setVideoRotationAuthorized(!AppPreferences.isVideoRotationAuthorized());
				updateOrientation();
				break;
			}
			default:
				super.onOptionsItemSelected(item);
				break;
		}
		// Returns true for every item, including items passed on to super.
		return true;
	}

	/**
	 * Nulling the field after cancel lets updatePlayerBar treat the controls as having no hide
	 * pending.
	 */
	final void cancelControlsHideTimer() {
		if (hideControlsTimer != null) {
			hideControlsTimer.cancel();
			hideControlsTimer = null;
		}
	}

	final void scheduleControlsHide() {
		cancelControlsHideTimer();
		hideControlsTimer = new Timer();
		// Each call creates a new Timer and runs VideoHideTimerTask after 5000 ms.
		hideControlsTimer.schedule(new VideoHideTimerTask(this), 5 * 1000);
	}

	@Override
	public void onClick(View v) {
		// Any control click or seek-bar drag restarts the five-second countdown before the base
		// handling runs.
		scheduleControlsHide();
		super.onClick(v);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		scheduleControlsHide();
		super.onStartTrackingTouch(seekBar);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		scheduleControlsHide();
		super.onStopTrackingTouch(seekBar);
	}

	@Override
	protected boolean isDrawerEnabled() {
		// Tied to the help preference, which onPostInit clears.
		return AppPreferences.isVideoPlayerHelpDisplay();
	}

	@Override
	public void onPostInit() {
		AppPreferences.setVideoPlayerHelpDisplay(false);
	}

	@Override
	protected void onPlayerReset() {
		super.onPlayerReset();
		// The titles are blanked on reset; refreshEpisode sets them again on the next updateInfo.
		setActivityTitle("");
		setActivitySubtitle("");
		if (videoView != null) {
		}
	}

}
