package com.velbero.podcast.addict.v2.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.velbero.podcast.addict.v2.PodcastAddictApplication;
import com.velbero.podcast.addict.v2.database.PodcastDatabase;
import com.velbero.podcast.addict.v2.model.Episode;
import com.velbero.podcast.addict.v2.model.MediaFile;
import com.velbero.podcast.addict.v2.model.Podcast;
import com.velbero.podcast.addict.v2.util.NetworkUtils;
import com.velbero.podcast.addict.v2.util.ThreadHelper;
import com.velbero.podcast.addict.v2.util.WebTools;

import org.shredzone.flattr4j.FlattrFactory;
import org.shredzone.flattr4j.FlattrService;
import org.shredzone.flattr4j.exception.FlattrException;
import org.shredzone.flattr4j.exception.ForbiddenException;
import org.shredzone.flattr4j.exception.NotFoundException;
import org.shredzone.flattr4j.oauth.AccessToken;
import org.shredzone.flattr4j.oauth.AndroidAuthenticator;
import org.shredzone.flattr4j.oauth.Scope;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;

/**
 * Flattr support through flattr4j: sign-in (OAuth), flattring podcasts and episodes, and the
 * "shop" menu item, which shows Flattr when the podcast has a Flattr link and the podcast's or the
 * network's shop otherwise (see ActivityHelper.updateShopMenuItem). The Flattr URLs are kept in
 * Podcast.getFlattrUrl and Episode.getFlattrUrl (flattr columns), the flattred flag in
 * Episode.isFlattred.
 */
public class FlattrHelper {
    private static final String TAG = "FlattrHelper";

    /**
     * flattr4j builds the OAuth callback as flattr4j://HOST/authenticate. PreferencesActivity
     * receives it (VIEW intent with this scheme and host).
     */
    private static final String CALLBACK_HOST = "com.velbero.podcast.addict.v2";
    private static final String CALLBACK_URL_PREFIX = "flattr4j://" + CALLBACK_HOST + "/";

    /**
     * The app's registered Flattr client credentials are not part of the sources. Without them
     * the Flattr server refuses the sign-in, which ends in FlattrLoginTask's failure message.
     */
    private static final String CLIENT_ID = "";
    private static final String CLIENT_SECRET = "";

    public static boolean hasAccessToken() {
        return !TextUtils.isEmpty(AppPreferences.getFlattrToken());
    }

    public static void setAccessToken(AccessToken token) {
        AppPreferences.setFlattrToken(token);
    }

    public static void clearAccessToken() {
        AppPreferences.setFlattrToken(null);
    }

    private static AndroidAuthenticator createAuthenticator() {
        AndroidAuthenticator authenticator = new AndroidAuthenticator(CALLBACK_HOST, CLIENT_ID, CLIENT_SECRET);
        authenticator.setScope(EnumSet.of(Scope.FLATTR));
        return authenticator;
    }

