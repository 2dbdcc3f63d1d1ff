/*
 * Abstract AsyncTask base for background jobs that show an ongoing progress notification while
 * they run and a summary notification when they finish. The constructor creates one builder for
 * the ongoing notification and lets the subclass set icon resources through configureIcons.
 * Subclasses call startOngoingNotification, then updateNotificationWithIds as often as needed on
 * that reused builder, and finally cancelNotification and showEpisodesNotification, which builds
 * on a fresh builder. loadEpisodeData can set the summary title and large icon beforehand; the
 * remaining abstract hooks supply the ticker, the intents and whether the summary is posted.
 */
package com.velbero.podcast.addict.v2.service.player;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.text.TextUtils;

import com.velbero.podcast.addict.v2.PodcastAddictApplication;
import com.velbero.podcast.addict.v2.helpers.AppPreferences;
import com.velbero.podcast.addict.v2.helpers.ArtworkLoader;
import com.velbero.podcast.addict.v2.helpers.EpisodeHelper;
import com.velbero.podcast.addict.v2.helpers.PodcastHelper;
import com.velbero.podcast.addict.v2.model.Episode;
import com.velbero.podcast.addict.v2.model.Podcast;
import com.velbero.podcast.addict.v2.util.MiscUtils;
import com.velbero.podcast.addict.v2.util.NotificationPriorityHelper;
import com.velbero.podcast.addict.v2.util.TextHelper;
import com.velbero.podcast.addict.v2.f.bitmap.BitmapHelper;
import com.velbero.podcast.addict.v2.f.bitmap.ImageType;

import java.util.ArrayList;
import java.util.List;

/**
 * Background task that builds and posts notifications
 * 
 */
public abstract class NotificationTask extends AsyncTask<Object, Object, Object> {

	protected final Service service;

	private final NotificationManager notificationManager;

	/**
	 * Reused for the ongoing notification, so whatever is set on it, such as progress, persists
	 * into later updates unless overwritten.
	 */
	private final NotificationCompat.Builder builder;
	private PendingIntent contentIntent;

	/**
	 * Title of the summary notification; loadEpisodeData may replace it with a podcast title.
	 */
	private String defaultTitle = "Podcast Addict";

	/**
	 * The resource ids stay -1 until configureIcons sets them.
	 */
	protected int smallIconRes = -1;
	protected int largeIconRes = -1;
	/**
	 * Cached summary icon: loadEpisodeData may preload it, otherwise getLargeIcon decodes
	 * largeIconRes.
	 */
	protected Bitmap largeIcon = null;
	protected int iconRes = -1;

	/**
	 * Constructor method for this object
	 * 
	 * @param service
	 */
	public NotificationTask(final Service service) {
		this.service = service;
		builder = new NotificationCompat.Builder(service);
		notificationManager = (NotificationManager) service.getSystemService(Service.NOTIFICATION_SERVICE);
		// Runs before the subclass constructor body, so an override must only set the icon fields
		// and must not read subclass fields, which still hold their default values.
		configureIcons();
	}

	abstract protected void configureIcons();

