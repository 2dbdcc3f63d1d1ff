package com.velbero.podcast.addict.v2;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Process;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.google.analytics.tracking.android.Tracker;
import com.google.android.gms.ads.InterstitialAd;
import com.google.sample.castcompanionlibrary.cast.VideoCastManager;
import com.velbero.podcast.addict.v2.activity.task.PodcastRefreshTask;
import com.velbero.podcast.addict.v2.adapter.NavigationItem;
import com.velbero.podcast.addict.v2.database.PodcastDatabase;
import com.velbero.podcast.addict.v2.f.bitmap.BitmapLoader;
import com.velbero.podcast.addict.v2.helpers.ActivityHelper;
import com.velbero.podcast.addict.v2.helpers.AppPreferences;
import com.velbero.podcast.addict.v2.helpers.MenuLabelHelper;
import com.velbero.podcast.addict.v2.model.Chapter;
import com.velbero.podcast.addict.v2.model.Tag;
import com.velbero.podcast.addict.v2.model.Episode;
import com.velbero.podcast.addict.v2.model.FilterOptions;
import com.velbero.podcast.addict.v2.model.MediaFile;
import com.velbero.podcast.addict.v2.model.Podcast;
import com.velbero.podcast.addict.v2.receiver.PodcastAddictPlayerReceiver;
import com.velbero.podcast.addict.v2.service.PlayerService;
import com.velbero.podcast.addict.v2.service.PodcastAddictService;
import com.velbero.podcast.addict.v2.service.player.PlayerTask;
import com.velbero.podcast.addict.v2.util.AdHelper;
import com.velbero.podcast.addict.v2.util.NetworkUtils;
import com.velbero.podcast.addict.v2.util.RSSFeedTool;
import com.velbero.podcast.addict.v2.util.StorageHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The application singleton. onCreate opens the preferences and the database, then hands the
 * startup work to AppHandler; the podcast, network (team), tag and language caches are filled by
 * the loader threads AppHandler starts, and any miss falls back to the database.
 */
public class PodcastAddictApplication extends Application {

    /**
     * The build's distribution channel. MOBIROO would unlock the donation features.
     */
    public static final StoreType distributionChannel = StoreType.GOOGLE_PLAY_STORE;

    /**
     * Days between two rating dialog checks (AppHandler message 6).
     */
    public static final int retryCount = 10;

    /**
     * Days after install before the ad removal dialog is offered (AppHandler message 11).
     */
    public static final int defaultCacheDays = 14;

    public static final boolean honeycombOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;

    /**
     * Display density, read from the default display by initDefaultDisplay. 1 (mdpi) until then.
     */
    public static float screenDensity = 1.0f;

    private static PodcastAddictApplication instance = null;

    private SharedPreferences preferences = null;
    private PodcastDatabase dataManager = null;
    private BitmapLoader dataHolder = null;
    private AppHandler appHandler = null;

    private final Object podcastLock = new Object();
    private final Map<Long, Podcast> podcasts = new ConcurrentHashMap<>();
    private boolean podcastCacheLoaded = false;
    private final Map<Long, MediaFile> teams = new ConcurrentHashMap<>();
    private final Map<Long, Tag> tags = new ConcurrentHashMap<>();
    private volatile Map<String, String> languageCodes = null;

    private List<String> secondaryStorageDirs = null;
    private boolean storageWarningAccepted = false;

    /**
     * Network state as built by NetworkUtils.getNetworkState, the Wi-Fi network id it was taken on,
     * and whether that Wi-Fi network is one of the authorized ones.
     */
    private volatile FilterOptions networkState = null;
    private volatile int wifiNetworkId = -1;
    private volatile boolean authorizedNetwork = false;
    private volatile List<String> authorizedNetworkIds = new ArrayList<>();

    private volatile boolean castEnabled = false;
    private volatile boolean castStopRequested = false;
    private volatile boolean restoreInProgress = false;
    private volatile boolean exiting = false;
    private volatile boolean updateRunning = false;
    private volatile Episode sessionEpisode = null;
    private WeakReference<Activity> currentActivity = new WeakReference<>(null);

    private Tracker tracker = null;
    private InterstitialAd interstitialAd = null;

    public static PodcastAddictApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        initPreferences(false);
        updateLocale();

