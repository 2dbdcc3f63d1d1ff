/*
 * Serves as the shared base for player screens. It resolves which episode to show from the
 * launching intent: an external VIEW of a file or URL, an episodeId extra, or else the current
 * episode. It wires the transport buttons, seek bar and options menu to PlayerHelper and the other
 * helpers, and keeps the progress views in step with the player task. Player broadcasts arrive
 * through the receiver and intent filters handed to the parent class, and updatePlayerBar is where
 * a new episode or state reloads data, toggles controls and starts or stops the self-reposting
 * progress loop. When casting is enabled, a cast manager is attached in onCreate, registered on
 * each resume and released in onPause and onDestroy, and the playback location decides whether
 * Play drives the local player or the cast controller.
 */
package com.velbero.podcast.addict.v2.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.a.a.h;
import com.google.android.gms.cast.MediaInfo;
import com.google.sample.castcompanionlibrary.cast.VideoCastManager;
import com.google.sample.castcompanionlibrary.cast.callbacks.IVideoCastConsumer;
import com.velbero.podcast.addict.v2.Destination;
import com.velbero.podcast.addict.v2.PlayerState;
import com.velbero.podcast.addict.v2.PodcastAddictApplication;
import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.RepeatMode;
import com.velbero.podcast.addict.v2.fragments.RatingDialogFragment;
import com.velbero.podcast.addict.v2.helpers.ActivityHelper;
import com.velbero.podcast.addict.v2.helpers.AnalyticsHelper;
import com.velbero.podcast.addict.v2.helpers.AppPreferences;
import com.velbero.podcast.addict.v2.helpers.CastHelper;
import com.velbero.podcast.addict.v2.helpers.EpisodeHelper;
import com.velbero.podcast.addict.v2.helpers.EventBroadcaster;
import com.velbero.podcast.addict.v2.helpers.FlattrHelper;
import com.velbero.podcast.addict.v2.helpers.PlayerHelper;
import com.velbero.podcast.addict.v2.helpers.PodcastHelper;
import com.velbero.podcast.addict.v2.helpers.ShareHelper;
import com.velbero.podcast.addict.v2.model.Episode;
import com.velbero.podcast.addict.v2.model.PlaylistManager;
import com.velbero.podcast.addict.v2.model.MediaFile;
import com.velbero.podcast.addict.v2.model.Podcast;
import com.velbero.podcast.addict.v2.model.helper.ModelBase;
import com.velbero.podcast.addict.v2.model.helper.PodcastFactory;
import com.velbero.podcast.addict.v2.service.player.PlayerTask;
import com.velbero.podcast.addict.v2.util.MiscUtils;
import com.velbero.podcast.addict.v2.util.StorageHelper;
import com.velbero.podcast.addict.v2.util.TextHelper;
import com.velbero.podcast.addict.v2.f.bitmap.BitmapHelper;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The activity is its own click, long-click and seek-bar listener, so every control is dispatched
 * by view id in onClick, onLongClick and the SeekBar callbacks; subclasses supply the layout, the
 * menu, the info refresh and the progress condition.
 */
public abstract class AbstractPlayerActivity extends AbstractWorkerActivity implements View.OnClickListener, View.OnLongClickListener, SeekBar.OnSeekBarChangeListener {

	private static final String TAG = "AbstractPlayerActivity";
	
	
	private TextView durationText;
	protected TextView progressText;
	protected SeekBar seekBar;
	protected TextView publicationDateView;
	protected ImageButton loopButton;
	protected ImageButton shuffleButton;
	/**
	 * The time row is shown or hidden as one unit by setControlsEnabled, by the error path of
	 * initPlayerController and by startProgressUpdates when a refresh throws.
	 */
	protected ViewGroup timeControlLayout;
	
    /**
     * Both stay null until an intent or updatePlayerBar resolves an episode, and onPlayerReset
     * clears them together, which is why most methods check episode for null first.
     */
    protected Episode episode;
    protected Podcast podcast;

    private ImageButton playButton;
    private ImageButton rewindButton;
    private ImageButton fastForwardButton;
    private ImageButton previousTrackButton;
    private ImageButton nextTrackButton;

    /**
     * These stay null until onCreateOptionsMenu runs, and the icon helpers receive them as they
     * are.
     */
    private MenuItem favoriteMenuItem = null;
    private MenuItem sleepTimerMenuItem = null;							
    
    // Chromecast related
    private IVideoCastConsumer castConsumer;
    protected MediaInfo mediaInfo;
    VideoCastManager castManager = null;
    private MediaInfo castSession;
    /**
     * Starts as LOCAL; in the code here only the cast branch of onCreate sets another value.
     */
    private PlaybackLocation playbackLocation = PlaybackLocation.LOCAL;
    CastPlaybackState castPlaybackState;
    /**
     * Read from the application in onCreate and switched off if cast setup throws, so the later
     * cast branches are skipped for this activity.
     */
    private boolean castEnabled = false;
    
    /**
     * Set by handleIntent for a VIEW launch and consumed by playPendingEpisode; fromPlayerBar
     * comes from the intent extras and selects the back animation.
     */
    private boolean standalonePlayer = false;
    private boolean fromPlayerBar = false;
    
    private List intentFilters = null;
  	
     @Override
     protected List getIntentFilters() {
    	 // The list is built once and cached, so createFilters is consulted only on the first
    	 // call; later calls return the same list object.
    	 if (intentFilters == null) {
    		 intentFilters = new ArrayList();
    		 intentFilters.add(new IntentFilter("com.bambuna.podcastaddict.service.PodcastAddictService.PLAYER_POSITION_UPDATE_INTENT"));
    		 intentFilters.add(new IntentFilter("com.bambuna.podcastaddict.service.PodcastAddictService.RELEASE_PLAYER_ACTION"));
    		 
    		 // Allow subclass to add its own intent filters
    		 if (createFilters() != null) {
    			 intentFilters.addAll(createFilters());
    		 }
    	 }
    	
    	 return intentFilters;
     }
     
