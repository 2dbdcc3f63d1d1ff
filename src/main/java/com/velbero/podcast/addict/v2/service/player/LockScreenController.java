/*
 * Publishes playback state and episode metadata to the lock screen through one of two backends: a
 * MediaSessionCompat when FeatureFlags is enabled, otherwise a RemoteControlClient. The
 * constructor picks the backend once, and only when the lock screen widget preference is on;
 * otherwise both stay null and every state or metadata setter returns false. Callers activate with
 * an episode to register and push metadata, report state changes through the set methods, and
 * deactivate to release the backend. activate, deactivate and the state and metadata setters are
 * synchronized, because the position listeners call in from outside the player.
 */
package com.velbero.podcast.addict.v2.service.player;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.os.Build;
import android.support.v4.media.session.MediaSessionCompat;

import com.velbero.podcast.addict.v2.PodcastAddictApplication;
import com.velbero.podcast.addict.v2.helpers.AppPreferences;
import com.velbero.podcast.addict.v2.helpers.EpisodeHelper;
import com.velbero.podcast.addict.v2.helpers.FeatureFlags;
import com.velbero.podcast.addict.v2.helpers.PodcastHelper;
import com.velbero.podcast.addict.v2.model.Episode;
import com.velbero.podcast.addict.v2.model.Podcast;
import com.velbero.podcast.addict.v2.f.bitmap.ImageType;