    /**
     * Opens the Flattr sign-in page in the browser. The browser comes back with the callback URI
     * (see isFlattrUrl and handleAuthenticationUri).
     */
    public static void startAuthentication(Context context) throws FlattrException {
        Intent intent = createAuthenticator().createAuthenticateIntent();
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * True for the OAuth callback URI of the sign-in.
     */
    public static boolean isFlattrUrl(String url) {
        return url != null && url.startsWith(CALLBACK_URL_PREFIX);
    }

    /**
     * Exchanges the callback URI for an access token in the background; FlattrLoginTask stores
     * it and reports the outcome.
     */
    public static void handleAuthenticationUri(Context context, Uri uri) {
        new FlattrLoginTask(context, createAuthenticator(), uri).start();
    }

    /**
     * A Flattr link (thing or auto-submit URL on flattr.com).
     */
    public static boolean isValidUrl(String url) {
        boolean valid = false;
        if (!TextUtils.isEmpty(url) && WebTools.isHttpUrl(url)) {
            String host = Uri.parse(url).getHost();
            valid = host != null && (host.toLowerCase(Locale.US).equals("flattr.com") || host.toLowerCase(Locale.US).endsWith(".flattr.com"));
        }
        return valid;
    }

    /**
     * The episode's own Flattr link, else its podcast's, else null.
     */
    private static String getFlattrUrl(Episode episode) {
        String url = null;
        if (episode != null) {
            if (isValidUrl(episode.getFlattrUrl())) {
                url = episode.getFlattrUrl();
            } else {
                Podcast podcast = PodcastAddictApplication.getInstance().getPodcast(episode.getPodcastId());
                if (podcast != null && isValidUrl(podcast.getFlattrUrl())) {
                    url = podcast.getFlattrUrl();
                }
            }
        }
        return url;
    }

    /**
     * An episode not flattred yet, with a Flattr link of its own or of its podcast.
     */
    public static boolean canFlattrEpisode(Episode episode) {
        return episode != null && !episode.isFlattred() && getFlattrUrl(episode) != null;
    }

    /**
     * Without a token the sign-in is started instead, and false is returned.
     */
    private static boolean checkAccessToken(Context context) {
        boolean ret = hasAccessToken();
        if (!ret) {
            try {
                startAuthentication(context);
            } catch (FlattrException e) {
                Log.e(TAG, "startAuthentication()", e);
            }
        }
        return ret;
    }

    /**
     * The "shop" action of an episode: the episode is queued for a flattr (see
     * flattrPendingEpisodes) when there is a Flattr link; otherwise the podcast's shop applies.
     */
    public static void flattrEpisode(Context context, Episode episode) {
        if (context != null && episode != null) {
            if (getFlattrUrl(episode) != null) {
                if (checkAccessToken(context)) {
                    PodcastAddictApplication.getInstance().getDatabase().addFlattrAction(episode.getKey());
                    flattrPendingEpisodes(context);
                }
            } else {
                flattrPodcast(context, PodcastAddictApplication.getInstance().getPodcast(episode.getPodcastId()));
            }
        }
    }

    /**
     * The "shop" action of a podcast: flattrs its Flattr link in the background, or opens the
     * podcast's shop, or the shop of its network.
     */
    public static void flattrPodcast(Context context, Podcast podcast) {
        if (context != null && podcast != null) {
            if (isValidUrl(podcast.getFlattrUrl())) {
                if (checkAccessToken(context)) {
                    ThreadHelper.startThreadWithPriority(new FlattrUrlTask(podcast.getFlattrUrl()), Thread.MIN_PRIORITY);
                }
            } else if (!TextUtils.isEmpty(podcast.getStoreUrl())) {
                ActivityHelper.openUrlInBrowser(context, podcast.getStoreUrl(), false);
            } else {
                MediaFile network = PodcastAddictApplication.getInstance().getMediaFile(podcast.getTeamId());
                if (network != null && !TextUtils.isEmpty(network.getStoreUrl())) {
                    ActivityHelper.openUrlInBrowser(context, network.getStoreUrl(), false);
                }
            }
        }
    }

    /**
     * Flattrs, in the background, the episodes queued in the database. Flattred episodes are
     * marked and leave the queue, as do those the server refuses for good (already flattred, own
     * thing, unknown). Other failures (network, no funds) stay queued for the next call.
     */
    public static void flattrPendingEpisodes(Context context) {
        if (context != null && hasAccessToken() && NetworkUtils.isConnected(context)) {
            ThreadHelper.startThreadWithPriority(new PendingFlattrTask(), Thread.MIN_PRIORITY);
        }
    }

    private static FlattrService createService() {
        return FlattrFactory.getInstance().createFlattrService(AppPreferences.getFlattrToken());
    }

    private static class FlattrUrlTask implements Runnable {
        private final String url;

        FlattrUrlTask(String url) {
            this.url = url;
        }

        @Override
        public void run() {
            ThreadHelper.nameCurrentThread(this);
            try {
                createService().flattr(url);
            } catch (FlattrException e) {
                Log.w(TAG, "Failed to flattr " + url, e);
            }
        }
    }

    private static class PendingFlattrTask implements Runnable {

        @Override
        public void run() {
            ThreadHelper.nameCurrentThread(this);
            PodcastDatabase database = PodcastAddictApplication.getInstance().getDatabase();
            List<Long> episodeIds = database.getFlattrEpisodeIds();
            if (!episodeIds.isEmpty()) {
                FlattrService service = createService();
                List<Long> processed = new ArrayList<>(episodeIds.size());
                for (Long episodeId : episodeIds) {
                    Episode episode = EpisodeHelper.getEpisode(episodeId);
                    String url = getFlattrUrl(episode);
                    if (url == null) {
                        processed.add(episodeId);
                    } else {
                        try {
                            service.flattr(url);
                            EpisodeHelper.setEpisodeSelected(episode, true);
                            processed.add(episodeId);
                        } catch (ForbiddenException | NotFoundException e) {
                            Log.w(TAG, "Flattr refused for " + url, e);
                            processed.add(episodeId);
                        } catch (FlattrException e) {
                            Log.w(TAG, "Failed to flattr " + url, e);
                        }
                    }
                }
                database.removeFlattrActions(processed);
            }
        }
    }
}
