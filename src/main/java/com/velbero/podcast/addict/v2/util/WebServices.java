/*
 * Talks to a remote web service: it builds endpoint URLs from a changeable server base, posts form
 * or JSON bodies through WebTools, and parses the JSON replies into Podcast and MediaFile objects.
 * The upload methods drain queues kept in PodcastDatabase (new-podcast actions, subscription
 * actions, episode and podcast statistics) in fixed-size batches. They drop entries that are
 * invalid locally and delete the rest only once the server acknowledges them, leaving everything
 * else queued for a later call. The catalog readers (top, new, trending, suggestions, network
 * podcasts) all turn result objects into podcasts through parsePodcast. Many failure paths call
 * getServerUrl, which reassigns serverUrl under the class lock. The two statistics uploaders are
 * static synchronized on that same lock, so they never run at the same time as each other or as
 * getServerUrl.
 */
package com.velbero.podcast.addict.v2.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.a.a.h;
import com.velbero.podcast.addict.v2.DatabaseAction;
import com.velbero.podcast.addict.v2.EntityType;
import com.velbero.podcast.addict.v2.MediaType;
import com.velbero.podcast.addict.v2.PodcastAddictApplication;
import com.velbero.podcast.addict.v2.StoreType;
import com.velbero.podcast.addict.v2.database.PodcastDatabase;
import com.velbero.podcast.addict.v2.helpers.ActivityHelper;
import com.velbero.podcast.addict.v2.helpers.AppPreferences;
import com.velbero.podcast.addict.v2.helpers.EpisodeBulkActions;
import com.velbero.podcast.addict.v2.helpers.EpisodeHelper;
import com.velbero.podcast.addict.v2.helpers.ListPartitioner;
import com.velbero.podcast.addict.v2.helpers.PodcastHelper;
import com.velbero.podcast.addict.v2.model.Episode;
import com.velbero.podcast.addict.v2.model.MediaFile;
import com.velbero.podcast.addict.v2.model.NamedItem;
import com.velbero.podcast.addict.v2.model.Podcast;
import com.velbero.podcast.addict.v2.model.SubscriptionRecord;
import com.velbero.podcast.addict.v2.model.helper.PodcastFactory;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebServices {

    /**
     * Empty for every distribution channel except the one StoreType value checked here, which gets
     * "m". The suffix is glued onto the version segment of wsBasePath, so that channel's endpoints
     * all live under "/ws/php/v2.24m".
     */
    public static final String apiSuffix = PodcastAddictApplication.distributionChannel == StoreType.MOBIROO ? "m" : "";
    /**
     * Shared prefix for every endpoint constant below. These are paths only; buildUrl prepends the
     * current serverUrl at call time, so a server switch needs no change to these constants.
     */
    private static final String wsBasePath = "/ws/php/v2.24" + apiSuffix;
    public static final String submitPodcastUrl = wsBasePath + "/submitpodcast.php";
    public static final String submitPodcastRegistrationUrl = wsBasePath + "/submitpodcastregistration.php";
    public static final String retrieveNetworksUrl = wsBasePath + "/retrievenetworks.php";
    public static final String retrieveNetworkPodcastsUrl = wsBasePath + "/retrieve_network_podcasts.php";
    public static final String getTopPodcastsUrl = wsBasePath + "/get_top_podcasts.php";
    public static final String getNewPodcastsUrl = wsBasePath + "/get_new_podcasts.php";
    public static final String getTrendingPodcastsUrl = wsBasePath + "/get_trending_podcasts.php";
    public static final String podcastsSuggestionsUrl = wsBasePath + "/podcasts_suggestions.php";
    public static final String resetUserRegistrationsUrl = wsBasePath + "/reset_user_registrations.php";
    public static final String searchPodcastUrl = wsBasePath + "/searchpodcast.php";
    public static final String pingUserUrl = wsBasePath + "/ping_user.php";
    public static final String updateEpisodeStatsUrl = wsBasePath + "/update_episode_stats.php";
    public static final String updatePodcastStatsUrl = wsBasePath + "/update_podcast_stats.php";
    public static final String updateGlobalStatsUrl = wsBasePath + "/update_global_stats.php";

    /**
     * Base host for every request. buildUrl reads it without locking, and getServerUrl rewrites it
     * under the WebServices.class lock.
     */
    private static String serverUrl = "http://ws-host.example";

    // Server switch hook called after failures; both branches currently select the same host
    public static String getServerUrl() {
        // Uses the same monitor as the static synchronized statistics uploaders. Every caller in
        // this class invokes it only for the reassignment and ignores the returned value.
        synchronized (WebServices.class) {
            if ("http://ws-host.example".equals(serverUrl)) {
                serverUrl = "http://ws-host.example";
            } else {
                serverUrl = "http://ws-host.example";
            }
        }
        return serverUrl;
    }

    /**
     * Plain concatenation with no separator handling, because every endpoint constant already
     * starts with "/". For example, buildUrl(pingUserUrl) yields serverUrl +
     * "/ws/php/v2.24/ping_user.php" when apiSuffix is empty.
     */
    public static String buildUrl(String path) {
        return serverUrl + path;
    }

    /**
     * Drains the new-podcast action queue in batches of 10 ids. Each batch becomes one JSON post
     * whose "urls" key holds {"url": feedUrl} objects. Sent entries leave the queue only when the
     * server answers "OK" for that batch.
     */
    public static void submitNewPodcasts() {
        PodcastAddictApplication application = PodcastAddictApplication.getInstance();
        final PodcastDatabase database = application.getDatabase();
        List<Long> idsToSubmit = database.getNewPodcastActionIds();
        // A null id list sends nothing at all. An empty list is caught by the isEmpty check inside
        // the try.
        if (idsToSubmit != null) {
            try {
                if (!idsToSubmit.isEmpty()) {
                    List<List<Long>> batches = ListPartitioner.partition(idsToSubmit, 10);
                    for (List<Long> batch : batches) {
                        try {
                            boolean areIdsToSubmit = false;
                            // IdsToDelete collects the ids actually sent; they are cleared from
                            // the queue only after an "OK" reply. IdsToRemove collects ids that
                            // are dropped locally without any request.
                            List<Long> IdsToDelete = new ArrayList<>(batch.size());
                            List<Long> IdsToRemove = new ArrayList<>(batch.size());
                            JSONObject jsonTop = new JSONObject();
                            for (Long id : batch) {
                                final Podcast podcast = application.getPodcast(id);
                                // Ids are dropped for a missing podcast, a team id other than -1,
                                // an unsubscribed podcast, or one failing isPodcastValid. An id
                                // that passes this check but is not a feed podcast, or fails
                                // isEligibleForSubmission, matches neither branch and stays queued
                                // for a later call.
                                if (podcast == null || podcast.getTeamId() != -1 || !podcast.isSubscribed() || !PodcastHelper.isPodcastValid(podcast)) {
                                    IdsToRemove.add(id); // invalid podcast, let's delete from the database
                                } else if (PodcastHelper.isFeedPodcast(podcast) && PodcastHelper.isEligibleForSubmission(id)) {
                                    if (podcast.getType() == MediaType.AUDIO || podcast.getType() == MediaType.VIDEO) {
                                        // A feed URL containing ".mp3" or the video feed host
                                        // checked here is flagged: an exception with the title,
                                        // type, feed URL and tags is handed to h.a. The podcast is
                                        // still submitted below.
                                        if (podcast.getFeedUrl().contains(".mp3") || podcast.getFeedUrl().contains("gdata.youtube.com")) {
                                            String message = "Suspicious podcast feed url submitted. Name: " + PodcastHelper.getPodcastTitle(podcast) + ", type: " + podcast.getType().name() + ", feedUrl: " + podcast.getFeedUrl();
                                            if (podcast.getTags() != null && !podcast.getTags().isEmpty()) {
                                                message += ", previousUrls: ";
                                                for (String url : podcast.getTags()) {
                                                    message += url + ", ";
                                                }
                                            }
                                            h.a(new Exception(message));
                                        }
                                        areIdsToSubmit = true;
                                        JSONObject jsonParam = new JSONObject();
                                        jsonParam.put("url", podcast.getFeedUrl());
                                        // accumulate stores a first value as-is and only turns the
                                        // key into a JSONArray from the second value on. A batch
                                        // with a single URL therefore sends "urls" as one object
                                        // rather than an array.
                                        jsonTop.accumulate("urls", jsonParam);
                                        IdsToDelete.add(id);
                                    } else {
                                        IdsToRemove.add(id);
                                    }
                                }
                            }

                            // Local removals happen before the request, so they stand even if the
                            // post below fails.
                            if (!IdsToRemove.isEmpty()) {
                                database.removeNewPodcastActions(IdsToRemove);
                            }

                            if (areIdsToSubmit) {
                                String url = buildUrl(submitPodcastUrl);
                                String result = WebTools.postJson(url, jsonTop);

                                // The reply is compared with "OK" ignoring case. An exact "KO"
                                // leaves the sent ids queued with no further action. Any other
                                // text is logged, handed to h.a and triggers getServerUrl, and the
                                // ids again stay queued. A null result would throw here and end
                                // all remaining batches through the outer catch.
                                if (result.equalsIgnoreCase("OK")) {
                                    PodcastAddictApplication.getInstance().getDatabase().removeNewPodcastActions(IdsToDelete);
                                } else if (!result.equals("KO")) {
                                    String message = "Invalid server answer: " + result;
                                    Log.w("SubmitNewPodcast", message);
                                    h.a(new Exception("Failed to Submit Podcast URL. " + message));
                                    getServerUrl();
                                }
                            }
                        } catch (JSONException e) {
                            h.a(e);
                            getServerUrl();
                        } catch (IOException e) {
                            h.a(e);
                            getServerUrl();
                        }
                    }
                }
            } catch (Exception e) {
                h.a(e);
            }
        }
    }

    /**
     * Turns the "results" array of the networks reply into MediaFile objects and returns only
     * entries whose isValidated is 1. For any other entry, an installed network with the same name
     * is removed from the application. All such networks are then deleted in one deleteTeams call
     * after the loop.
     */
    private static List<MediaFile> parseNetworks(JSONArray results) throws JSONException {
        List<MediaFile> output = new ArrayList<>();
        List<MediaFile> podcastsToDelete = new ArrayList<>();
        PodcastAddictApplication application = PodcastAddictApplication.getInstance();
        PodcastDatabase database = application.getDatabase();

        for (int i = 0; i < results.length(); i++) {
            JSONObject jsonObject = results.getJSONObject(i);
            MediaFile mediaFile = new MediaFile();
            String url = JsonUtils.getJsonString(jsonObject, "name");
            mediaFile.setName(url);
            mediaFile.setHomePage(JsonUtils.getJsonString(jsonObject, "homePageUrl"));
            mediaFile.setLanguage(JsonUtils.getJsonString(jsonObject, "language"));
            mediaFile.setStoreUrl(JsonUtils.getJsonString(jsonObject, "shopUrl"));
            // getInt throws JSONException when "version" is missing or not numeric. That aborts
            // the whole parse, including the pending deleteTeams cleanup.
            mediaFile.setVersion(jsonObject.getInt("version"));
            // The thumbnail URL is looked up or inserted in the bitmap table for every entry, even
            // for entries that are then discarded as not validated.
            mediaFile.setThumbnailId(database.getOrInsertBitmapId(JsonUtils.getJsonString(jsonObject, "thumbnailUrl")));
            int valid = jsonObject.getInt("isValidated");
            if (valid == 1)
                output.add(mediaFile);
            else {
                // The network is invalid, we need to remove it
                MediaFile existingNetwork = application.findPodcastByName(mediaFile.getName());
                // Matching is by name only. A rejected entry with no installed counterpart is
                // ignored.
                if (existingNetwork != null) {
                    application.removeNetwork(existingNetwork);
                    podcastsToDelete.add(existingNetwork);
                }
            }
        }
        if (!podcastsToDelete.isEmpty()) { // cleanup existing invalid networks
            database.deleteTeams(ActivityHelper.extractPodcastIds(podcastsToDelete));
        }

        return output;
    }

    /**
     * Null or empty input yields an empty list without touching the database. A non-empty string
     * must be a JSON object with a "results" array; otherwise JSONException reaches the caller.
     */
    public static List<MediaFile> parseNetworksJson(String jsonResult) throws JSONException {
        List<MediaFile> output = new ArrayList<>();
        // First level, the reply from the web server
        if (!TextUtils.isEmpty(jsonResult)) {
            JSONObject jObject = new JSONObject(jsonResult);
            if (jObject != null) {
                JSONArray results = jObject.getJSONArray("results");
                output = parseNetworks(results);
            }
        }

        return output;
    }

    /**
     * Returns the raw response body, meant as input for parseNetworksJson. No form parameters are
     * sent.
     */
    public static String retrieveNetworks() throws IOException {
        return WebTools.postForm(buildUrl(retrieveNetworksUrl), null);
    }

    /**
     * Returns true only when the body is exactly "OK". A null context skips the request. Every
     * exception is swallowed after h.a and getServerUrl, which leaves the result false.
     */
    public static boolean resetUserRegistrations(Context context) {
        boolean success = false;
        try {
            if (context != null) {
                List<BasicNameValuePair> params = new ArrayList<>(1);
                params.add(new BasicNameValuePair("userUUID", AppPreferences.getUuid(context)));
                success = "OK".equals(WebTools.postForm(buildUrl(resetUserRegistrationsUrl), params));
            }
        } catch (IOException e) {
            h.a(e);
            getServerUrl();
        } catch (Exception error) {
            h.a(error);
            getServerUrl();
        }
        return success;
    }

    /**
     * Shared reader for the ranked lists below. It posts params to url, parses "results", and
     * resolves each entry's networkName to an installed network key, passing -1 when none matches.
     * It returns null, not an empty list, when context is null, url is empty or the body is empty,
     * and an empty list when "results" is empty.
     */
    public static List<Podcast> retrieveOrderedPodcasts(final Context context, String url, List<BasicNameValuePair> params) throws IOException, JSONException {
        try {
            List<Podcast> output = null;

            if (context != null && !TextUtils.isEmpty(url)) {
                PodcastAddictApplication application = PodcastAddictApplication.getInstance();

                String response = WebTools.postForm(url, params);
                if (!TextUtils.isEmpty(response)) {
                    JSONObject jObject = null;
                    try {
                        jObject = new JSONObject(response);
                    } catch (JSONException e) {
                        h.a(new Exception("Invalid server answer while retrieving ordered podcast result: " + TextHelper.nullToEmpty(response)));
                        throw e;
                    }
                    if (jObject != null) {
                        output = new ArrayList<>();
                        // A reply without a "results" array throws JSONException, which the caller
                        // receives.
                        JSONArray results = jObject.getJSONArray("results");
                        MediaFile network;
                        for (int i = 0; i < results.length(); i++) {
                            JSONObject jsonObject = results.getJSONObject(i);
                            String networkName = null;
                            try {
                                // A failure reading networkName is ignored, so the entry is still
                                // parsed, just without a network.
                                networkName = JsonUtils.getJsonString(jsonObject, "networkName");
                            } catch (Exception e) {
                                // do nothing
                            }
                            long networkId = -1;
                            if ((network = application.findPodcastByName(networkName)) != null) {
                                networkId = network.getKey();
                            } else {
                                // A network name that is not installed, other than the literal
                                // text "null", resets the stored network update check date to 0.
                                if (!TextUtils.isEmpty(networkName) && !networkName.equals("null")) {
                                    // network is not installed!
                                    AppPreferences.setNetworkUpdateDateChecks(0); // reset networks updates check...
                                }
                            }

                            // Podcasts from unknown networks are still added, with network id -1.
                            Podcast podcast = parsePodcast(jsonObject, networkId);
                            if (podcast != null)
                                output.add(podcast);
                        }
                    }
                }
            }

            return output;
        } catch (Throwable error) {
            throw sneakyThrow(error);
        }
    }

    /**
     * Sends the user UUID and the configured languages, without the empty-language entry that
     * buildLanguagesFilter(true) would add.
     */
    public static List<Podcast> retrievePodcastSuggestions(final Context context) throws IOException, JSONException {

        List<BasicNameValuePair> params = new ArrayList<>(2);
        params.add(new BasicNameValuePair("languages", buildLanguagesFilter(false)));
        params.add(new BasicNameValuePair("userUUID", AppPreferences.getUuid(context)));
        return retrieveOrderedPodcasts(context, buildUrl(podcastsSuggestionsUrl), params);
    }

    /**
     * page is forwarded unchanged as "offset" and limit as "limit". audioOnly goes as the text
     * "true" or "false". The category key is left out entirely when categoryFilter is null or
     * empty.
     */
    public static List<Podcast> retrieveTopPodcasts(final Context context, boolean audioOnly, String categoryFilter, int page, int limit) throws IOException, JSONException {
        List<BasicNameValuePair> params = new ArrayList<>(5);
        params.add(new BasicNameValuePair("languages", buildLanguagesFilter(false)));
        if (!TextUtils.isEmpty(categoryFilter)) {
            params.add(new BasicNameValuePair("category", categoryFilter));
        }
        params.add(new BasicNameValuePair("offset", String.valueOf(page)));
        params.add(new BasicNameValuePair("limit", String.valueOf(limit)));
        params.add(new BasicNameValuePair("isAudio", String.valueOf(audioOnly)));

        return retrieveOrderedPodcasts(context, buildUrl(getTopPodcastsUrl), params);
    }

    /**
     * Same request shape as retrieveTopPodcasts, minus the isAudio flag.
     */
    public static List<Podcast> retrieveNewPodcasts(final Context context, String categoryFilter, int page, int limit) throws IOException, JSONException {
        List<BasicNameValuePair> params = new ArrayList<>(5);
        params.add(new BasicNameValuePair("languages", buildLanguagesFilter(false)));
        if (!TextUtils.isEmpty(categoryFilter)) {
            params.add(new BasicNameValuePair("category", categoryFilter));
        }
        params.add(new BasicNameValuePair("offset", String.valueOf(page)));
        params.add(new BasicNameValuePair("limit", String.valueOf(limit)));

        return retrieveOrderedPodcasts(context, buildUrl(getNewPodcastsUrl), params);
    }

    /**
     * Same parameters as retrieveNewPodcasts; only the endpoint differs.
     */
    public static List<Podcast> retrieveTrendingPodcasts(final Context context, String categoryFilter, int page, int limit) throws IOException, JSONException {
        List<BasicNameValuePair> params = new ArrayList<>(5);
        params.add(new BasicNameValuePair("languages", buildLanguagesFilter(false)));
        if (!TextUtils.isEmpty(categoryFilter)) {
            params.add(new BasicNameValuePair("category", categoryFilter));
        }
        params.add(new BasicNameValuePair("offset", String.valueOf(page)));
        params.add(new BasicNameValuePair("limit", String.valueOf(limit)));
        return retrieveOrderedPodcasts(context, buildUrl(getTrendingPodcastsUrl), params);
    }

    /**
     * Pages through a network's podcasts starting at page 0. Paging stops when the server reports
     * hasMoreResults false, returns an empty body, or a request fails. A failed page ends paging
     * but keeps the podcasts already collected.
     */
    public static List<Podcast> retrieveNetworkPodcasts(MediaFile network) throws IOException, JSONException {
        List<Podcast> output = new ArrayList<>();

        if (network != null) {
            // timeStamp keeps the value from before the loop so the final check can tell whether
            // anything newer was seen. Each request sends the stored network timestamp, which does
            // not change while paging.
            long timeStamp = network.getLastModificationTimestamp();
            long latestTimeStampRead = timeStamp;
            boolean hasMore = true;
            int totalNumberOfEpisodes = 0;
            int page = 0;
            while (hasMore) {
                // Checked before every page, so an app shutdown abandons the fetch and discards
                // the partial results.
                if (PodcastAddictApplication.getInstance().isExiting()) {
                    return new ArrayList<>();
                }
                List<BasicNameValuePair> params = new ArrayList<>(4);
                // Name and language are URI-encoded before going into the form pairs. A network
                // without a language sends empty text.
                params.add(new BasicNameValuePair("networkName", Uri.encode(network.getName())));
                params.add(new BasicNameValuePair("language", Uri.encode(TextHelper.nullToEmpty(network.getLanguage()))));
                params.add(new BasicNameValuePair("timestamp", String.valueOf(network.getLastModificationTimestamp())));
                params.add(new BasicNameValuePair("page", String.valueOf(page)));

                try {
                    String response = WebTools.postForm(buildUrl(retrieveNetworkPodcastsUrl), params);
                    if (!TextUtils.isEmpty(response)) {
                        JSONObject jObject = new JSONObject(response);
                        if (jObject != null) {
                            hasMore = jObject.getBoolean("hasMoreResults");
                            // Only the first non-zero "count" is kept; it is the expected total
                            // for the completeness check after the loop.
                            if (totalNumberOfEpisodes <= 0) {
                                totalNumberOfEpisodes = jObject.getInt("count");
                            }
                            JSONArray results = jObject.getJSONArray("results");
                            latestTimeStampRead = Math.max(latestTimeStampRead, network.getLastModificationTimestamp());
                            long resultTimestamp;
                            Podcast podcast;
                            JSONObject jsonObject;
                            for (int i = 0; i < results.length(); i++) {
                                jsonObject = results.getJSONObject(i);
                                // parsePodcast receives the network key, so each result is linked
                                // to this network.
                                podcast = parsePodcast(jsonObject, network.getKey());
                                try {
                                    // A missing or non-numeric per-result "timestamp" is ignored.
                                    // Otherwise the largest value seen is remembered.
                                    resultTimestamp = jsonObject.getLong("timestamp");
                                    if (resultTimestamp > latestTimeStampRead) {
                                        latestTimeStampRead = resultTimestamp;
                                    }
                                } catch (Exception e) {
                                    // do nothing
                                }
                                output.add(podcast);
                            }
                        }
                    } else {
                        hasMore = false;
                    }
                } catch (SocketTimeoutException e) {
                    Log.e("WebServices", "extractNetworkPodcastsResults() - Failed", e);
                    hasMore = false;
                } catch (UnknownHostException e) {
                    Log.e("WebServices", "extractNetworkPodcastsResults() - Failed", e);
                    hasMore = false;
                } catch (Throwable error) {
                    Log.e("WebServices", "extractNetworkPodcastsResults() - Failed", error);
                    h.a(error);
                    hasMore = false;
                }

                // Still incremented after a failure, but hasMore is false by then, so no further
                // request is made.
                page++;
            }
            if (PodcastAddictApplication.getInstance().isExiting()) { // Avoids unnecessary work on exit
                return new ArrayList<>();
            } else {
                // Update the timestamp in database
                if (totalNumberOfEpisodes > 0 && output.size() == totalNumberOfEpisodes && latestTimeStampRead > timeStamp) {
                    network.setLastModificationTimestamp(latestTimeStampRead);
                    PodcastAddictApplication.getInstance().getDatabase().updateTeamTimestamp(network.getKey(), network.getLastModificationTimestamp());
                }
                return output;
            }
        }
        return output;
    }

    /**
     * Builds a Podcast from one result object and returns null only for a null object. Only the
     * createPodcast call reading "url" sits outside a try, so a failure there propagates. Every
     * other field is read in its own try, so a missing or malformed field leaves that property
     * unset instead of dropping the podcast.
     */
    private static Podcast parsePodcast(JSONObject jsonObject, long networkId) {
        if (jsonObject != null) {
            PodcastDatabase database = PodcastAddictApplication.getInstance().getDatabase();
            Podcast podcast = PodcastFactory.createPodcast(JsonUtils.getJsonString(jsonObject, "url"), networkId, false);
            try {
                podcast.setTypeByName(JsonUtils.getJsonString(jsonObject, "type"));
            } catch (Exception e) {
                // do nothing
            }
            try {
                // Titles pass through removeUploadsPrefix before being stored.
                podcast.setTitle(YoutubeUtils.removeUploadsPrefix(JsonUtils.getJsonString(jsonObject, "name")));
            } catch (Exception e) {
                // do nothing
            }
            try {
                // Category names are joined with ", ". name_en is preferred, with a fall back to
                // name_fr when the English name is empty, and entries with neither are skipped.
                // Example: [{"name_en":"News"},{"name_en":"","name_fr":"Sciences"},{}] gives
                // "News, Sciences".
                JSONArray categories = jsonObject.getJSONArray("categories");
                StringBuilder sb = new StringBuilder();
                JSONObject category;
                String genre;
                for (int j = 0; j < categories.length(); j++) {
                    category = categories.getJSONObject(j);
                    genre = null;
                    try {
                        genre = JsonUtils.getJsonString(category, "name_en");
                    } catch (Exception e) {
                        // do nothing
                    }
                    if (TextUtils.isEmpty(genre)) {
                        try {
                            genre = JsonUtils.getJsonString(category, "name_fr");
                        } catch (Exception e) {
                            // do nothing
                        }
                    }
                    if (!TextUtils.isEmpty(genre)) {
                        if (sb.length() > 0)
                            sb.append(", ");
                        sb.append(genre);
                    }
                }
                podcast.setCategories(sb.toString());
            } catch (Exception e) {
                // do nothing
            }
            try {
                // The description is stored only after WebTools.cleanHtml.
                podcast.setDescription(WebTools.cleanHtml(JsonUtils.getJsonString(jsonObject, "description")));
            } catch (Exception e) {
                // do nothing
            }
            try {
                // The has() guard keeps the default when the key is absent. A present but
                // non-numeric value throws, and that is ignored.
                if (jsonObject.has("lastPublicationDate")) {
                    podcast.setLatestPublicationDate(jsonObject.getLong("lastPublicationDate"));
                }
            } catch (Exception e) {
                // do nothing
            }
            try {
                if (jsonObject.has("author")) {
                    podcast.setAuthor(JsonUtils.getJsonString(jsonObject, "author"));
                }
            } catch (Exception e) {
                // do nothing
            }
            try {
                podcast.setThumbnailId(database.getOrInsertBitmapId(JsonUtils.getJsonString(jsonObject, "thumbnail")));
            } catch (Exception e) {
                // do nothing
            }
            try {
                // Filter pending podcasts awaiting approval
                if (!jsonObject.isNull("accepted") && jsonObject.getInt("accepted") <= 0) {
                    podcast.setTeamId(-1L);
                }
            } catch (Exception e) {
                // do nothing
            }
            try {
                // The language code is turned into a display name. An empty name leaves the
                // podcast's language unchanged.
                String languageCode = JsonUtils.getJsonString(jsonObject, "language");
                String language = LanguageUtils.getLanguageName(languageCode);
                if (!TextUtils.isEmpty(language)) {
                    podcast.setLanguage(language);
                }
            } catch (Exception e) {
                // do nothing
            }
            return podcast;
        }
        return null;
    }

    /**
     * Sends queued subscribe and unsubscribe changes in batches of 10 ids, each batch carrying the
     * user UUID and the last sync timestamp. The stored timestamp is updated after each accepted
     * batch, so the next batch carries the new value and batches must go in order.
     */
    public static void submitSubscriptionChanges(final Context context) {
        PodcastAddictApplication application = PodcastAddictApplication.getInstance();
        final PodcastDatabase database = application.getDatabase();
        List<Long> idsToSubmit = database.getSubscriptionActionIds();
        // A null context or a null id list sends nothing.
        if (context != null && idsToSubmit != null) {
            try {
                if (!idsToSubmit.isEmpty()) {
                    // Set when the server reports it is out of sync, and checked once after the
                    // batch loop.
                    boolean executeFullResync = false;
                    List<List<Long>> batches = ListPartitioner.partition(idsToSubmit, 10);
                    for (List<Long> batch : batches) {
                        JSONObject jsonTop = null;
                        String result = null;
                        Podcast podcast;
                        try {
                            // idsToDelete is a Set, so an id that is both invalid and acknowledged
                            // is removed only once. podcastsMap maps each sent feed URL back to
                            // its action id for matching the reply.
                            Set<Long> idsToDelete = new HashSet<>(batch.size());
                            Map<String, Long> podcastsMap = new HashMap<>(batch.size());
                            jsonTop = new JSONObject();
                            jsonTop.put("userUUID", AppPreferences.getUuid(context));
                            jsonTop.put("lastUpdateTimeStamp", AppPreferences.getLastSubscriptionsSyncTimeStamp());
                            JSONArray jsonArray = new JSONArray();
                            boolean areIdsToSubmit = false;
                            JSONObject jsonParam = null;
                            for (Long id : batch) {
                                podcast = application.getPodcast(id);
                                // A missing or invalid podcast is dropped from the queue. A valid
                                // podcast is sent when it is unsubscribed or is a feed podcast,
                                // with "registered" set to "1" or "0". A subscribed non-feed
                                // podcast is not sent, and its action stays queued.
                                if (podcast != null && PodcastHelper.isPodcastValid(podcast)) {
                                    if (!podcast.isSubscribed() || PodcastHelper.isFeedPodcast(podcast)) {
                                        areIdsToSubmit = true;
                                        podcastsMap.put(podcast.getFeedUrl(), id);
                                        jsonParam = new JSONObject();
                                        jsonParam.put("url", podcast.getFeedUrl());
                                        jsonParam.put("registered", podcast.isSubscribed() ? "1" : "0");
                                        jsonArray.put(jsonParam);
                                    } else if (!podcast.isInitialized() && !podcast.isSubscribed()) {
                                        idsToDelete.add(id);
                                    }
                                } else {
                                    idsToDelete.add(id);
                                }
                            }

                            // The "podcasts" key is added even when the array is empty. Nothing is
                            // posted then, but invalid ids are still removed below.
                            jsonTop.accumulate("podcasts", jsonArray);

                            if (areIdsToSubmit) {
                                String url = buildUrl(submitPodcastRegistrationUrl);
                                result = WebTools.postJson(url, jsonTop);
                                if (!TextUtils.isEmpty(result)) {
                                    JSONObject jObject = new JSONObject(result);
                                    if (jObject != null) {
                                        // A missing key counts as no error and not synchronized. A
                                        // missing updateTimeStamp becomes -1, which also forces a
                                        // full resync.
                                        boolean error = jObject.has("isError") && jObject.getInt("isError") == 1;
                                        boolean synced = jObject.has("isSynchronized") && jObject.getInt("isSynchronized") == 1;
                                        long updateTimestamp = jObject.has("updateTimeStamp") ? jObject.getLong("updateTimeStamp") : -1;
                                        if (!error) {
                                            if (!synced || updateTimestamp <= 0) {
                                                // Desync found between local and server...
                                                // Let's issue a full sync sequence...
                                                String message = "Server unsynchronized: will proceed to a full synchronization (should have been: " + AppPreferences.getLastSubscriptionsSyncTimeStamp() + " but instead was " + updateTimestamp + ")<input> " + jsonTop.toString() + " / <output> " + result;
                                                // break leaves the batch loop before
                                                // removeServerActions, so neither this batch's
                                                // acknowledgements nor any later batch are
                                                // processed. The full resync after the loop takes
                                                // over.
                                                h.a(new Exception(message));
                                                executeFullResync = true;
                                                break;
                                            } else {
                                                // Only URLs the server echoes back are matched to
                                                // ids and removed; sent URLs missing from the reply
                                                // stay queued. A missing "urls" key throws
                                                // JSONException. A non-array value throws
                                                // ClassCastException, which escapes to the outer
                                                // Throwable catch and ends all batches.
                                                JSONArray urls = (JSONArray) jObject.get("urls");
                                                if (urls != null) {
                                                    for (int i = 0; i < urls.length(); i++) {
                                                        JSONObject resultObject = urls.getJSONObject(i);
                                                        String url2 = resultObject.getString("url");
                                                        if (!TextUtils.isEmpty(url2)) {
                                                            Long id = podcastsMap.get(url2);
                                                            if (id != null) {
                                                                idsToDelete.add(id);
                                                            }
                                                        }
                                                    }
                                                }
                                                AppPreferences.setLastSubscriptionsSyncTimeStamp(updateTimestamp);
                                            }
                                        } else if (jObject.has("errorMessage")) {
                                            String message = jObject.getString("errorMessage");
                                            if (!TextUtils.isEmpty(message)) {
                                                message = "podcastSubscriptionChange - Invalid server answer: " + message;
                                                Log.w("WebServices", message);
                                                getServerUrl();
                                            }
                                        }
                                    }
                                } // else act as if it was successful...
                            }
                            // The modification was successful, remove it from our local database...
                            PodcastAddictApplication.getInstance().getDatabase().removeServerActions(DatabaseAction.UPDATE_USER_SUBSCRIPTIONS, idsToDelete);
                        } catch (SocketTimeoutException e) {
                            Log.e("WebServices", "submitSubscriptionModifications() - Failed to submit new subscription update", e);
                            getServerUrl();
                        } catch (UnknownHostException e) {
                            Log.e("WebServices", "submitSubscriptionModifications() - Failed to submit new subscription update", e);
                            getServerUrl();
                        } catch (JSONException e) {
                            h.a(e);
                            getServerUrl();
                            if (jsonTop != null) {
                                if (result == null)
                                    result = "null";
                                h.a(new Exception("Failed to submit new subscription update: " + jsonTop.toString() + "   -   " + result));
                            }
                        } catch (IOException e) {
                            h.a(e);
                            getServerUrl();

                            // ConnectTimeoutException is an IOException subclass from the Apache
                            // HTTP client. It gets the plain h.a call, but not the extra one
                            // carrying the request body and reply.
                            if (!(e instanceof ConnectTimeoutException)) {
                                // Not a SocketTimeoutException, not a UNKNOWN host. Let's fill a bug report to find the issue...
                                if (jsonTop != null) {
                                    if (result == null)
                                        result = "null";
                                    h.a(new Exception("Failed to submit new subscription update: " + jsonTop.toString() + "   -   " + result));
                                }
                            }
                        }
                    }
                    // The reset flag is stored in every case. syncSubscriptions only runs when the
                    // stored last sync timestamp is not -1.
                    if (executeFullResync) {
                        AppPreferences.setResetUserSubscriptions(true);
                        // Trigger a full refresh...
                        if (AppPreferences.getLastSubscriptionsSyncTimeStamp() != -1) {
                            EpisodeBulkActions.syncSubscriptions(context, true);
                        }
                    }
                }
            } catch (Throwable e) {
                h.a(e);
            }
        }
    }

    /**
     * Builds a comma-separated list of quoted language codes in the iteration order of the
     * language map's values, then passes it through Uri.encode. Example: codes en and fr give
     * 'en','fr', or 'en','fr', '' when getAllEntries adds the empty-language entry. Uri.encode
     * then escapes the commas and the space.
     */
    public static String buildLanguagesFilter(boolean getAllEntries) {
        StringBuilder languagesInString = new StringBuilder();
        Collection<String> languages = PodcastAddictApplication.getInstance().getLanguageCodes(false).values();
        int i = 0;
        for (String language : languages) {
            if (i++ > 0)
                languagesInString.append(",");
            languagesInString.append("'").append(language).append("'");
        }

        if (getAllEntries) {
            languagesInString.append(", ''");
        }

        return Uri.encode(languagesInString.toString());
    }

    /**
     * Sends the UUID together with the installed versionName and the stored version code, and
     * returns true only for an exact "OK" reply. Timeouts and unknown hosts are only logged.
     * Anything else, including a failed package info lookup, goes to h.a. Both cases return false.
     */
    public static boolean pingUser(Context context) {
        boolean result = false;
        if (context != null) {
            try {
                JSONObject jsonParam = new JSONObject();
                String uuid = AppPreferences.getUuid(context);
                jsonParam.put("userUUID", uuid);
                String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                jsonParam.put("appVersion", versionName);
                jsonParam.put("appBuild", AppPreferences.getCurrentVersionCode());

                String url = buildUrl(pingUserUrl);
                String postResult = WebTools.postJson(url, jsonParam);

                result = "OK".equals(postResult);
            } catch (SocketTimeoutException e) {
                Log.e("WebServices", "pingUser() - Failed", e);
            } catch (UnknownHostException e) {
                Log.e("WebServices", "pingUser() - Failed", e);
            } catch (Throwable e) {
                h.a(e);
            }
        }
        return result;
    }

    /**
     * Metadata records go first. The episode pass re-queues incomplete episodes as
     * EPISODE_METADATA records, which this order leaves for a later call.
     */
    public static void submitAllEpisodeStatistics(Context context) {
        submitEpisodeStatistics(context, EntityType.EPISODE_METADATA);
        submitEpisodeStatistics(context, EntityType.EPISODE);
    }

    /**
     * Uploads queued statistics of one entity type in batches of 10 records, grouped per podcast
     * feed URL and then per episode download URL. The records of each episode the server echoes
     * back are then deleted. Being static synchronized, it shares the class lock with
     * submitPodcastStatistics and getServerUrl.
     */
    public synchronized static void submitEpisodeStatistics(Context context, EntityType podcastType) {
        PodcastAddictApplication application = PodcastAddictApplication.getInstance();
        final PodcastDatabase database = application.getDatabase();

        try {
            // Each batch is independent. An exception inside one is caught below and the loop
            // moves on, so the failing batch stays queued while later ones may still go out.
            List<List<SubscriptionRecord>> statsBatches = ListPartitioner.partition(database.getStatisticsByEntity(podcastType), 10);
            for (List<SubscriptionRecord> stats : statsBatches) {
                if (context != null && stats != null) {
                    try {
                        // Without a connection the batch is skipped and stays queued.
                        if (!stats.isEmpty() && NetworkUtils.isConnected(context)) {
                            int statCount = stats.size();
                            // statPerEpisode holds every record of the batch by episode id.
                            // Entries are removed as episodes are deleted or held back, so
                            // whatever is left at the end is what the server did not acknowledge.
                            Map<Long, List<SubscriptionRecord>> statPerEpisode = new HashMap<>(statCount);
                            for (SubscriptionRecord stat : stats) {
                                long id = stat.getEntityId();
                                List<SubscriptionRecord> statForId = statPerEpisode.get(id);
                                if (statForId == null) {
                                    statForId = new ArrayList<>();
                                    statPerEpisode.put(id, statForId);
                                }
                                statForId.add(stat);
                            }

                            Map<String, Long> episodeMap = new HashMap<>();
                            // podcastMap nests episode record lists under the podcast id, so each
                            // podcast appears once in the request with all of its episodes.
                            Map<Long, Map<Long, List<SubscriptionRecord>>> podcastMap = new HashMap<>(statCount);
                            List<Long> idsToRemove = new ArrayList<>(statCount);
                            List<Long> virtualEpisodesWithoutPodcast = new ArrayList<>(statCount);

                            Episode episode;
                            Podcast podcast;
                            long pubId;
                            // Sorts each record. A missing episode, an empty download URL, or a
                            // podcast that is invalid or neither AUDIO nor VIDEO marks the episode
                            // for deletion. A non-feed podcast holds the episode back. Any other
                            // record is filed under podcastMap[podcast][episode].
                            for (SubscriptionRecord stat : stats) {
                                pubId = stat.getEntityId();
                                episode = EpisodeHelper.getEpisode(pubId);
                                if (episode != null && !TextUtils.isEmpty(episode.getDownloadUrl())) {
                                    // Keyed by download URL, so the URLs the server echoes can be
                                    // mapped back to episode ids. Two episodes sharing a URL keep
                                    // only the later id.
                                    episodeMap.put(episode.getDownloadUrl(), episode.getKey());
                                    podcast = application.getPodcast(episode.getPodcastId());
                                    if (PodcastHelper.isPodcastValid(podcast) && (podcast.getType() == MediaType.AUDIO || podcast.getType() == MediaType.VIDEO)) {
                                        if (!PodcastHelper.isFeedPodcast(podcast)) {
                                            virtualEpisodesWithoutPodcast.add(pubId);
                                        } else {
                                            Map<Long, List<SubscriptionRecord>> podcastData = podcastMap.get(episode.getPodcastId());
                                            if (podcastData == null) {
                                                podcastData = new HashMap<>();
                                                podcastMap.put(podcast.getKey(), podcastData);
                                            }
                                            List<SubscriptionRecord> entryData = podcastData.get(pubId);
                                            if (entryData == null) {
                                                entryData = new ArrayList<>();
                                                podcastData.put(pubId, entryData);
                                            }
                                            entryData.add(stat);
                                        }
                                    } else {
                                        idsToRemove.add(pubId);
                                    }
                                } else {
                                    idsToRemove.add(pubId);
                                }
                            }
                            // Since we will execute several pass to avoid routing those episodes
                            // make sure we remove them from the general list
                            for (Long realEpisodeId : virtualEpisodesWithoutPodcast) {
                                // Held-back episodes leave the map without their records being
                                // deleted, so they stay queued and are not counted in startSize.
                                // An id listed once per record is simply removed again.
                                statPerEpisode.remove(realEpisodeId);
                            }

                            // idsToRemove may repeat an episode id once per record. The first pass
                            // removes the map entry, so the repeats add no record keys twice.
                            if (!idsToRemove.isEmpty()) { // invalid podcasts, let's delete from the database
                                List<Long> idsToRemove2 = new ArrayList<>(idsToRemove.size());
                                List<SubscriptionRecord> list;
                                for (Long id : idsToRemove) {
                                    list = statPerEpisode.get(id);
                                    if (list != null) {
                                        for (SubscriptionRecord stat : list) {
                                            idsToRemove2.add(stat.getKey());
                                        }
                                    }
                                    statPerEpisode.remove(id);
                                }
                                int erasedEntries = database.deleteStatistics(idsToRemove2);
                                // Cleared so the same list can collect episodes that turn out
                                // invalid while the JSON is built.
                                idsToRemove.clear();
                                String message = "Removing " + erasedEntries + " deprecated episodes statistics...";
                                Log.d("WebServices", message);
                            }

                            // startSize is the number of episodes still eligible after cleanup,
                            // and it is the expected acknowledgement count for the health check.
                            int startSize = statPerEpisode.size();
                            if (!podcastMap.isEmpty() && !statPerEpisode.isEmpty()) {
                                String result = null;
                                JSONObject jsonTop = new JSONObject();
                                JSONArray jsonArrayTop = new JSONArray();
                                // One JSON object per podcast, holding its feed URL and an
                                // "episodes" array. A podcast whose episodes all turn out invalid
                                // is left out.
                                for (Long podcastId : podcastMap.keySet()) {
                                    podcast = application.getPodcast(podcastId);
                                    JSONObject jsonParam = new JSONObject();
                                    jsonParam.put("url", podcast.getFeedUrl());

                                    Map<Long, List<SubscriptionRecord>> episodes = podcastMap.get(podcastId);
                                    if (episodes != null && !episodes.isEmpty()) {
                                        JSONObject jsonParam2;
                                        JSONArray jsonArray2 = new JSONArray();

                                        for (Long episodeId : episodes.keySet()) {
                                            episode = EpisodeHelper.getEpisode(episodeId);
                                            if (episode == null || TextUtils.isEmpty(episode.getDownloadUrl())) {
                                                idsToRemove.add(episodeId);
                                                continue;
                                            }

                                            List<SubscriptionRecord> stats2 = episodes.get(episodeId);
                                            if (stats2 == null || stats2.isEmpty()) {
                                                idsToRemove.add(episodeId);
                                                continue;
                                            }

                                            jsonParam2 = new JSONObject();
                                            jsonParam2.put("url", episode.getDownloadUrl());

                                            // EPISODE_METADATA records also carry the title, an
                                            // AUDIO or VIDEO type, the publication date, duration,
                                            // a thumbnail URL and the HTML-stripped description.
                                            // Plain EPISODE records send only the counts.
                                            if (podcastType == EntityType.EPISODE_METADATA) {
                                                jsonParam2.put("metadataRequired", true);
                                                jsonParam2.put("name", TextHelper.nullToEmpty(episode.getTitle()));
                                                jsonParam2.put("type", EpisodeHelper.isAudio(episode) ? "AUDIO" : "VIDEO");
                                                jsonParam2.put("publicationDate", episode.getPubDate());
                                                jsonParam2.put("duration", episode.getDuration());
                                                String thumnailUrl = "";
                                                // The thumbnail falls back from the episode cover to
                                                // the podcast thumbnail and then to "". Only names
                                                // accepted by WebTools.isHttpUrl are used.
                                                NamedItem thumbnail = database.getBitmapById(episode.getCoverId());
                                                if (thumbnail != null && WebTools.isHttpUrl(thumbnail.getName())) {
                                                    thumnailUrl = thumbnail.getName();
                                                } else {
                                                    thumbnail = database.getBitmapById(podcast.getThumbnailId());
                                                    if (thumbnail != null && WebTools.isHttpUrl(thumbnail.getName())) {
                                                        thumnailUrl = thumbnail.getName();
                                                    }
                                                }
                                                jsonParam2.put("thumbnail", thumnailUrl);
                                                jsonParam2.put("description", TextHelper.nullToEmpty(MiscUtils.stripHtml(episode.getHtmlDescription())));
                                            } else {
                                                jsonParam2.put("metadataRequired", false);
                                            }
                                            int downloadAction = 0;
                                            int streamingAction = 0;
                                            // Values are summed per kind, and SUBSCRIPTION and any
                                            // other kind are ignored. Example: STREAMING 1,
                                            // STREAMING 1 and DOWNLOAD 1 send streamingNumber 2
                                            // and downloadNumber 1.
                                            for (SubscriptionRecord stat : stats2) { // for each episodes, group up each stats to send only the final value instead of all the stats
                                                switch (stat.getAttributeType()) {
                                                    case SUBSCRIPTION:
                                                        break;
                                                    case STREAMING:
                                                        streamingAction += stat.getValue();
                                                        break;
                                                    case DOWNLOAD:
                                                        downloadAction += stat.getValue();
                                                        break;
                                                    default:
                                                        break;
                                                }
                                            }

                                            jsonParam2.put("downloadNumber", downloadAction);
                                            jsonParam2.put("streamingNumber", streamingAction);

                                            jsonArray2.put(jsonParam2);
                                        }

                                        if (jsonArray2.length() > 0) {
                                            jsonParam.accumulate("episodes", jsonArray2);
                                            jsonArrayTop.put(jsonParam);
                                        }
                                    }
                                }

                                // Diagnostics only. These episodes are not deleted here and stay
                                // in statPerEpisode, so the health check reports them too.
                                if (!idsToRemove.isEmpty()) {
                                    h.a(new Exception("Still got invalid episodes after 1st pass cleanup... (" + idsToRemove.size() + ")"));
                                }

                                int transmittedElements = 0;
                                // No request is made when every podcast was left out, and
                                // transmittedElements then stays 0.
                                if (jsonArrayTop.length() > 0) {
                                    jsonTop.accumulate("podcasts", jsonArrayTop);
                                    String url = buildUrl(updateEpisodeStatsUrl);
                                    result = WebTools.postJson(url, jsonTop);

                                    // Handle the server answer
                                    if (!TextUtils.isEmpty(result)) {
                                        JSONObject jObject;
                                        try {
                                            jObject = new JSONObject(result);
                                            if (jObject != null) {
                                                // A missing "urls" key throws JSONException, caught
                                                // below. A non-array value throws
                                                // ClassCastException, which escapes to the batch
                                                // catch.
                                                JSONArray array = (JSONArray) jObject.get("urls");
                                                if (array != null) {
                                                    transmittedElements = array.length();
                                                    List<Long> idsToDelete2 = new ArrayList<>(array.length());
                                                    JSONObject object;
                                                    List<Long> incompleteEpisode = new ArrayList<>(array.length());
                                                    for (int i = 0; i < array.length(); i++) {
                                                        object = array.getJSONObject(i);
                                                        String url2 = object.getString("url");
                                                        if (!TextUtils.isEmpty(url2)) {
                                                            Long id = episodeMap.get(url2);
                                                            if (id != null) {
                                                                idsToDelete2.add(id);
                                                                // Echoed URLs with "incomplete" set to true are also
                                                                // collected, so their records can be queued again
                                                                // before the originals are deleted.
                                                                if (object.has("incomplete") && object.getBoolean("incomplete") ) {
                                                                    incompleteEpisode.add(id);
                                                                }
                                                            }
                                                        }
                                                    }

                                                    List<SubscriptionRecord> tempStatList;
                                                    List<SubscriptionRecord> recordsToInsert = new ArrayList<>();
                                                    // Records of incomplete episodes are retyped to
                                                    // EPISODE_METADATA and handed to insertStatistics,
                                                    // ahead of the deleteStatistics call below.
                                                    for (Long incompleteId : incompleteEpisode) {
                                                        tempStatList = statPerEpisode.get(incompleteId);
                                                        if (tempStatList != null) {
                                                            for (SubscriptionRecord stat : tempStatList) {
                                                                stat.setEntityType(EntityType.EPISODE_METADATA);
                                                                recordsToInsert.add(stat);
                                                            }
                                                        }
                                                    }

                                                    // Re-queue incomplete episodes as metadata statistics
                                                    if (!recordsToInsert.isEmpty()) {
                                                        long transmittedStats = database.insertStatistics(recordsToInsert);
                                                        String message = transmittedStats + " episodes are incomplete...";
                                                        Log.d("WebServices", message);
                                                    }

                                                    List<SubscriptionRecord> stats3;
                                                    List<Long> idsToRemove3 = new ArrayList<>(idsToDelete2.size());
                                                    // Each acknowledged episode has its records deleted
                                                    // by key and leaves statPerEpisode, so only
                                                    // unacknowledged episodes remain for the health
                                                    // check.
                                                    for (Long id : idsToDelete2) {
                                                        stats3 = statPerEpisode.get(id);
                                                        if (stats3 != null) {
                                                            for (SubscriptionRecord stat : stats3) {
                                                                idsToRemove3.add(stat.getKey());
                                                            }
                                                        }
                                                        statPerEpisode.remove(id);
                                                    }
                                                    int transmittedStats = database.deleteStatistics(idsToRemove3);
                                                    String message = transmittedStats + " episodes statistics successfully submitted";
                                                    Log.d("WebServices", message);
                                                }
                                            }
                                        } catch (JSONException e) {
                                            h.a(new Exception("Failed to publish episode stats. Response: " + TextHelper.nullToEmpty(result)));
                                        }
                                    }
                                }

                                // Health check...
                                if (transmittedElements < startSize) {
                                    for (Long id : statPerEpisode.keySet()) {
                                        try {
                                            episode = database.getEpisodeById(id);
                                            podcast = application.getPodcast(episode.getPodcastId());
                                            h.a(new Exception("Failed to submit episode: " + episode.getDownloadUrl() + " from podcast: " + podcast.getFeedUrl() + " => " + TextHelper.nullToEmpty(result)));
                                        } catch (Throwable error) {
                                            // do nothing
                                        }
                                    }
                                }
                            }
                        }
                    } catch (SocketTimeoutException e) {
                        Log.e("WebServices", "submitEpisodeStatistics() - Failed batch", e);
                    } catch (UnknownHostException e) {
                        Log.e("WebServices", "submitEpisodeStatistics() - Failed batch", e);
                    } catch (Throwable error) {
                        h.a(error);
                        Log.e("WebServices", "submitEpisodeStatistics() - Failed batch", error);
                    }
                }
            }

        } catch (Throwable error) {
            h.a(error);
            Log.e("WebServices", "submitEpisodeStatistics()", error);
        }
    }

    /**
     * Uploads queued podcast-level statistics in batches of 25 records, summed per podcast feed
     * URL, and deletes the records for each URL the server echoes back. Shares the class lock with
     * submitEpisodeStatistics and getServerUrl.
     */
    public static synchronized void submitPodcastStatistics(Context context) {
        PodcastAddictApplication application = PodcastAddictApplication.getInstance();
        final PodcastDatabase database = application.getDatabase();

        try {
            List<List<SubscriptionRecord>> statsBatches = ListPartitioner.partition(database.getPodcastStatistics(), 25);
            for (List<SubscriptionRecord> stats : statsBatches) {
                if (context != null && stats != null) {
                    try {
                        if (!stats.isEmpty() && NetworkUtils.isConnected(context)) {
                            // podcastRecords groups the batch by podcast id. Entries are removed
                            // as podcasts are deleted or held back, leaving only sent but
                            // unacknowledged podcasts for the health check.
                            Map<Long, List<SubscriptionRecord>> podcastRecords = new HashMap<>(stats.size());
                            Podcast podcast;
                            List<SubscriptionRecord> recordsForEpisodes;
                            for (SubscriptionRecord record : stats) {
                                recordsForEpisodes = podcastRecords.get(record.getEntityId());
                                if (recordsForEpisodes == null) {
                                    recordsForEpisodes = new ArrayList<>();
                                    podcastRecords.put(record.getEntityId(), recordsForEpisodes);
                                }
                                recordsForEpisodes.add(record);
                            }

                            int podcastCount = podcastRecords.size();
                            String message = "submitPodcastStatistics() - " + stats.size() + " stats for " + podcastCount + " podcasts";
                            Log.d("WebServices", message);

                            Map<String, Long> realEpisodeMap = new HashMap<>(podcastCount);
                            List<Long> virtualEpisodesWithSubscription = new ArrayList<>(podcastCount);
                            List<Long> deprecatedPodcasts = new ArrayList<>(podcastCount);

                            String result = null;
                            JSONObject jsonTop = new JSONObject();
                            JSONArray jsonArrayTop = new JSONArray();
                            for (Long podcastId : podcastRecords.keySet()) {
                                podcast = application.getPodcast(podcastId);
                                // Invalid podcasts, and those neither AUDIO nor VIDEO, have their
                                // records deleted.
                                if (!PodcastHelper.isPodcastValid(podcast) || (podcast.getType() != MediaType.AUDIO && podcast.getType() != MediaType.VIDEO)) {
                                    deprecatedPodcasts.add(podcastId);
                                    continue;
                                }
                                // A subscribed podcast that is not a feed podcast is held back:
                                // its records stay queued and it is dropped from podcastRecords
                                // below. An unsubscribed non-feed podcast does not match this test
                                // and continues to the summing step.
                                if (podcast.isSubscribed() && !PodcastHelper.isFeedPodcast(podcast)) {
                                    if (podcast.isSubscribed()) {
                                        virtualEpisodesWithSubscription.add(podcastId);
                                    } else {
                                        deprecatedPodcasts.add(podcastId);
                                    }
                                    continue;
                                }

                                realEpisodeMap.put(podcast.getFeedUrl(), podcastId);
                                recordsForEpisodes = podcastRecords.get(podcastId); // can't be null since we are iterating through the map of existing records
                                int subscriptions = 0;
                                int streams = 0;
                                int downloads = 0;
                                // Each kind is summed separately, and any other attribute type
                                // counts nothing. Example: SUBSCRIPTION 1, DOWNLOAD 2 and
                                // STREAMING 1 send subscription 1, download 2 and streaming 1.
                                for (SubscriptionRecord stat : recordsForEpisodes) { // for each episodes, group up each stats to send only the final value instead of all the stats
                                    switch (stat.getAttributeType()) {
                                        case SUBSCRIPTION:
                                            subscriptions += stat.getValue();
                                            break;
                                        case STREAMING:
                                            streams += stat.getValue();
                                            break;
                                        case DOWNLOAD:
                                            downloads += stat.getValue();
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                // A podcast whose three sums are all 0 has its records deleted
                                // without being sent.
                                if (subscriptions == 0 && streams == 0 && downloads == 0) {
                                    deprecatedPodcasts.add(podcastId);
                                    continue;
                                }
                                JSONObject jsonParam = new JSONObject();
                                jsonParam.put("url", podcast.getFeedUrl());
                                jsonParam.put("subscription", subscriptions);
                                jsonParam.put("download", downloads);
                                jsonParam.put("streaming", streams);
                                jsonArrayTop.put(jsonParam);
                            }
                            // Since we will execute several pass to avoid routing those episodes
                            // make sure we remove them from the general list
                            for (Long realEpisodeId : virtualEpisodesWithSubscription) {
                                podcastRecords.remove(realEpisodeId);
                            }

                            // Step 1. remove deprecated entries...
                            if (!deprecatedPodcasts.isEmpty()) { // invalid podcasts, let's delete from the database
                                List<Long> idsToRemove2 = new ArrayList<>(deprecatedPodcasts.size());
                                List<SubscriptionRecord> list;
                                for (Long id : deprecatedPodcasts) {
                                    list = podcastRecords.get(id);
                                    if (list != null) {
                                        for (SubscriptionRecord stat : list) {
                                            idsToRemove2.add(stat.getKey());
                                        }
                                    }
                                    podcastRecords.remove(id);
                                }
                                int erasedEntries = database.deleteStatistics(idsToRemove2);
                                message = "Removing " + erasedEntries + " deprecated podcasts statistics...";
                                Log.d("WebServices", message);
                            }

                            int transmittedElements = 0;
                            // No request is made when every podcast was held back or deleted, and
                            // transmittedElements then stays 0.
                            if (jsonArrayTop.length() > 0) {
                                jsonTop.accumulate("podcasts", jsonArrayTop);
                                String url = buildUrl(updatePodcastStatsUrl);
                                result = WebTools.postJson(url, jsonTop);

                                // Handle the server answer
                                if (!TextUtils.isEmpty(result)) {
                                    JSONObject jObject;
                                    try {
                                        jObject = new JSONObject(result);
                                        if (jObject != null) {
                                            // As in submitEpisodeStatistics, a missing "urls" key
                                            // is caught below as JSONException, while a non-array
                                            // value escapes as ClassCastException to the batch
                                            // catch.
                                            JSONArray array = (JSONArray) jObject.get("urls");
                                            if (array != null) {
                                                transmittedElements = array.length();
                                                List<Long> idsToDelete2 = new ArrayList<>(array.length());
                                                JSONObject object;
                                                for (int i = 0; i < array.length(); i++) {
                                                    object = array.getJSONObject(i);
                                                    String url2 = object.getString("url");
                                                    if (!TextUtils.isEmpty(url2)) {
                                                        // realEpisodeMap is keyed by feed URL, so two
                                                        // podcasts sharing a URL resolve to the later id.
                                                        Long id = realEpisodeMap.get(url2);
                                                        if (id != null) {
                                                            idsToDelete2.add(id);
                                                        }
                                                    }
                                                }

                                                // Step 2. Delete the submitted entries from the database
                                                List<SubscriptionRecord> stats3;
                                                List<Long> idsToRemove3 = new ArrayList<>(idsToDelete2.size());
                                                for (Long id : idsToDelete2) {
                                                    stats3 = podcastRecords.get(id);
                                                    if (stats3 != null) {
                                                        for (SubscriptionRecord stat : stats3) {
                                                            idsToRemove3.add(stat.getKey());
                                                        }
                                                    }
                                                    podcastRecords.remove(id);
                                                }
                                                int transmittedStats = database.deleteStatistics(idsToRemove3);
                                                message = transmittedStats + " podcast statistics successfully submitted";
                                                Log.d("WebServices", message);
                                            }
                                        }
                                    } catch (JSONException e) {
                                        h.a(new Exception("Failed to publish podcast stats. Response: " + TextHelper.nullToEmpty(result)));
                                    }
                                }
                            }
                            // Health check...
                            if (transmittedElements < podcastCount) {
                                for (Long id : podcastRecords.keySet()) {
                                    try {
                                        podcast = application.getPodcast(id);
                                        h.a(new Exception("Failed to submit podcast: " + podcast.getFeedUrl() + " => " + TextHelper.nullToEmpty(result)));
                                    } catch (Throwable error) {
                                        // do nothing
                                    }
                                }
                            }
                        }
                    } catch (SocketTimeoutException e) {
                        Log.e("WebServices", "submitEpisodeStatistics() - Failed batch", e);
                    } catch (UnknownHostException e) {
                        Log.e("WebServices", "submitEpisodeStatistics() - Failed batch", e);
                    } catch (Throwable error) {
                        h.a(error);
                        Log.e("WebServices", "submitEpisodeStatistics() - Failed batch", error);
                    }
                }
            }

        } catch (Throwable error) {
            h.a(error);
            Log.e("WebServices", "submitEpisodeStatistics()", error);
        }
    }

    /**
     * Posts a single global counter as {"key":"skippedSilences","value":statsValue}. Returns true
     * only for an exact "OK" reply, and false for a null context or any failure.
     */
    public static boolean submitSkippedSilencesStats(Context context, int statsValue) {
        boolean result = false;
        if (context != null) {
            try {
                JSONObject jsonParam = new JSONObject();
                jsonParam.put("key", "skippedSilences");
                jsonParam.put("value", statsValue);

                String url = buildUrl(updateGlobalStatsUrl);
                String postResult = WebTools.postJson(url, jsonParam);

                result = "OK".equals(postResult);
            } catch (SocketTimeoutException e) {
                Log.e("WebServices", "submitSkippedSilencesStats() - Failed", e);
            } catch (UnknownHostException e) {
                Log.e("WebServices", "submitSkippedSilencesStats() - Failed", e);
            } catch (Throwable e) {
                h.a(e);
            }
        }
        return result;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so it never fails and the original throwable
        // propagates unchanged. Callers write throw sneakyThrow(e) so the compiler sees that the
        // statement cannot complete normally.
        throw (T) thrown;
    }
}