	/**
	 * Prepare the ongoing notification.
	 * 
	 * @param notificationId
	 */
	protected void startOngoingNotification(int notificationId) {
		// Sets the properties that stay the same across progress updates: ongoing, alert only
		// once, the visibility from preferences and the priority.
		builder.setTicker(getTicker()).setSmallIcon(smallIconRes).setWhen(System.currentTimeMillis()).setOngoing(true).setVisibility(AppPreferences.getUnitValue())
				.setOnlyAlertOnce(true);
		NotificationPriorityHelper.setNotificationPriority(builder,   AppPreferences.getAppNotificationPriority());

		Intent notificationIntent = createIntent();
		// Using the notification id as the request code keeps a separate pending intent per
		// notification id, and FLAG_UPDATE_CURRENT replaces the extras of an existing one.
		PendingIntent contentIntent = PendingIntent.getActivity(service, notificationId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(contentIntent);
	}

	/**
	 * Update service status
	 * 
	 * @param notificationId
	 * @param title
	 * @param description
	 * @param when
	 * @param progress
	 * @param maxProgress
	 * @param showProgress
	 */
	private void updateNotification(final int notificationId, String title, String description, long when, int progress, int maxProgress, boolean showProgress,
			boolean indeterminate) {
		// setOngoing follows showProgress, so an update with showProgress false makes the
		// notification dismissible.
		builder.setContentTitle(title);
		builder.setContentText(description);
		builder.setTicker(getTicker());
		builder.setWhen(when);
		builder.setOngoing(showProgress);
		NotificationPriorityHelper.setNotificationPriority(builder,  AppPreferences.getAppNotificationPriority());
		// The bar is set only when both values are given; passing -1 for either leaves the
		// builder's earlier progress setting as it was.
		if (progress != -1 && maxProgress != -1) {
			builder.setProgress(maxProgress, progress, indeterminate);
		}

		try {
			// A failure to post is caught and passed to com.a.a.h.a, so a progress update never
			// throws to the caller.
			notificationManager.notify(notificationId, builder.build());
		} catch (Exception e) {
			com.a.a.h.a(e);
		}
	}

	/**
	 * Update the player service notifier status
	 * 
	 * @param title
	 * @param description
	 * @param when
	 * @param progress
	 * @param maxProgress
	 * @param showProgress
	 */
	protected void updateNotificationWithIds(int notificationId, long idForLogo, String title, String description, long when, int progress, int maxProgress,
			boolean showProgress, boolean indeterminate) {
		// Entry point for subclasses; the arguments are passed on unchanged.
		updateNotification(notificationId, title, description, when, progress, maxProgress, showProgress, indeterminate);
	}

	/**
	 * Decodes again when the cached bitmap has been recycled, so a recycled bitmap is never handed
	 * to the builder.
	 */
	private Bitmap getLargeIcon() {
		if (largeIcon == null || largeIcon.isRecycled()) {
			largeIcon = BitmapFactory.decodeResource(service.getResources(), largeIconRes);
		}
		return largeIcon;
	}

	/**
	 * Uses a new builder so the ongoing flag and progress bar of the shared builder do not carry
	 * into the summary. The podcast name, or the app name, is the title, and the caller's text is
	 * the body and ticker.
	 */
	protected void showEpisodesNotification(int notificationId, String notifTitle, long numberReceived, List<Episode> episodes) {

		Intent contentIntent = createContentIntent();
		this.contentIntent = PendingIntent.getActivity(service, notificationId, contentIntent, 0);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(service);

		mBuilder.setContentTitle(defaultTitle);
		mBuilder.setContentText(TextHelper.nullToEmpty(notifTitle));
		mBuilder.setTicker(TextHelper.nullToEmpty(notifTitle));
		Bitmap logo = getLargeIcon();
		if (logo != null) {
			mBuilder.setLargeIcon(logo);
		}
		mBuilder.setSmallIcon(iconRes);
		mBuilder.setWhen(System.currentTimeMillis());
		mBuilder.setAutoCancel(true);

		// The count is cast to int, so values above Integer.MAX_VALUE wrap around.
		mBuilder.setNumber((int) numberReceived);
		mBuilder.setContentInfo(numberReceived + "");

		mBuilder.setVisibility(AppPreferences.getUnitValue());
		NotificationPriorityHelper.setNotificationPriority(mBuilder, AppPreferences.getAppNotificationPriority());

		Notification ringNotification = mBuilder.build();
		ringNotification.number = (int) numberReceived;

		mBuilder.setContentIntent(this.contentIntent);

		// default is vibrate is disabled
		boolean vibrate = PodcastAddictApplication.getInstance().getPreferences().getBoolean("pref_notif_vibrate", false);
		if (vibrate) {
			// The number of milliseconds to wait after waking
			// The number of milliseconds to vibrate
			mBuilder.setVibrate(new long[] { 0, 300, 200, 300, 200 });
		}

		// default is lights is disabled
		boolean lights = PodcastAddictApplication.getInstance().getPreferences().getBoolean("pref_notif_led", false);
		if (lights) {
			// The light is on for 300 ms and off for 1000 ms.
			mBuilder.setLights(0xfffaa919, 300, 1000);
		}

		// Defaults to the system default notification sound; an empty stored value skips setSound.
		String soundUri = PodcastAddictApplication.getInstance().getPreferences().getString("pref_notif_ringtone", Settings.System.DEFAULT_NOTIFICATION_URI.toString());
		if (!TextUtils.isEmpty(soundUri)) {
			mBuilder.setSound(Uri.parse(soundUri));
		}

		// define intent where to post when notification is dismissed by user
		mBuilder.setDeleteIntent(createDeleteIntent());

		// Display a list of episodes if possible
		if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			// Expanded styles need Jelly Bean or newer; a null or empty list leaves the plain
			// notification.
			if (episodes != null && !episodes.isEmpty()) {
				if (episodes.size() == 1) {
					// Load episode stuff
					Episode episode = EpisodeHelper.getEpisode(episodes.get(0).getKey());

					// configure notification content
					NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();

					bigTextStyle.setBigContentTitle(notifTitle);
					// The episode is reloaded by key. "<br> " is added only when the stripped
					// description is non-empty, so an episode without one shows just its bold
					// title.
					String description = MiscUtils.stripHtml(TextHelper.nullToEmpty(episode.getHtmlDescription()));
					String extraText = description;
					if (!TextUtils.isEmpty(description)) {
						extraText = "<br> " + description;
					}
					bigTextStyle.bigText(Html.fromHtml("<b>" + TextHelper.nullToEmpty(episode.getTitle()) + "</b>" + extraText));
					customizeBuilder(mBuilder, episode);
					mBuilder.setStyle(bigTextStyle);
				} else {
					// For two or more episodes the inbox style shows one line per episode.
					List<CharSequence> lines = buildInboxLines(episodes);
					NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
					inboxStyle.setBigContentTitle(notifTitle);
					for (CharSequence line : lines) {
						inboxStyle.addLine(line);
					}

					mBuilder.setStyle(inboxStyle);
				}
			}
		}

		// Do no show anything if user displaying notification is off
		if (shouldNotify()) {
			notificationManager.notify(notificationId, mBuilder.build());
		}
	}

