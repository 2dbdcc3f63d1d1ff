package com.velbero.podcast.addict.v2.model.helper;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.velbero.podcast.addict.v2.MediaType;
import com.velbero.podcast.addict.v2.PodcastAddictApplication;
import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.UpdateStatus;
import com.velbero.podcast.addict.v2.activity.AbstractWorkerActivity;
import com.velbero.podcast.addict.v2.helpers.ActivityHelper;
import com.velbero.podcast.addict.v2.helpers.PodcastHelper;
import com.velbero.podcast.addict.v2.model.Podcast;

import java.util.Collection;
import java.util.Collections;

/**
 * Podcast factory class
 */
public class PodcastFactory {

    /**
     * Create a "virtual" podcast ...
     */
    public static Podcast createVirtualPodcast(Context context, String rootPodcastName, String podcastName) {
        // Stays null unless context and both names are present and non-empty.
        Podcast podcast = null;
        if (context != null && !TextUtils.isEmpty(rootPodcastName) && !TextUtils.isEmpty(podcastName)) {
            podcast = new Podcast();
            podcast.setVirtual(true);
            podcast.setComplete(true);
            // Set while customName is still null, so customName becomes rootPodcastName.
            podcast.setTitle(rootPodcastName);
            podcast.setFeedUrl(podcastName);
            podcast.setSubscribed(true);
            podcast.setTeamId(-1);
            // The thumbnail id is looked up for podcastName + "/logo.png" and stored through
            // setThumbnailId.
            podcast.setThumbnailId(PodcastAddictApplication.getInstance().getDatabase().getOrInsertBitmapId(podcastName + "/" + "logo.png"));
            podcast.setCategories(context.getString(R.string.virtualPodcastCategory));
            podcast.setCategory(context.getString(R.string.virtualPodcastCategory));
            podcast.setType(MediaType.VIRTUAL);
            podcast.setDescription(podcastName);
        }
        return podcast;
    }


    /**
     * Used to mark a podcast as "DONE"
     */
    public static Podcast markAsDone(Podcast podcast) {
        // Null passes straight through. Otherwise initialized is cleared and the state is set to DONE.
        if (podcast != null) {
            podcast.setInitialized(false);
            podcast.setUpdateStatus(UpdateStatus.DONE);
        }
        return podcast;
    }

    /**
     * Stores the podcasts and optionally triggers a refresh ...
     */
    public static void addToLibrary(Activity activity, Collection<Podcast> podcasts, boolean refresh) {
        // A null collection does nothing. The refresh runs only when asked and only for an
        // AbstractWorkerActivity; any other activity just gets the insert.
        if (podcasts != null) {
            PodcastAddictApplication.getInstance().getDatabase().insertPodcasts(podcasts);
            if (refresh && activity instanceof AbstractWorkerActivity) {
                ((AbstractWorkerActivity) activity).updatePodcasts(ActivityHelper.extractPodcastIds(podcasts));
            }
        }
    }

    /**
       * Create a new podcast ...
       */
    public static Podcast createPodcast(String url, long timeInMillis, boolean synchronize) {
        Podcast podcast = null;
        if (!TextUtils.isEmpty(url)) {
            podcast = new Podcast();

            podcast.setVirtual(false);
            // An empty title leaves customName empty, so the first real setTitle later fills it.
            podcast.setTitle("");
            podcast.setThumbnailId(-1);
            podcast.setFeedUrl(url);
            podcast.setTeamId(timeInMillis);
            podcast.setSubscribed(synchronize);
            podcast.setCategories("");
            podcast.setComplete(false);
            podcast.setType(MediaType.UNINITIALIZED);

            // If the podcast is a Youtube channel, enforce it here ...
            if (PodcastHelper.isYoutubePodcast(podcast)) {
                String youtubeCategory = PodcastAddictApplication.getInstance().getString(R.string.youtubeTag);
                podcast.setCategory(youtubeCategory);
                // The tag is attached only when it already exists, i.e. getTagByName does not
                // return null.
                if (PodcastAddictApplication.getInstance().getDatabase().getTagByName(youtubeCategory) != null) {
                    PodcastAddictApplication.getInstance().getDatabase().setPodcastTags(podcast.getKey(), Collections.singletonList(youtubeCategory));
                }
            }

            // Also clears initialized, which createEmpty sets to true.
            markAsDone(podcast);
        }
        return podcast;
    }

    /**
     * Creates an empty placeholder podcast
     */
    public static Podcast createEmpty() {
        Podcast podcast = new Podcast();
        // -99L is the key ModelBase.createEpisode checks to leave episodes unplayed.
        podcast.setKey(-99L);
        podcast.setVirtual(true);
        podcast.setComplete(true);
        podcast.setTitle("");
        podcast.setThumbnailId(-1);
        podcast.setFeedUrl("");
        podcast.setTeamId(-1);
        podcast.setSubscribed(false);
        podcast.setCategories("");
        // This later call wins, so the placeholder ends with complete false.
        podcast.setComplete(false);
        podcast.setType(MediaType.UNINITIALIZED);
        // Hidden, unlike podcasts from createPodcast, which pass through markAsDone.
        podcast.setInitialized(true);
        podcast.setUpdateStatus(UpdateStatus.DONE);
        return podcast;
    }

}