     /**
      * Subclass hook: return extra filters to append after the two player filters, or null to add
      * none.
      */
     protected List createFilters () {
    	 return null;
     }
     
 	/**
 	 * Broadcast hook; the base does nothing with the intents it receives.
 	 */
 	protected void handleBroadcast(Context context, Intent intent) {
		// To be overridden by childs
     }
     
     /**
      * Passing -1 sends updatePlayerBar down its reset branch (controls set for idle, play icon)
      * before the episode and podcast are dropped.
      */
     protected void onPlayerReset () {
     	updatePlayerBar(-1, PlayerState.STOPPED);
    	episode = null;
    	podcast = null;		
	}
      
	/**
	 * The receiver is created with this activity and handed to the parent through getReceiver,
	 * together with the filters from getIntentFilters.
	 */
	private final BroadcastReceiver receiver = new PlayerReceiver(this);
	protected abstract int getMenuResId();
	/**
	 * Filled lazily by getPlayerService; several methods call getPlayerService() and then read
	 * this field, relying on that call to have assigned it.
	 */
	protected PlayerTask playerTask = null;
	/**
	 * Last known player state; updatePlayerBar compares against it to decide whether the play icon
	 * needs redrawing.
	 */
	private PlayerState playerState = PlayerState.STOPPED;
	
	@Override
	protected BroadcastReceiver getReceiver() {
		return receiver;
	}

	@Override
	public Destination getCurrentCallback() {
		return Destination.PLAYER;
	}
	
	@Override
	public Cursor getEpisodeCursor() {
		return null;
	}
	
	/**
	 * Resolves an episode id from the intent, then loads episode and podcast. VIEW intents go
	 * through standalone handling, and any other intent reads the episodeId and fromPlayerBar
	 * extras. If neither yields an id, the current episode id from ActivityHelper is used.
	 */
	private void handleIntent(Intent intent) {
		// -1 means no episode was found, and every branch below tests for that value.
		long episodeId = -1;
		String path = "";
		if ("android.intent.action.VIEW".equals(intent.getAction())) {
			Log.d(TAG, "Standalone player mode");
			// This is the case of standalone player used
			try {
				path = intent.getDataString();
				String scheme = intent.getScheme();
				boolean playExternalFile = false;
				if (!TextUtils.isEmpty(path)) {
					// file://, content://, http://, https://
					boolean isHttp = MiscUtils.startsWithIgnoreCase(path, "http://");
					boolean isHttps = MiscUtils.startsWithIgnoreCase(path, "https://");
					// Web URLs and content URIs are matched only by download URL, and they leave
					// playExternalFile false, so a new episode created for them carries no File.
					if (isHttp || isHttps || "content".equals(scheme)){
						episodeId = dataManager.getEpisodeIdByDownloadUrl(path);
					} else {
						try {
							// Find the file episode registered in Podcast Addict
							path = intent.getData().getPath();
						} catch (Exception e) {
							if (path.startsWith("file://")){
								path = path.substring("file://".length());
							} 
						}
						String basePath = StorageHelper.getPodcastFolder();
						// Files under the podcast folder are expected as folder/slug/file. With
						// folder /sdcard/pods and path /sdcard/pods/show-a/ep%201.mp3, fileName
						// becomes show-a/ep%201.mp3 and splits into two items. Episodes named ep
						// 1.mp3 are then accepted only if their podcast slug equals show-a. Paths
						// with more or fewer segments skip this lookup.
						if (MiscUtils.startsWithIgnoreCase(path, StorageHelper.getPodcastFolder())) {
							String fileName = path.substring(basePath.length() + 1);
							String[] pathItems = fileName.split(File.separator);
							if (pathItems.length == 2) {
								fileName = pathItems[1];
								List<Episode> episodes = dataManager.getEpisodesByLocalFileName(URLDecoder.decode(fileName));
								if (episodes != null) {
									for (Episode episode : episodes)
									{
										Podcast podcast = app.getPodcast(episode.getPodcastId());
										if (podcast != null) {
											if (URLDecoder.decode(pathItems[0]).equals(podcast.getSlug())) {
												episodeId = episode.getKey();
												break;
											}
										}
									}
								} 
							}
						}

						Log.d(TAG,"Existing podcast file: " + (episodeId != -1));	
						// When there is still no match, an episode whose local file name equals
						// the whole path is reused, taking the first one returned.
						if (episodeId == -1) {
							List<Episode> episodes = dataManager.getEpisodesByLocalFileName(path);
							if (episodes != null && !episodes.isEmpty()) {
								episodeId = episodes.get(0).getKey();
								Log.d(TAG,"File already played: " + (episodeId != -1));	
							} 
						}
						playExternalFile = true;
					} 
					
					// With no match at all, a new episode is created under podcast id -99, with a
					// File only for local paths, and its key after insertion becomes the id to
					// play.
					if (episodeId == -1) {
						Log.d(TAG,"New file: " + path);	
						// The placeholder podcast of the files opened from outside comes with the
						// first such file.
						if (app.getPodcast(-99) == null) {
							dataManager.insertPodcast(PodcastFactory.createEmpty(), true);
						}
						Episode episode = ModelBase.createEpisode(-99,  playExternalFile ? new File(path) : null, path, path);
						if (episode != null) {
							dataManager.insertEpisodes(Collections.singletonList(episode), false);
							episodeId = episode.getKey();
						}
					} else {
						Log.d(TAG,"Standalone player used to play an existing episode file: " + episodeId);	
					}
					
					// store if played through the standalone player UI
					standalonePlayer = true;

					// Clean intent for next usage...
					setIntent(new Intent());
				} 
				
			} catch (Throwable t){
				// A failure anywhere above keeps whatever episodeId was reached, so the
				// current-episode fallback below still runs.
				h.a(new Exception("Failed to initiliaze Standalone player for path: " + TextHelper.nullToEmpty(path)));
				h.a(t);
			} 
		} else {
			Bundle extras = intent.getExtras();
			if (extras != null) {
				// Without the extra the id stays -1; fromPlayerBar defaults to false.
				episodeId = extras.getLong("episodeId", -1L);
				fromPlayerBar = extras.getBoolean("fromPlayerBar", false);
			}		
		}


		if (episodeId == -1) {
			episodeId = ActivityHelper.getCurrentEpisodeId();
		}
		
    	episode = EpisodeHelper.getEpisode(episodeId);
    	
		if (episode != null) {
	        podcast = app.getPodcast(episode.getPodcastId());

			// Statistics tracking	
			if (PodcastHelper.isStandalonePodcast(episode.getPodcastId())) {	
				// The page view carries the concrete subclass name and is recorded only for
				// episodes of the standalone podcast.
				AnalyticsHelper.trackPageView(getClass().getSimpleName() + "_StandAlone");
			}
		}
	}
    	
