/*
 * The nested DashClock class plays the host side: it binds the extension service through Host,
 * registers itself with onInitialize and keeps the last ExtensionData sent to it. update clears
 * that field, asks for a manual update and polls until publishUpdate fills it again. The tests set
 * the display and click target either through the extension's settings screen with choose or by
 * writing the display's ordinal into the default shared preferences. They then read the published
 * titles, body, visibility and click intent.
 */
package com.velbero.podcast.addict.v2;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.RemoteException;
import android.preference.Preference;
import android.widget.ListView;

import com.google.android.apps.dashclock.api.ExtensionData;
import com.google.android.apps.dashclock.api.internal.IExtension;
import com.google.android.apps.dashclock.api.internal.IExtensionHost;
import com.velbero.podcast.addict.v2.activity.DashClockWidgetExtensionActivity;
import com.velbero.podcast.addict.v2.activity.PlayListActivity;
import com.velbero.podcast.addict.v2.activity.PodcastListActivity;
import com.velbero.podcast.addict.v2.model.Podcast;
import com.velbero.podcast.addict.v2.service.DashClockWidgetExtension;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

import static com.velbero.podcast.addict.v2.WidgetsTest.addEpisode;
import static com.velbero.podcast.addict.v2.WidgetsTest.enqueue;
import static com.velbero.podcast.addict.v2.WidgetsTest.subscribe;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = FreshProcessApplication.class)
public class DashClockTest {

	/** DashClock's side of the extension: it binds the extension and keeps what it publishes. */
	static class DashClock extends IExtensionHost.Stub {
		/**
		 * volatile, so a value written from another thread is seen by the polling lambda in
		 * update.
		 */
		volatile ExtensionData published;
		final IExtension extension;
		final Host host;

		DashClock(Host host) throws Exception {
			this.host = host;
			String name = DashClockWidgetExtension.class.getName();
			// The service's onBind result, for an intent with the extension action, is wrapped as
			// an IExtension proxy.
			extension = IExtension.Stub.asInterface(host.service(name).onBind(new Intent("com.google.android.apps.dashclock.Extension")));
			extension.onInitialize(this, true);
		}

		ExtensionData update() throws Exception {
			// Cleared first, so the wait ends only on the data this call asks for, not on an
			// earlier update's.
			published = null;
			extension.onUpdate(DashClockWidgetExtension.UPDATE_REASON_MANUAL);
			host.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return published != null;
				}
			}, 5000);
			return published;
		}

		public void publishUpdate(ExtensionData data) {
			published = data;
		}

		/**
		 * The remaining host callbacks have no effect on these tests and do nothing.
		 */
		public void addWatchContentUris(String[] uris) {
		}

		public void setUpdateWhenScreenOn(boolean updateWhenScreenOn) {
		}

		public void removeAllWatchContentUris() {
		}
	}

	/** Picks an entry of a list setting as a user does: a tap on the row, then on the entry. */
	static void choose(android.preference.PreferenceActivity screen, int row, int entry) {
		ListView list = screen.getListView();
		// row is passed as both the position and the id.
		list.performItemClick(list, row, row);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(entry);
		// the dismissal ListPreference posts to the dialog's window, which Robolectric never attaches
		dialog.dismiss();
		// Idling the main looper runs what the click and the dismissal posted, so the choice is
		// stored before the caller reads it.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void settingsChooseWhatTheExtensionPublishesAndWhereItsClickGoes() throws Exception {
		Host host = new Host();
		Podcast podcast = subscribe("Tech Talk");
		enqueue(addEpisode(podcast, "Episode One", System.currentTimeMillis()), addEpisode(podcast, "Episode Two", System.currentTimeMillis()));

		DashClockWidgetExtensionActivity settings = host.start(DashClockWidgetExtensionActivity.class, new Intent());
		choose(settings, 0, 0); // Playlist duration
		choose(settings, 1, 1); // Open the playlist
		Preference display = settings.findPreference(settings.getString(R.string.dashclockPluginDisplayPref));
		assertEquals("Playlist duration", String.valueOf(display.getSummary()));

		// A new DashClock binds and initializes the extension, then asks for one update.
		ExtensionData data = new DashClock(host).update();
		assertTrue(data.visible());
		// two hours less the 10 minutes played of each
		assertEquals("01:40:00 left in the playlist", data.expandedTitle());
		// The body starts with the podcast's name.
		assertTrue(data.expandedBody(), data.expandedBody().startsWith("Tech Talk"));
		// Entry 1 of the click setting makes the click open the playlist screen.
		assertEquals(PlayListActivity.class.getName(), data.clickIntent().getComponent().getClassName());
	}

	@Test
	public void eachDisplayCountsItsOwnEpisodes() throws Exception {
		Host host = new Host();
		Podcast podcast = subscribe("Tech Talk");
		enqueue(addEpisode(podcast, "Today", System.currentTimeMillis()));
		// The second podcast's episode is dated 7 × 86400000 ms, seven days, back, so it counts as
		// unread but not as today's.
		addEpisode(subscribe("History Hour"), "Last week", System.currentTimeMillis() - 7 * 86400000L);
		DashClock dashClock = new DashClock(host);
		String display = RuntimeEnvironmentString(R.string.dashclockPluginDisplayPref);

		// Each display is written by ordinal and read back through the same bound extension.
		setDisplay(display, DashclockDisplay.PLAYLIST_EPISODES_NUMBER);
		ExtensionData data = dashClock.update();
		assertEquals("1 episode in the playlist", data.expandedTitle());
		// With no click setting written, the click opens the podcast list.
		assertEquals(PodcastListActivity.class.getName(), data.clickIntent().getComponent().getClassName());

		setDisplay(display, DashclockDisplay.TODAY_UNREAD_EPISODES_NUMBER);
		assertEquals("1 unread episode", dashClock.update().expandedTitle());

		setDisplay(display, DashclockDisplay.UNREAD_EPISODES_NUMBER);
		data = dashClock.update();
		// Unread episodes of both podcasts count, and the body joins their names with a comma.
		assertEquals("2 unread episodes", data.expandedTitle());
		assertEquals("Tech Talk, History Hour", data.expandedBody());

		// nothing downloaded: the card is hidden
		setDisplay(display, DashclockDisplay.DOWNLOADED_EPISODES_NUMBER);
		assertFalse(dashClock.update().visible());
	}

	private static String RuntimeEnvironmentString(int id) {
		return PodcastAddictApplication.getInstance().getString(id);
	}

	private static void setDisplay(String key, DashclockDisplay display) {
		// Stored as the ordinal's decimal string; commit writes synchronously, so the next update
		// sees the new value.
		android.preference.PreferenceManager.getDefaultSharedPreferences(PodcastAddictApplication.getInstance()).edit().putString(key, String.valueOf(display.ordinal())).commit();
	}
}