	/**
	 * 
	 * @param notificationId
	 */
	protected void cancelNotification(int notificationId) {
		notificationManager.cancel(notificationId);
	}

	/**
	 * Chooses the summary title and large icon. One episode gives its podcast's title and the
	 * episode artwork. Several episodes of one podcast give that podcast's title and thumbnail. A
	 * null list, mixed podcasts or an unknown podcast give the app name and no icon, so
	 * getLargeIcon falls back to largeIconRes. Any Throwable while loading artwork also leaves the
	 * icon null.
	 */
	protected void loadEpisodeData(Context context, List<Episode> episodes) {
		if (episodes != null) {
			if (episodes.size() == 1) {
				Podcast podcast = PodcastAddictApplication.getInstance().getPodcast(episodes.get(0).getPodcastId());
				if (podcast != null) {
					defaultTitle = PodcastHelper.getPodcastTitle(podcast);
				} else {
					defaultTitle = "Podcast Addict";
				}
				// load episode artwork
				try {
					Bitmap bitmap = ArtworkLoader.getArtworkBitmap(episodes.get(0).getKey(), ImageType.NOTIFICATION);
					largeIcon = BitmapHelper.scaleToNotificationIcon(service, bitmap);
				} catch (Throwable t) {
					largeIcon = null;
				}
			} else {
				// Test if all the same podcastId
				boolean samePodast = true;
				// -1 marks that no id has been taken yet; the first episode's id is kept and the
				// loop stops at the first mismatch. An empty list skips the loop, so the lookup
				// below runs with -1.
				long podcastId = -1;
				for (Episode episode : episodes) {
					if (podcastId == -1) {
						podcastId = episode.getPodcastId();
					} else {
						if (podcastId != episode.getPodcastId()) {
							samePodast = false;
							break;
						}
					}
				}
				if (samePodast) {
					Podcast podcast = PodcastAddictApplication.getInstance().getPodcast(podcastId);
					if (podcast != null) {
						defaultTitle = PodcastHelper.getPodcastTitle(podcast);
						try {
							Bitmap bitmap = PodcastAddictApplication.getInstance().getDataHolder().loadBitmap(podcast.getThumbnailId(), null,
									ImageType.NOTIFICATION);
							largeIcon = BitmapHelper.scaleToNotificationIcon(service, bitmap);
						} catch (Throwable t) {
							largeIcon = null;
						}
					} else {
						defaultTitle = "Podcast Addict";
						largeIcon = null;
					}
				} else {
					defaultTitle = "Podcast Addict";
					largeIcon = null;
				}
			}
		} else {
			defaultTitle = "Podcast Addict";
			largeIcon = null;
		}
	}

	/**
	 * Each line shows the podcast title in bold followed by the episode title, with a leading copy
	 * of the podcast title removed. Example: podcast "Tech Talk" and episode "Tech Talk #12" give
	 * "Tech Talk" in bold followed by "#12".
	 */
	protected List<CharSequence> buildInboxLines(List<Episode> episodes) {
		List<CharSequence> lines = new ArrayList<>(episodes == null ? 0 : episodes.size());
		if (episodes != null) {
			for (Episode episode : episodes) {
				String podcastTitle = PodcastHelper.getPodcastTitle(PodcastAddictApplication.getInstance().getPodcast(episode.getPodcastId()));
				String episodeTitle = episode.getTitle();
				if (episodeTitle.startsWith(podcastTitle)) {
					episodeTitle = episodeTitle.substring(podcastTitle.length());
				}
				lines.add(Html.fromHtml("<b>" + podcastTitle + "</b> " + episodeTitle));
			}
		}
		return lines;
	}

	/**
	 * Force stop task
	 */
	public void stop() {
		// cancel(true) may interrupt the worker thread, and onCancelled then runs instead of
		// onPostExecute.
		cancel(true);
	}

	protected abstract CharSequence getTicker();

	/**
	 * @param builder
	 * @param episode
	 */
	protected abstract void customizeBuilder(NotificationCompat.Builder builder, Episode episode);

	/**
	 * Content intent of the ongoing notification, built in startOngoingNotification.
	 */
	protected abstract Intent createIntent();

	/**
	 * Content intent of the summary notification built by showEpisodesNotification.
	 */
	protected abstract Intent createContentIntent();

	/**
	 * Passed straight to setDeleteIntent; CommentsNotificationTask returns null.
	 */
	protected abstract PendingIntent createDeleteIntent();

	/**
	 * Decides only whether showEpisodesNotification posts the summary; ongoing updates are not
	 * checked.
	 */
	protected abstract boolean shouldNotify();
}