/**
 * Manages the player's lock screen controls.
 * 
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class LockScreenController {

	private final Context context;
	/**
	 * Passed to PlaybackStateCompat.Builder.setActions as the session's action bitmask.
	 */
	private long positionUpdateInterval = 1662;
	/**
	 * The base transport flags; registerPositionListeners ORs in the position update flag before
	 * the constructor copies this value.
	 */
	private int transportFlags = RemoteControlClient.FLAG_KEY_MEDIA_PLAY | RemoteControlClient.FLAG_KEY_MEDIA_PAUSE | RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE
			| RemoteControlClient.FLAG_KEY_MEDIA_STOP;
	/**
	 * Position listeners and the three-argument RemoteControlClient.setPlaybackState need KitKat
	 * or newer.
	 */
	private final boolean hasPositionSupport = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	/**
	 * Read once when the object is built, so changing the flag later does not switch the backend
	 * of an existing controller.
	 */
	private final boolean useMediaSession = FeatureFlags.isEnabled();
	private final android.support.v4.media.session.MediaSessionCompat.Callback sessionCallback = new SessionCallback(this);
	private final AudioManager audioManager;
	/**
	 * At most one of remoteClient and mediaSession is non-null, and that choice decides the branch
	 * taken by every method below.
	 */
	private RemoteControlClient remoteClient;
	private MediaSessionCompat mediaSession;
	/**
	 * Reused by every state change, so the actions set in the constructor carry over into each
	 * built state.
	 */
	private android.support.v4.media.session.PlaybackStateCompat.Builder playbackState;

	/**
	 * @param context
	 * @param audioManager
	 * @param stockMusicPlayerIntentComponent
	 */
	public LockScreenController(Context context, AudioManager audioManager, ComponentName stockMusicPlayerIntentComponent) {
		this.context = context;
		// Both the SDK level and the widget preference must pass; otherwise the else branch leaves
		// the controller without a backend.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && AppPreferences.isLockScreenWidgetEnabled()) {

			this.audioManager = audioManager;
			Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
			mediaButtonIntent.setComponent(stockMusicPlayerIntentComponent);
			// Only the RemoteControlClient branch uses this pending intent.
			PendingIntent mediaPendingIntent = PendingIntent.getBroadcast(context, 0, mediaButtonIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			if (useMediaSession) {
				mediaSession = new MediaSessionCompat(context, "LockScreenWidgetHandler");
				mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
				mediaSession.setPlaybackToLocal(AudioManager.STREAM_MUSIC);
				playbackState = new android.support.v4.media.session.PlaybackStateCompat.Builder();
				// The actions are set before the first state is built, so the session's initial
				// state already carries them.
				playbackState.setActions(positionUpdateInterval);
				mediaSession.setPlaybackState(playbackState.build());
				mediaSession.setCallback(sessionCallback);
				mediaSession.setActive(true);
			} else {
				remoteClient = new RemoteControlClient(mediaPendingIntent);
				// Must run before flags is copied below, because registerPositionListeners adds
				// the position update flag to transportFlags.
				if (hasPositionSupport) {
					// Add position controls
					registerPositionListeners();
				}
				int flags = transportFlags;
				if (AppPreferences.isPrevNextControlsEnabled()) {
					// Next and previous are added only to this local copy, so transportFlags
					// itself keeps just the base flags plus any position flag.
					flags = flags | RemoteControlClient.FLAG_KEY_MEDIA_NEXT | RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS;
				}
				remoteClient.setTransportControlFlags(flags);
			}
		} else {
			// Without a backend, activate and every setter return false.
			remoteClient = null;
			mediaSession = null;
			this.audioManager = null;
		}
	}

	/**
	 * Precondition: remoteClient must be non-null, as it is when the constructor calls this. Both
	 * listeners forward to the player task.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public void registerPositionListeners() {
		this.transportFlags = this.transportFlags | RemoteControlClient.FLAG_KEY_MEDIA_POSITION_UPDATE;
		remoteClient.setOnGetPlaybackPositionListener(new PlaybackPositionListener(this));
		remoteClient.setPlaybackPositionUpdateListener(new PlaybackPositionUpdateListener(this));
	}

	/**
	 * A RemoteControlClient has to be registered with the AudioManager on each activation, while a
	 * media session is already active from the constructor. Returns false only when neither
	 * backend exists, and pushes metadata only on success.
	 */
	public synchronized boolean activate(Episode episode) {
		boolean ok = true;
		if (remoteClient != null) {
			audioManager.registerRemoteControlClient(remoteClient);
		} else if (mediaSession == null) {
			ok = false;
		}

		if (ok) {
			updateMetadata(episode);
		}

		return ok;
	}

	/**
	 * Nulls the released backend, so any later activate or setter call returns false. Exceptions
	 * are caught and passed to com.a.a.h.a, so this method does not throw.
	 */
	public synchronized void deactivate() {
		try {
			// Try to unbind lock screen widget
			if (remoteClient != null) {
				audioManager.unregisterRemoteControlClient(remoteClient);
				remoteClient = null;
			} else {
				if (mediaSession != null) {
					mediaSession.setActive(false);
					mediaSession.release();
					mediaSession = null;
				}
			}
		} catch (Exception e) {
			com.a.a.h.a(new Exception(e));
		}
	}

	/**
	 * @param playing
	 * @param currentPosition
	 * @param speed
	 * @return
	 */
	@TargetApi(18)
	public synchronized boolean setPlaybackState(boolean playing, long currentPosition, float speed) {
		// The RemoteControlClient branch is taken only with position support. Example: with a
		// RemoteControlClient on a device older than KitKat and no media session, the else branch
		// finds mediaSession null and returns false.
		boolean ok = true;
		if (remoteClient != null && hasPositionSupport) {
			remoteClient.setPlaybackState(playing ? RemoteControlClient.PLAYSTATE_PLAYING : RemoteControlClient.PLAYSTATE_PAUSED, currentPosition, speed);
		} else {
			if (mediaSession != null) {
				playbackState.setState(playing ? android.support.v4.media.session.PlaybackStateCompat.STATE_PLAYING : android.support.v4.media.session.PlaybackStateCompat.STATE_PAUSED, currentPosition, speed);
				mediaSession.setPlaybackState(playbackState.build());
			} else {
				ok = false;
			}
		}
		return ok;
	}

	/**
	 * @param currentPosition
	 * @param speed
	 * @return
	 */
	@SuppressLint("NewApi")
	public synchronized boolean setPlaying(long currentPosition, float speed) {
		// On devices older than KitKat, a RemoteControlClient gets the one-argument form, so the
		// position and speed are dropped.
		boolean ok = true;
		if (remoteClient != null) {
			if (hasPositionSupport) {
				remoteClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING, currentPosition, speed);
			} else {
				remoteClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
			}
		} else {
			if (mediaSession != null) {
				playbackState.setState(android.support.v4.media.session.PlaybackStateCompat.STATE_PLAYING, currentPosition, speed);
				mediaSession.setPlaybackState(playbackState.build());
			} else {
				ok = false;
			}
		}

		return ok;
	}

	/**
	 * @param currentPosition
	 * @param speed
	 * @return
	 */
	@SuppressLint("NewApi")
	public synchronized boolean setPaused(long currentPosition, float speed) {
		boolean ok = true;
		if (remoteClient != null) {
			if (hasPositionSupport) {
				remoteClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED, currentPosition, speed);
			} else {
				remoteClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
			}
		} else {
			if (mediaSession != null) {
				playbackState.setState(android.support.v4.media.session.PlaybackStateCompat.STATE_PAUSED, currentPosition, speed);
				mediaSession.setPlaybackState(playbackState.build());
			} else {
				ok = false;
			}
		}

		return ok;
	}

	/**
	 * @param currentPosition
	 * @param speed
	 * @return
	 */
	public synchronized boolean setStopped(long currentPosition, float speed) {
		// A RemoteControlClient gets only the state, whatever the SDK level; position and speed
		// reach only the media session.
		boolean ok = true;
		if (remoteClient != null) {
			remoteClient.setPlaybackState(RemoteControlClient.PLAYSTATE_STOPPED);
		} else {
			if (mediaSession != null) {
				playbackState.setState(android.support.v4.media.session.PlaybackStateCompat.STATE_STOPPED, currentPosition, speed);
				mediaSession.setPlaybackState(playbackState.build());
			} else {
				ok = false;
			}
		}

		return ok;
	}

	/**
	 * @param currentPosition
	 * @param speed
	 * @return
	 */
	public synchronized boolean setBuffering(long currentPosition, float speed) {
		// As with setStopped, only the media session receives position and speed.
		boolean ok = true;
		if (remoteClient != null) {
			remoteClient.setPlaybackState(RemoteControlClient.PLAYSTATE_BUFFERING);
		} else {
			if (mediaSession != null) {
				playbackState.setState(android.support.v4.media.session.PlaybackStateCompat.STATE_BUFFERING, currentPosition, speed);
				mediaSession.setPlaybackState(playbackState.build());
			} else {
				ok = false;
			}
		}
		return ok;
	}

	/**
	 * 
	 * @param episode
	 * @return
	 */
	public synchronized boolean updateMetadata(Episode episode) {

		// A null episode returns true without touching either backend. The album is the podcast
		// title, or an empty string when the podcast is not found. Artwork failures are reported
		// without blocking the text metadata. Returns false only when neither backend exists.
		boolean ok = true;
		if (episode != null) {

			String albumName = "";
			// load episode's Podcast
			Podcast podcast = PodcastAddictApplication.getInstance().getPodcast(episode.getPodcastId());
			if (podcast != null) {
				albumName = PodcastHelper.getPodcastTitle(podcast, episode);
			}

			// Support for Android 4.0 and its API
			if (remoteClient != null) {

				// editMetadata(true) starts from empty metadata, so artwork from an earlier
				// episode is cleared when the artwork preference is off.
				RemoteControlClient.MetadataEditor editor = remoteClient.editMetadata(true).putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, albumName)
						.putString(MediaMetadataRetriever.METADATA_KEY_TITLE, episode.getTitle()).putLong(MediaMetadataRetriever.METADATA_KEY_DURATION, episode.getDuration());

				if (editor != null) {
					if (AppPreferences.isLockScreenWidgetArtworkEnabled()) {
						Bitmap bitmap = null;
						try {
							bitmap = EpisodeHelper.getEpisodeThumbnail(episode, podcast, ImageType.LOCKSCREEN_WIDGET);
							editor.putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, bitmap);

						} catch (Exception e) {
							com.a.a.h.a(e);
						}
					}

					try {
						// The edits take effect only when apply runs.
						editor.apply();
					} catch (Exception e) {
						com.a.a.h.a(e);
					}
				}
			} else {
				if (mediaSession != null) {
					android.support.v4.media.MediaMetadataCompat.Builder builder = new android.support.v4.media.MediaMetadataCompat.Builder();
					// These literal keys are the values of MediaMetadataCompat's
					// METADATA_KEY_TITLE, ALBUM, DURATION and ALBUM_ART constants.
					builder.putString("android.media.metadata.TITLE", episode.getTitle());
					builder.putString("android.media.metadata.ALBUM", albumName);
					builder.putLong("android.media.metadata.DURATION", episode.getDuration());
					if (AppPreferences.isLockScreenWidgetArtworkEnabled()) {
						Bitmap bitmap = null;
						try {
							bitmap = EpisodeHelper.getEpisodeThumbnail(episode, podcast, ImageType.LOCKSCREEN_WIDGET);
							builder.putBitmap("android.media.metadata.ALBUM_ART", bitmap);
						} catch (Exception e) {
							com.a.a.h.a(e);
						}
					}
					try {
						mediaSession.setMetadata(builder.build());
					} catch (Exception e) {
						com.a.a.h.a(e);
					}
				} else {
					ok = false;
				}
			}
		}

		return ok;
	}

}