	/**
	 * The order matters. handleIntent runs before the layout so the episode is known,
	 * initPlayerController must follow setContentView because it looks up views, and updateInfo
	 * and updateNavigationState need those views. playPendingEpisode comes last so a standalone
	 * launch starts playback only once the screen is built.
	 */
	@Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        handleIntent(getIntent());
        
		// Chromecast init
		castEnabled = app.isCastEnabled(); 

		// Any throwable from cast setup turns casting off for this activity instead of aborting
		// creation.
		if (castEnabled) {
			try {
        		castManager = PodcastAddictApplication.getCastManager(this);
    	        setupCastManager();		  
    	        setupCastListeners();	
			} catch (Throwable t) {
				h.a(t);
				castEnabled = false;
			}
		}

        setTitle(R.string.player_title);
        setContentView(getLayoutId()); 

     	initPlayerController();

        updateInfo(false);
      
        updateNavigationState();
 
        // The location follows whether the manager is already connected, and the cast state starts
        // as PAUSED, the state onClick treats as opening the cast controller.
        if (castEnabled) {
			initCastSession();
	
	        if (castManager.isConnected()) {
	        	setPlaybackLocation(PlaybackLocation.REMOTE);	
	        }
	        else {
	        	setPlaybackLocation(PlaybackLocation.LOCAL);	
	        }
	        
	        castPlaybackState = CastPlaybackState.PAUSED;
	    	updateCastState(castPlaybackState);
		}