        PodcastDatabase.initializeInstance(this);
        dataManager = PodcastDatabase.getInstance();
        // Opened once for the life of the process: the query methods expect an open database.
        dataManager.getDatabase();

        // Built here, on the main thread, because the loader's handler binds to this Looper.
        dataHolder = new BitmapLoader(this, dataManager);

        // The player actions EventBroadcaster sends locally (widget buttons, PlayerHelper) while no
        // player is running go to the player receiver, which brings the player service up.
        IntentFilter playerActions = new IntentFilter();
        for (String action : new String[]{"toggle", "nexttrack", "previoustrack", "jumpforward", "jumpbackward"}) {
            playerActions.addAction("com.bambuna.podcastaddict.service.player." + action);
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(new PodcastAddictPlayerReceiver(), playerActions);

        appHandler = new AppHandler(this);
        // Caches first, then the network state, then the lighter work.
        appHandler.sendEmptyMessage(7);
        appHandler.sendEmptyMessage(2);
        if (AppPreferences.isMediaButtonHighPriority()) {
            appHandler.sendEmptyMessage(1);
        }
        appHandler.sendEmptyMessageDelayed(4, 1000L);
        appHandler.sendEmptyMessageDelayed(5, 2000L);
        appHandler.sendEmptyMessageDelayed(6, 10000L);
        appHandler.sendEmptyMessageDelayed(11, 10000L);
        appHandler.sendEmptyMessageDelayed(9, 15000L);
        appHandler.sendEmptyMessageDelayed(10, 20000L);
        appHandler.sendEmptyMessageDelayed(13, 30000L);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A configuration change brings back the system locale.
        updateLocale();
    }

    /**
     * Opens the default preferences. With reload (after a restore has overwritten the file) they
     * are read from disk again. Also records the install date and the version codes.
     */
    @SuppressWarnings("deprecation")
    public void initPreferences(boolean reload) {
        if (reload) {
            preferences = getSharedPreferences(getPackageName() + "_preferences", Context.MODE_MULTI_PROCESS);
        } else {
            preferences = PreferenceManager.getDefaultSharedPreferences(this);
        }
        // AppPreferences fetches the instance set above on its next read.
        AppPreferences.clearCachedPreferences();

        if (AppPreferences.getInstallDate() <= 0) {
            AppPreferences.setInstallDate(System.currentTimeMillis());
        }

        int versionCode = getVersionCode();
        int storedVersionCode = AppPreferences.getCurrentVersionCode();
        if (storedVersionCode == -1) {
            AppPreferences.setNewInstall(true);
            AppPreferences.setCurrentVersionCode(versionCode);
        } else if (storedVersionCode != versionCode) {
            AppPreferences.setPreviousVersionCode(storedVersionCode);
            AppPreferences.setCurrentVersionCode(versionCode);
            AppPreferences.setNewVersion(true);
        }

        setAuthorizedNetworkIds(AppPreferences.getAuthorizedNetworkIds());
    }

    @SuppressWarnings("deprecation")
    private int getVersionCode() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    public PodcastDatabase getDatabase() {
        return dataManager;
    }

    public BitmapLoader getDataHolder() {
        return dataHolder;
    }