        playPendingEpisode();
    }

    
	@Override
	public void initPlayerBar() {
	}
	
	/**
	 * Media info is rebuilt only when casting is enabled and both episode and podcast are known;
	 * otherwise castSession keeps its previous value. The flag passed is true for the audio
	 * subclass.
	 */
	private void initCastSession () {
		if (castEnabled && episode != null && podcast != null) {
    		castSession = CastHelper.buildMediaInfo(episode, podcast, (this instanceof AudioPlayerActivity));
		}		
	}
	
	private void updateCastState(CastPlaybackState castPlaybackState2) {
	}

	void setPlaybackLocation(PlaybackLocation stay) {
		playbackLocation = stay;
	}

	/**
	 * Creates the consumer that onResume registers with the cast manager and onPause removes
	 * again.
	 */
	private void setupCastManager() {
		// In almost all cases, you should call this from the callback
		// of Activity.onCreate()
		VideoCastManager.checkGooglePlayServices(this);

		castConsumer = new CastConsumer(this);
	}
	
	private void setupCastListeners() {
		
	}

	/**
	 * Uses the castSession last built by initCastSession; onClick passes the episode's resume
	 * position.
	 */
	void startCastController(int position, boolean start) {
		castManager.startCastControllerActivity(this, castSession, position, start);
	}


	/**
	 * setIntent runs first so later getIntent calls see the new intent, and updateInfo is forced
	 * because the episode may have changed while the activity stayed alive.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
    	handleIntent(intent);
		
    	updateInfo(true); 
    	updateNavigationState();
	
    	playPendingEpisode();
	}

	/**
	 * Play the current episode if played in Standalone mode
	 */
	protected void playPendingEpisode() {
		// Only standalone VIEW launches auto-play here. The flag is cleared once used, so later
		// intents to this activity do not start playback.
		if (standalonePlayer && episode != null) {
			standalonePlayer = false;
			PlayerHelper.playAtPosition(this, episode.getKey(), true);
		}
	}
	
    /**
     * Looks up the controls and attaches this activity as their listener, with the shared touch
     * listener added to rewind and fast forward. It then reads the player state to set the
     * controls and the play icon, and finally tints the shuffle and loop buttons from the
     * preferences.
     */
    @Override
    protected void initPlayerController() {
		super.initPlayerController();
		timeControlLayout = (ViewGroup) findViewById(R.id.timeControlLayout);
		playButton = (ImageButton) findViewById(R.id.playButton);
    	rewindButton = (ImageButton) findViewById(R.id.rewind);
    	fastForwardButton = (ImageButton) findViewById(R.id.fastForward);
    	previousTrackButton = (ImageButton) findViewById(R.id.previousTrack);
    	nextTrackButton = (ImageButton) findViewById(R.id.nextTrack);
    	loopButton = (ImageButton) findViewById(R.id.loopButton);
    	shuffleButton = (ImageButton) findViewById(R.id.shuffleButton); 
		publicationDateView = (TextView) findViewById(R.id.publicationDate);
		playButton.setOnClickListener(this);
		playButton.setOnLongClickListener(this);
		rewindButton.setOnClickListener(this);
		rewindButton.setOnTouchListener(touchListener);
		rewindButton.setOnLongClickListener(this);
		fastForwardButton.setOnClickListener(this);
		fastForwardButton.setOnTouchListener(touchListener);
		fastForwardButton.setOnLongClickListener(this);
		previousTrackButton.setOnClickListener(this);
		previousTrackButton.setOnLongClickListener(this);
		nextTrackButton.setOnClickListener(this);
		nextTrackButton.setOnLongClickListener(this);
		loopButton.setOnClickListener(this);
		shuffleButton.setOnClickListener(this);
		durationText = (TextView) findViewById(R.id.playerDurationText);
		durationText.setOnClickListener(new DurationClickListener(this));
		progressText = (TextView) findViewById(R.id.playerProgressText);
		seekBar = (SeekBar) findViewById(R.id.playerSeekBar);
	    seekBar.setOnSeekBarChangeListener(this);	
	    
	    try {
	    	// With no player task the state is STOPPED; if querying throws, the time row is made
	    	// visible rather than left half set.
	    	playerState = getPlayerService() == null ? PlayerState.STOPPED: playerTask.getPlayerStatus(false);
	    	setControlsEnabled(PlayerHelper.isIdleState(playerState));
    		ActivityHelper.setPlayPauseIconHd(playButton, playerState);
	    } catch (Exception e) {
	    	timeControlLayout.setVisibility(View.VISIBLE);
	    }
	    
	    updateShuffleButton();
	    updateLoopButton();
	}
    
    /**
     * A disabled feature button is GONE in landscape, giving up its space, and INVISIBLE in
     * portrait, keeping its slot in the layout.
     */
    protected void updateControlVisibility() {
		boolean isLandscape = isLandscape();
        loopButton.setVisibility(AppPreferences.isPlayerLoopModeFeatureEnabled() ? View.VISIBLE : isLandscape ? View.GONE : View.INVISIBLE);
		shuffleButton.setVisibility(AppPreferences.isPlayerShuffleModeFeatureEnabled() ? View.VISIBLE : isLandscape ? View.GONE : View.INVISIBLE);
    }
     
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(getMenuResId(), menu);
         
        // The cast route button is added only when casting is enabled; a null manager is reported
        // instead of failing menu creation.
        if (castEnabled) {
        	if (castManager != null) {
        		castManager.addMediaRouterButton(menu, R.id.media_route_menu_item);
        	} else {     
        		h.a(new Exception("Failed to add the Chromecast option menu button..."));
        	}
        }
        
        favoriteMenuItem = menu.findItem(R.id.favorite);
        sleepTimerMenuItem = menu.findItem(R.id.sleepTimer);
		ActivityHelper.updateMuteIcon(sleepTimerMenuItem);
        
		MenuItem equalizerItem = menu.findItem(R.id.equalizer);
		if (equalizerItem != null) {
			// The equalizer entry is optional in the menu, so it is shown only if present and an
			// equalizer is available.
			equalizerItem.setVisible(PlayerHelper.isEqualizerAvailable(this));
		}
		
        return super.onCreateOptionsMenu(menu);
    }

	/**
	 * Runs whenever the menu is invalidated, which updateNavigationState and onResume both
	 * trigger, so item visibility follows the current episode.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		long podcastId = (episode == null) ? -1 : episode.getPodcastId() ;
	
		ActivityHelper.setFavoriteIcon(favoriteMenuItem, episode);
		
		// Sharing the file needs both a download URL and a downloaded file, while sending to an
		// external player needs only the URL.
		boolean validUrl = (episode != null) && (!TextUtils.isEmpty(episode.getDownloadUrl()));
		boolean validFile = validUrl && EpisodeHelper.isEpisodeDownloaded(episode, true);
		
		MenuItem shareFileMenu = menu.findItem(R.id.shareEpisodeFile);
		if (shareFileMenu != null) {
			shareFileMenu.setVisible(validFile);
		}
		
        if (menu.findItem(R.id.shareToExternalPlayer) != null) {
        	menu.findItem(R.id.shareToExternalPlayer).setVisible(validUrl);
        }
        
		if (episode != null) {
			menu.findItem(R.id.homePage).setVisible(!TextUtils.isEmpty(episode.getLink()));
		}
		
		// The shop item gets the media file of the podcast's team when the podcast is known, or
		// null otherwise.
		MediaFile mediaFile = null;
		Podcast podcast = null;
		if (episode != null) {
			podcast = app.getPodcast(podcastId);
			if (podcast != null) {
				mediaFile = app.getMediaFile(podcast.getTeamId());
			}
		}
		ActivityHelper.updateShopMenuItem(this, menu, mediaFile, podcast);
		
		// Podcast entries are hidden when there is no episode (id -1) or the episode belongs to
		// the standalone podcast.
		menu.findItem(R.id.podcastDescription).setVisible((podcastId != -1) && !PodcastHelper.isStandalonePodcast(podcastId));
		menu.findItem(R.id.podcastEpisodes).setVisible((podcastId != -1) && !PodcastHelper.isStandalonePodcast(podcastId));

		return true;
	}
	
	/**
	 * Returns true for every item, including those passed on to the superclass in the default
	 * branch.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
			case R.id.rating:
				// openDialog below maps 7 to the rating dialog for the current episode.
				openDialog(7);
				break;
			case R.id.sleepTimer:
				openDialog(18);
				break;
			case R.id.equalizer:
				PlayerHelper.openEqualizer(this);
				break;
			case R.id.shareEpisodeURL:
				ShareHelper.shareEpisode(this, episode);
				break;
			case R.id.shareEpisodeDescriptionAsText:
				ShareHelper.shareEpisodeContent(this, episode, false);
				break;
			case R.id.shareEpisodeDescriptionAsHTML:
				ShareHelper.shareEpisodeContent(this, episode, true);
				break;
			case R.id.shareEpisodeFile: {
				File f = StorageHelper.getEpisodeFile(podcast, episode);
				if (f != null) {
					ShareHelper.shareFile(this, getString(R.string.share), episode.getTitle(), ShareHelper.buildEpisodeText(episode), f.getAbsolutePath());
				} else {
					ActivityHelper.showToast(this, getString(R.string.episodeMissingFileError));
				}
				break;
			}
			case R.id.shareEpisodePositionAsText: {
				PlayerTask playerService = getPlayerService();
				// The position shared is the player's current one, or 0 when no player task
				// exists.
				ShareHelper.shareEpisodeText(this, episode, playerService != null ? playerService.getCurrentPosition(): 0);
				break;
			}	
			case R.id.shareEpisodePositionAsHTML: {
				PlayerTask playerService = getPlayerService();
				ShareHelper.shareEpisodeHtml(this, episode, playerService != null ?  playerService.getCurrentPosition() : 0);
				break;
			}	
			case R.id.shareToExternalPlayer:
				ShareHelper.releaseEpisode(this, episode);
				break;	
			case R.id.favorite: {
				if (episode != null) {
					// Favorite is toggled by passing the inverse of the current flag to
					// EpisodeHelper.setEpisodesHidden, and the icon is redrawn from the episode
					// afterwards.
					EpisodeHelper.setEpisodesHidden(this, Collections.singletonList(episode), !episode.isFavorite(), true);
					AnalyticsHelper.trackEventNoOp("AbstractPlayerActivity","setFavorite()");
					ActivityHelper.setFavoriteIcon(favoriteMenuItem, episode);
				}
				break;
			}
			case R.id.shop: {
				if (episode != null) {
					FlattrHelper.flattrEpisode(this, episode);
				} else {
					ActivityHelper.showToast(this, getString(R.string.unknownError));
				}
				break;
			}	
			case R.id.homePage: {
				if (episode != null) {
					ActivityHelper.openUrlInBrowser(this, episode.getLink(), false);
				} else {
					ActivityHelper.showToast(this, getString(R.string.unknownError));
				}
				break;
			}
			case R.id.podcastEpisodes: {
				if (episode != null) {	
					Intent episodes = new Intent(this, EpisodeListActivity.class);
					episodes.putExtra("podcastId", episode.getPodcastId());					
					startActivity(episodes);
				} else {
					ActivityHelper.showToast(this, getString(R.string.unknownError));
				}	
				break;
			}
			case R.id.podcastDescription: {
				if (episode != null) {	
					ActivityHelper.openPodcastDescription(this, Collections.singletonList(episode.getPodcastId()), 0);
				}		
				break;
			}
			case R.id.settings: {
				Intent intent2 = new Intent(this, PreferencesActivity.class);
				// The page extra opens the preference screen at its player section.
				intent2.putExtra("page", "pref_player");	
				startActivity(intent2);
				break;
			}
			default:
				super.onOptionsItemSelected(item);
				break;
		}
		
		return result;	
	}
	
	/**
	 * Player task values take priority. If its duration is 0 or less, for example when nothing is
	 * loaded, the episode's stored values are shown instead: with resume 120000 and duration
	 * 3600000 the bar gets max 3600000 and progress 120000, and buffering is treated as 0. Without
	 * a player task, position starts at -1 and duration at 0 before that fallback.
	 */
	protected void updateProgress() {
		int duration = 0;
		int position = -1;
		int buffered = 0;	
		if (getPlayerService() != null) {
		    position = playerTask.getCurrentPosition();
		    buffered = playerTask.getBufferedPosition();
			// in milliseconds
			duration = playerTask.getDuration();
		}
   
		if ((duration <= 0) && (episode != null)) {
			position = (int) episode.getPositionToResume();	
			duration = (int) episode.getDuration();
			buffered = 0;
		}
		
		seekBar.setMax(duration);
		// Secondary progress is written only when positive, so an earlier buffered mark is left in
		// place otherwise.
		if (buffered > 0) {
			seekBar.setSecondaryProgress(buffered);
		}

		updateProgressViews(position, duration);	
	}

	/**
	 * Values are in milliseconds: position 65000 is passed to formatDuration as 65 seconds, and
	 * the right label is built by formatTimeLabel from both values with a "- " prefix.
	 */
	protected void updateProgressViews(int position, int duration) {		
		seekBar.setProgress(position);
	    progressText.setText(MiscUtils.formatDuration(position / 1000, true));
	    durationText.setText(EpisodeHelper.formatTimeLabel("- ", position, duration));
	}

	protected Handler progressHandler = null;
	/**
	 * Tick period while playing or buffering; slowProgressInterval is used while paused to pace
	 * the blink.
	 */
	protected final int progressInterval = 990;

    protected final int slowProgressInterval = 700;
    protected final Runnable progressUpdater = new ProgressUpdater(this);
	
    /**
     * One refresh happens at once, but the repeating chain starts only when no handler exists, so
     * repeated calls from onResume and updatePlayerBar never run two chains. A failing refresh
     * hides the time row.
     */
    protected void startProgressUpdates () {
    	try {
			updateProgress();
			if (progressHandler == null) {
				progressHandler = new Handler();
				progressHandler.postDelayed(progressUpdater, progressInterval);
			}
		} catch (Exception e) {
	    	timeControlLayout.setVisibility(View.INVISIBLE);
	    }
    }

    /**
     * One tick of the progress loop. It is gated by shouldUpdateProgress, the inherited paused
     * flag, an episode and a player task, and it reposts while there is buffered progress,
     * playback or a pause. Otherwise it stops, which clears the handler so the next
     * startProgressUpdates can begin a new chain.
     */
    void updateProgressTick() {
    	try {
    		boolean continueUpdate = false;
    		long tickDuration = progressInterval;
    		if (shouldUpdateProgress() && !paused && (episode != null) && getPlayerService() != null) {
    		    int buffered = playerTask.getBufferedPosition();
    		    if (buffered > 0)   {
    		    	seekBar.setSecondaryProgress(buffered);  	
    		    	continueUpdate = true;
    		    } 
    			
    		    if (getPlayerService().isPlaying()) {
    		    	continueUpdate = true;
    	    		updateProgressViews(playerTask.getCurrentPosition(), playerTask.getDuration());
    	    		progressText.setVisibility(View.VISIBLE);
    			} else if (getPlayerService().isPaused()) {
    				// Blink the progress text
    				progressText.setVisibility(progressText.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
    				continueUpdate = true;
    				tickDuration = slowProgressInterval;
    			}
    		}  

    		if (continueUpdate) {
    			progressHandler.postDelayed(progressUpdater, tickDuration);
    		} else {
    			stopProgressUpdates();
    		}
    	} catch (Throwable t) {
    		h.a(t);
    		stopProgressUpdates();
    	}
	}
    
    /**
     * Clearing the handler reference is what allows startProgressUpdates to begin a fresh chain
     * later.
     */
    protected void stopProgressUpdates () {
    	if (progressHandler != null) {
    		progressHandler.removeCallbacks(progressUpdater);
    		progressHandler = null;   		
    	}
    }

    /**
     * Previous and next follow the playlist, and the options menu is invalidated on API 11 and
     * later, where invalidateOptionsMenu exists.
     */
    @SuppressLint("NewApi")
	private void updateNavigationState() {
		PlaylistManager playlistManager = PlaylistManager.getInstance();
		previousTrackButton.setEnabled(playlistManager.hasPrevious());
        nextTrackButton.setEnabled(playlistManager.hasNext()); 
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        	invalidateOptionsMenu();
        }  
    }
	 
	/**
	 * Callers pass true for an idle player. Then rewind and fast forward are off, and the time row
	 * shows with a locked seek bar only if the episode lasts more than 1000 ms: 1500 shows it, 800
	 * hides it. When not idle, both skip buttons and the seek bar are on and the row is shown. The
	 * progress text becomes visible in every case, ending any paused blink.
	 */
	public void setControlsEnabled(boolean enabled) {
		boolean seekBarEnabled = true;
		boolean showTimeControls;
		if (enabled) {					
			rewindButton.setEnabled(false);
			fastForwardButton.setEnabled(false);
		} else {
			rewindButton.setEnabled(true);
			fastForwardButton.setEnabled(true);
		}
		
		progressText.setVisibility(View.VISIBLE);
		if (enabled) {
			if ((episode != null) && (episode.getDuration() > 1000)) {
				showTimeControls = true;	
				seekBarEnabled = false;
			} else {
				showTimeControls = false;
			}
		} else {
			showTimeControls = true;
		}
		timeControlLayout.setVisibility(showTimeControls ? View.VISIBLE : View.INVISIBLE);
		seekBar.setEnabled(seekBarEnabled);
	
		updateNavigationState();
	}
 
	/**
	 * An episodeId of -1 resets the controls to idle with the play icon. Any other id reloads
	 * episode, podcast, cast info and screen info when it differs from the shown episode, then
	 * sets the controls from the state.
	 */
	@Override
	public void updatePlayerBar(long episodeId, PlayerState state) {
		// Computed before playerState is overwritten, because afterwards the comparison would
		// always be equal.
		boolean stateChanged = (playerState != state);
		playerState = state;

		if (episodeId == -1) {
			setControlsEnabled(true);
			BitmapHelper.setImageResourceSafely(playButton, R.drawable.play_button_hd);
		} else { 
			// episode has changed
			if ((episode == null) || (episode.getKey() != episodeId)) {
				episode = EpisodeHelper.getEpisode(episodeId);
				if (episode != null) {
					podcast = app.getPodcast(episode.getPodcastId());
					initCastSession();
					updateInfo(true);	
				}
			} 
			
			boolean stateIdle = PlayerHelper.isIdleState(state);
			setControlsEnabled(stateIdle);	
			
			// A non-idle player starts the repeating loop; an idle one gets a single refresh whose
			// exceptions are ignored.
			if (!stateIdle) {
				startProgressUpdates();
			} else {
			    try {
			    	updateProgress();
			    } catch (Exception e) {
			    }
			}
			
			if (stateChanged){
				ActivityHelper.setPlayPauseIconHd(playButton, playerState);
			}
		}
	}
	
	/**
	 * A long press on play stops the episode and consumes the event. Rewind and fast forward set a
	 * direction flag and post seekRunnable but return false, leaving the event unconsumed. Next
	 * and previous act only when the preference is on: they confirm deletion of a downloaded
	 * episode or dequeue/mark-read otherwise, vibrate for 750 ms and consume. The two calls differ
	 * only in their third argument, false for next and true for previous.
	 */
	@Override
	public boolean onLongClick(View view) {
		boolean consumed = false;
		switch (view.getId()) {
			case R.id.playButton:
				if (episode != null) {
					PlayerHelper.stopEpisode(this, episode.getKey(), true);
				}
				consumed = true;
				break;
			case R.id.rewind: 
				seekingBackward = true;
				seekHandler.post(seekRunnable);
				break;
			case R.id.fastForward:
				seekingForward = true;
				seekHandler.post(seekRunnable);
				break;
			case R.id.nextTrack:
				if (AppPreferences.isDeleteOnPlayerControlLongPress()) {
					if (EpisodeHelper.isEpisodeDownloaded(episode, true)) {
						ActivityHelper.confirmEpisodeDeletion(this, episode, false, true);
					} else {
						ActivityHelper.confirmDequeueMarkRead(this, episode, false, true);
					}
					ActivityHelper.vibrate(this, 750L);
					consumed = true;
				}
				break;		
			case R.id.previousTrack:
				if (AppPreferences.isDeleteOnPlayerControlLongPress()) {
					if (EpisodeHelper.isEpisodeDownloaded(episode, true)) {
						ActivityHelper.confirmEpisodeDeletion(this, episode, true, true);
					} else {
						ActivityHelper.confirmDequeueMarkRead(this, episode, true, true);
					}
					ActivityHelper.vibrate(this, 750L);
					consumed = true;
				}
				break;		
			default:
				break;
		}
		
		return consumed;	
	}

	/**
	 * Dispatches taps by view id; the loop and shuffle cases also accept the landscape button ids.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.playButton:
				if (episode != null) {
					// Local playback redraws the icon from the last known state, then asks
					// PlayerHelper to play the episode.
					if (playbackLocation == PlaybackLocation.LOCAL) { 
						ActivityHelper.setPlayPauseIconHd(playButton, playerState);
						PlayerHelper.playAtPosition(this, episode.getKey(), true);
					} else {
						// On a cast target, PAUSED rebuilds the media info, checks connectivity,
						// opens the cast controller at the resume position and closes this screen.
						// PLAYING and IDLE only change the local castPlaybackState.
						if (castPlaybackState == CastPlaybackState.PAUSED) {
							try {
								initCastSession();
						        castManager.checkConnectivity();
								startCastController((int) episode.getPositionToResume(), true);
								finish();
							} catch (Exception e) {
								h.a(e);
							}
						} else if (castPlaybackState == CastPlaybackState.PLAYING) {
							castPlaybackState = CastPlaybackState.PAUSED;
						} else if (castPlaybackState == CastPlaybackState.IDLE) {
							castPlaybackState = CastPlaybackState.PLAYING;
						}
					}
				}
				break;
			case R.id.rewind: 
				seekBackward();
				break;
			case R.id.fastForward:
				seekForward();
				break;
			case R.id.loopButton:
			case R.id.loopButtonLandscape:
				// Each tap advances the mode NONE to ALL, ALL to ONE and ONE to NONE, then redraws
				// the button, the navigation state and the widget settings.
				RepeatMode loop = AppPreferences.getPlayerLoopMode(); 
				switch(loop) {
					case ALL:
						AppPreferences.setPlayerLoopMode(RepeatMode.ONE);
						break;
					case NONE:
						AppPreferences.setPlayerLoopMode(RepeatMode.ALL);
						break;
					case ONE:
						AppPreferences.setPlayerLoopMode(RepeatMode.NONE);
						break;
					default:
						break;
					
				}
				
				updateLoopButton();
				updateNavigationState();
				EventBroadcaster.updateWidgetSettings(this);
				break;
			case R.id.shuffleButton:
			case R.id.shuffleButtonLandscape:
				// The preference is read, inverted and stored, and the toast reports the new
				// value.
				boolean shuffle = !AppPreferences.isPlaybackShuffle();
				ActivityHelper.showToast(this, shuffle ? getString(R.string.shuffleModeEnabled) : getString(R.string.shuffleModeDisabled));
				AppPreferences.setPlaybackShuffle(shuffle);
				updateShuffleButton();
				break;	
			case R.id.nextTrack:
				PlayerHelper.nextEpisode(this);
				break;
			case R.id.previousTrack:
				PlayerHelper.previousEpisode(this);		
				break;
			case R.id.thumbnail:
				if (episode != null) {
					Intent intent = ActivityHelper.createEpisodeIntent(this, episode.getKey());
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;
			default:
				break; 			
		}
	}

	/**
	 * Progress is refreshed right after the skip so the views show the jump without waiting for
	 * the next tick.
	 */
	void seekForward() {
		PlayerHelper.skipForward(this, false);
		updateProgress();
	}

	void seekBackward() {
		PlayerHelper.skipBackward(this, false);
		updateProgress();
	}
	
	protected void updateShuffleButton() {
		if (AppPreferences.isPlaybackShuffle()) {
			shuffleButton.setColorFilter(getResources().getColor(R.color.green_light), PorterDuff.Mode.MULTIPLY);
		} else {
			shuffleButton.setColorFilter(null);
		}
	}
	
	/**
	 * ONE uses its own icon, while ALL and NONE share the repeat icon and are told apart only by
	 * the green tint.
	 */
	protected void updateLoopButton() {
		RepeatMode loop = AppPreferences.getPlayerLoopMode(); 			
		switch (loop) {	
			case NONE:
				BitmapHelper.setImageResourceSafely(loopButton, R.drawable.ic_action_playback_repeat);
				loopButton.setColorFilter(null);
				break;
			case ALL:
				BitmapHelper.setImageResourceSafely(loopButton, R.drawable.ic_action_playback_repeat);
				loopButton.setColorFilter(getResources().getColor(R.color.green_light), PorterDuff.Mode.MULTIPLY);
				break;
			case ONE:
				BitmapHelper.setImageResourceSafely(loopButton, R.drawable.ic_action_playback_repeat_1);
				loopButton.setColorFilter(getResources().getColor(R.color.green_light), PorterDuff.Mode.MULTIPLY);
				break;
			default:
				break;
		
		}
	}

	/**
	 * Cast work runs before super.onResume: a missing manager is fetched again, and if
	 * openCastController returns true the activity finishes, though the rest of the method still
	 * runs. Each resume registers the consumer and increments the UI counter; onPause undoes both,
	 * so the two must stay paired. After super, the menu, orientation-based visibility, mute icon
	 * and progress loop are refreshed.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onResume() {
		Log.d(TAG,  "onResume() was called");
		// Chromecast init
		if (castEnabled) {
			if (castManager == null) {
				castManager = PodcastAddictApplication.getCastManager(this);
			}
			if (castManager != null) {
				if (CastHelper.openCastController(this, castManager)) {
					finish();
				}  
				castManager.addVideoCastConsumer(castConsumer);
				castManager.incrementUiCounter();
			}
		}
	
	    super.onResume();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        	invalidateOptionsMenu();
        }
		updateControlVisibility();
		ActivityHelper.updateMuteIcon(sleepTimerMenuItem);
		startProgressUpdates();
	}
	
	/**
	 * Mirrors the registration done in onResume, under the same enabled and non-null checks.
	 */
	@Override
	protected void onPause() {
		// Chromecast session cleaning
		if (castEnabled && castManager != null) {
			castManager.removeVideoCastConsumer(castConsumer);
			castManager.decrementUiCounter();
		}
		super.onPause();
	}
	
	/**
	 * Stops any pending progress tick in the same way as stopProgressUpdates, so no tick is left
	 * queued for a destroyed activity.
	 */
	@Override
	public void onDestroy() {
		if (castManager != null) {
			castManager.clearContext(this);
			castConsumer = null;
		}
		
		if (progressHandler != null) {
			progressHandler.removeCallbacks(progressUpdater);
			progressHandler = null;
		}
		
		super.onDestroy();
	}

	@Override
	public void refreshData() {	
	}

	@Override
	public void onUpdate() {
	}

	/**
	 * Caches app.getPlayerTask() on first success. A null result is not cached, so the next call
	 * asks again, and once a task is found it is kept for the life of the activity.
	 */
	PlayerTask getPlayerService() {
		if (playerTask == null) {
			playerTask = app.getPlayerTask();
		}
		return playerTask;
	}
  
	@Override
	public boolean isPlayerShown() {
		return false;
	}

    /**
     * Only id 7 is handled here, opening the rating dialog when an episode exists; every other id
     * goes to the superclass.
     */
    @Override
	public void openDialog(int id) {	
    	switch (id) {		
    		case 7: 		
    			if (episode != null) {
    				ActivityHelper.showDialogFragment(this, RatingDialogFragment.newInstance(episode.getKey()));
    			}
    			break;
    		default:
    			super.openDialog(id);
    			break;
    	}
	}

	/**
	 * The timer-done toast appears only when isOff is false, while the sleep timer icon is set
	 * with false in both cases.
	 */
	@Override
	protected void onServiceStateChanged(boolean isOff) {
		if (!isOff) {
			ActivityHelper.showToast(this, getString(R.string.timerDone));
		}
		ActivityHelper.setMuteIcon(sleepTimerMenuItem, false);
	}

	@Override
	protected void hideDialogs(int id) {	
	}

	/**
	 * The sleep timer icon is set with true once the player reports ready.
	 */
	@Override
	protected void onPlayerReady() {
		ActivityHelper.setMuteIcon(sleepTimerMenuItem, true);	
	}

	@Override
	protected void updateUi() {
	}

	@Override
	protected void updateAll(long episodeId) {	
	}

	@Override
	protected void refreshViews() {	
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////////
	// //
	// Seeking
	// //
	// //////////////////////////////////////////////////////////////////////////////////////////////////////

    int seekPosition = 0;
	/**
	 * These fields are package-private and, together with this activity, are passed to
	 * SeekRunnable and SeekTouchListener, which share them with onLongClick.
	 */
	private final int seekIntervalMs = 100;
	final Handler seekHandler = new Handler();
   	final SeekRunnable seekRunnable = new SeekRunnable(this);
	boolean seekingForward = false;
	boolean seekingBackward = false;
	private final View.OnTouchListener touchListener = new SeekTouchListener(this);		
	
	/**
	 * Only user drags act: each change stores seekPosition and seeks at once, so one drag issues
	 * many seekTo calls. Programmatic setProgress from updateProgressViews arrives with fromUser
	 * false and is ignored, so refreshing the views cannot trigger a seek.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	    if (fromUser) {	
	    	seekPosition = progress;
	    	if (getPlayerService() != null) {
		    	updateProgressViews(progress, playerTask.getDuration());
		    	playerTask.seekTo(progress);
	    	}
	    }
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * Acts only away from local playback: it marks the cast state BUFFERING and asks the cast
	 * manager to play from the episode's stored resume position.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if (playbackLocation != PlaybackLocation.LOCAL) {
			if ((episode != null) && (castManager != null)) {
				castPlaybackState = CastPlaybackState.BUFFERING;
				updateCastState(castPlaybackState);
				try {
					castManager.play ((int)episode.getPositionToResume());
				} catch (Exception e) {
					h.a(e);
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The slide-down animation is used only when the screen was opened from the player bar.
		if (fromPlayerBar) {
			overridePendingTransition (R.anim.slide_down_enter, R.anim.slide_down_exit);
		}
	}
	
	/**
	 * Subclass contract: refresh the episode info (forced when the episode may have changed), name
	 * the layout, and say whether the progress loop may continue.
	 */
	protected abstract void updateInfo(boolean forceUpdate);
	protected abstract int getLayoutId();
	protected abstract boolean shouldUpdateProgress();
	
	/**
	 * Compares the current resource configuration, so the answer follows the latest orientation
	 * change.
	 */
	protected boolean isLandscape() {
		return (getOrientation() == Configuration.ORIENTATION_LANDSCAPE);
	}
	
	protected int getOrientation() {
		return getResources().getConfiguration().orientation;
	}

}