    /**
     * Applies the language chosen in the settings, or the system one for the default choice.
     */
    @SuppressWarnings("deprecation")
    public void updateLocale() {
        String language = AppPreferences.getAppLocale().getLanguage();
        Locale locale = (language == null) ? Resources.getSystem().getConfiguration().locale : new Locale(language);
        Locale.setDefault(locale);
        Configuration config = new Configuration(getResources().getConfiguration());
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    public void initDefaultDisplay() {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        screenDensity = metrics.density;
    }

    public float getDensity() {
        return screenDensity;
    }

    // Podcasts

    /**
     * Loads every subscribed podcast into the cache.
     */
    public void loadPodcastCache() {
        synchronized (podcastLock) {
            for (Podcast podcast : dataManager.getSubscribedPodcasts()) {
                podcasts.put(podcast.getKey(), podcast);
            }
            podcastCacheLoaded = true;
        }
    }

    /**
     * A podcast missing from the cache is read from the database and cached. -1 gives null.
     */
    public Podcast getPodcast(long podcastId) {
        Podcast podcast = null;
        if (podcastId != -1) {
            podcast = podcasts.get(podcastId);
            if (podcast == null) {
                podcast = dataManager.getPodcastById(podcastId);
                cachePodcast(podcast);
            }
        }
        return podcast;
    }

    public void cachePodcast(Podcast podcast) {
        if (podcast != null) {
            podcasts.put(podcast.getKey(), podcast);
        }
    }

    /**
     * The subscribed podcasts, as a new list.
     */
    public List<Podcast> getPodcasts() {
        synchronized (podcastLock) {
            if (!podcastCacheLoaded) {
                loadPodcastCache();
            }
        }
        List<Podcast> result = new ArrayList<>(podcasts.size());
        for (Podcast podcast : podcasts.values()) {
            if (podcast.isSubscribed()) {
                result.add(podcast);
            }
        }
        return result;
    }

    // Networks (teams)

    public void loadEpisodeCache() {
        for (MediaFile team : dataManager.getAllTeams()) {
            teams.put(team.getKey(), team);
        }
    }

    public void clearEpisodeCache() {
        teams.clear();
    }

    /**
     * A network missing from the cache is read from the database and cached.
     */
    public MediaFile getMediaFile(long teamId) {
        MediaFile team = null;
        if (teamId != -1) {
            team = teams.get(teamId);
            if (team == null) {
                team = dataManager.getTeamById(teamId);
                cachePodcast(team);
            }
        }
        return team;
    }

    public void cachePodcast(MediaFile team) {
        if (team != null) {
            teams.put(team.getKey(), team);
        }
    }

    /**
     * The cached network with this name, or null.
     */
    public MediaFile findPodcastByName(String name) {
        if (!TextUtils.isEmpty(name)) {
            for (MediaFile team : teams.values()) {
                if (name.equals(team.getName())) {
                    return team;
                }
            }
        }
        return null;
    }

    public void removeNetwork(MediaFile team) {
        if (team != null) {
            teams.remove(team.getKey());
        }
    }

    /**
     * A network is eligible when its language is one of the selected language codes.
     */
    public boolean isEligibleNetwork(String language) {
        return getLanguageCodes(false).containsValue(language);
    }

    /**
     * Refreshes the podcasts of the given networks in the background. isUpdateRunning is true until
     * the refresh calls refreshAfterUpdate.
     */
    public void refreshNetworks(List<Long> networkIds, boolean checkNetwork, boolean silent) {
        if (networkIds != null && !networkIds.isEmpty()) {
            updateRunning = true;
            ActivityHelper.executeTaskWithList(new PodcastRefreshTask(checkNetwork, silent), networkIds);
        }
    }

    public boolean isUpdateRunning() {
        return updateRunning;
    }

    public void refreshAfterUpdate() {
        updateRunning = false;
    }

    /**
     * Reloads the network cache from the database once the network list has been updated.
     */
    public void refreshAfterNetworkUpdate() {
        clearEpisodeCache();
        loadEpisodeCache();
    }

    // Tags

    public void loadFeedCache() {
        for (Tag tag : dataManager.getAllTags()) {
            tags.put(tag.getKey(), tag);
        }
    }

    public void clearFeedCache() {
        tags.clear();
    }

    /**
     * A tag missing from the cache is read from the database and cached.
     */
    public Tag getTag(long tagId) {
        Tag tag = tags.get(tagId);
        if (tag == null) {
            tag = dataManager.getTagById(tagId);
            cacheFeed(tag);
        }
        return tag;
    }

    public void cacheFeed(Tag tag) {
        if (tag != null) {
            tags.put(tag.getKey(), tag);
        }
    }

    // Languages: language name -> language code

    public void loadLanguageCodes() {
        languageCodes = Collections.synchronizedMap(new HashMap<>(dataManager.getLanguageNames()));
    }

    /**
     * With reload, or before the first load, the codes are read from the database.
     */
    public Map<String, String> getLanguageCodes(boolean reload) {
        if (reload || languageCodes == null) {
            loadLanguageCodes();
        }
        return languageCodes;
    }

    public void addLanguage(String language, String code) {
        dataManager.insertSupportedLanguage(language, code);
        getLanguageCodes(false).put(language, code);
    }

    public void removeLanguage(String language) {
        dataManager.deleteSupportedLanguage(language);
        getLanguageCodes(false).remove(language);
    }

    // Navigation drawer

    public List<NavigationItem> getMainMenuItems() {
        List<NavigationItem> items = new ArrayList<>();
        items.add(createMenuItem(Destination.PODCASTS, R.drawable.subscriptions));
        items.add(createMenuItem(Destination.PLAYER, R.drawable.ic_action_volume_on));
        items.add(createMenuItem(Destination.PLAYLIST, R.drawable.playlist));
        items.add(createMenuItem(Destination.DOWNLOAD_MANAGER, R.drawable.stat_sys_download));
        items.add(createMenuItem(Destination.TRASH, R.drawable.ic_action_trash));
        return items;
    }

    public List<NavigationItem> getFilterMenuItems() {
        List<NavigationItem> items = new ArrayList<>();
        items.add(createMenuItem(Destination.LASTEST_EPISODES, R.drawable.rss_feed));
        items.add(createMenuItem(Destination.DOWNLOADED_EPISODES, R.drawable.av_download));
        items.add(createMenuItem(Destination.FAVORITE_EPISODES, R.drawable.rating_important));
        items.add(createMenuItem(Destination.PLAYBACK_IN_PROGRESS_EPISODES, R.drawable.play_light));
        items.add(createMenuItem(Destination.ALL_EPISODES, R.drawable.collections_view_as_list));
        items.add(createMenuItem(Destination.SEARCH_EPISODES, R.drawable.ic_action_search));
        return items;
    }

    private NavigationItem createMenuItem(Destination destination, int iconResId) {
        return new NavigationItem(destination, iconResId, MenuLabelHelper.getMenuLabel(this, destination));
    }

    /**
     * Release notes of the versions newer than the one used before the last upgrade.
     */
    @SuppressWarnings("unchecked")
    public List<Chapter> getChangelog() {
        return RSSFeedTool.getChangeLogs(AppPreferences.getPreviousVersionCode());
    }

    // Services and player

    public PlayerTask getPlayerTask() {
        return PlayerTask.getInstance();
    }

    /**
     * Starts the player service when it is not running. The task is then null until the service
     * has built it.
     */
    public PlayerTask getPlayerService() {
        PlayerTask playerTask = PlayerTask.getInstance();
        if (playerTask == null) {
            startPlayerService();
        }
        return playerTask;
    }

    public boolean isPlayerServiceStarted() {
        return PlayerTask.getInstance() != null;
    }

    public void startPlayerService() {
        startService(new Intent(this, PlayerService.class));
    }

    @SuppressWarnings("deprecation")
    public boolean isMainServiceStarted() {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : activityManager.getRunningServices(Integer.MAX_VALUE)) {
            if (PodcastAddictService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public void startMainService() {
        startService(new Intent(this, PodcastAddictService.class));
    }

    public Episode getSessionData() {
        return sessionEpisode;
    }

    /**
     * The episode that was playing, or null once playback has stopped.
     */
    public void setSessionData(Episode episode) {
        sessionEpisode = episode;
    }

    // Cast

    public static VideoCastManager getCastManager(Context context) {
        return VideoCastManager.getInstance(context);
    }

    public boolean isCastEnabled() {
        return castEnabled;
    }

    public void setCastEnabled(boolean castEnabled) {
        this.castEnabled = castEnabled;
    }

    public void setCastStopRequested(boolean castStopRequested) {
        this.castStopRequested = castStopRequested;
    }

    // Network state and authorized Wi-Fi networks

    public FilterOptions getDataManager() {
        return networkState;
    }

    public void setDataManager(FilterOptions networkState) {
        this.networkState = networkState;
    }

    /**
     * Reads the current network state and stores it.
     */
    public FilterOptions loadDataManager() {
        networkState = NetworkUtils.getNetworkState(this);
        return networkState;
    }

    public int getWifiNetworkId() {
        return wifiNetworkId;
    }

    /**
     * Stores the id of the Wi-Fi network in use (-1 for none) and checks it against the authorized
     * ones.
     */
    public void setWifiNetworkId(int wifiNetworkId) {
        this.wifiNetworkId = wifiNetworkId;
        updateAuthorizedNetwork(wifiNetworkId);
    }

    /**
     * Checks the given Wi-Fi network id against the authorized ones and keeps the answer for
     * isAuthorizedNetwork.
     */
    public boolean updateAuthorizedNetwork(int wifiNetworkId) {
        authorizedNetwork = authorizedNetworkIds.contains(String.valueOf(wifiNetworkId));
        return authorizedNetwork;
    }

    public boolean isAuthorizedNetwork() {
        return authorizedNetwork;
    }

    public void setAuthorizedNetworkIds(List ids) {
        List<String> authorizedIds = new ArrayList<>();
        if (ids != null) {
            for (Object id : ids) {
                authorizedIds.add(String.valueOf(id));
            }
        }
        authorizedNetworkIds = authorizedIds;
        updateAuthorizedNetwork(wifiNetworkId);
    }

    // Storage

    /**
     * App folders on the secondary storage units, computed on first use.
     */
    @SuppressWarnings("unchecked")
    public synchronized List<String> getSecondaryStorageDirs() {
        if (secondaryStorageDirs == null) {
            secondaryStorageDirs = StorageHelper.getSecondaryStorageDirs(this);
        }
        return secondaryStorageDirs;
    }

    public boolean hasSecondaryStorage() {
        return !getSecondaryStorageDirs().isEmpty();
    }

    /**
     * True when the download folder is not the default app storage folder.
     */
    public boolean isCustomStorageEnabled() {
        String folder = AppPreferences.getDownloadFolder();
        return !TextUtils.isEmpty(folder) && !folder.equals(StorageHelper.getStoragePath(this));
    }

    /**
     * True when the download folder lies on a secondary (removable) storage unit.
     */
    public boolean isExternalStorageUsed() {
        String folder = AppPreferences.getDownloadFolder();
        if (!TextUtils.isEmpty(folder)) {
            for (String dir : getSecondaryStorageDirs()) {
                // The unit's root is the part before the app specific "/Android/..." folders.
                int index = dir.indexOf("/Android/");
                String root = index > 0 ? dir.substring(0, index) : dir;
                if (folder.startsWith(root)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Once the storage warning has been accepted, the folder is not checked again in this process.
     */
    public boolean isStorageCheckDisabled() {
        return storageWarningAccepted;
    }

    public void setStorageWarningAccepted(boolean storageWarningAccepted) {
        this.storageWarningAccepted = storageWarningAccepted;
    }

    // Analytics and ads

    /**
     * The tracker exists only while the statistics setting is on.
     */
    public void initAnalytics() {
        setAnalyticsOptOut(AppPreferences.isStatsEnabled());
    }

    public void setAnalyticsOptOut(boolean statsEnabled) {
        tracker = statsEnabled ? new Tracker() : null;
    }

    public Tracker getTracker() {
        return tracker;
    }

    public boolean isGoogleAdsEnabled() {
        return distributionChannel != StoreType.AMAZON;
    }

    public boolean isAdFree() {
        return ActivityHelper.isDonationUnlocked(this);
    }

    public InterstitialAd getInterstitialAd() {
        return interstitialAd;
    }

    public void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        requestAd();
    }

    /**
     * Loads the next interstitial ad.
     */
    public void requestAd() {
        if (interstitialAd != null) {
            interstitialAd.loadAd(AdHelper.buildAdRequest());
        }
    }

    // Restore and exit

    public boolean isRestoreInProgress() {
        return restoreInProgress;
    }

    public void setRestoreInProgress(boolean restoreInProgress) {
        this.restoreInProgress = restoreInProgress;
    }

    /**
     * Drops the pending startup work, stops the update and download service and cancels the
     * pending artwork loads.
     */
    public void cancelBackgroundTasks() {
        if (appHandler != null) {
            appHandler.removeCallbacksAndMessages(null);
        }
        stopService(new Intent(this, PodcastAddictService.class));
        if (dataHolder != null) {
            dataHolder.notifyHandler(true, true);
        }
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }

    public boolean isExiting() {
        return exiting;
    }

    /**
     * Stops the background work and the services, closes the screens and ends the process, so the
     * next start reads the settings and the database again.
     */
    public void exitApp(Context context) {
        exiting = true;
        cancelBackgroundTasks();
        stopService(new Intent(this, PlayerService.class));
        Activity activity = currentActivity.get();
        if (activity != null) {
            activity.finish();
        }
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
        Process.killProcess(Process.myPid());
    }
}
