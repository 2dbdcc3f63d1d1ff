package com.velbero.podcast.addict.v2.model.helper;

import android.text.TextUtils;

import com.velbero.podcast.addict.v2.DownloadStatus;
import com.velbero.podcast.addict.v2.helpers.EpisodeHelper;
import com.velbero.podcast.addict.v2.model.Episode;
import com.velbero.podcast.addict.v2.util.FileTools;

import java.io.File;

/**
 * Common stuff used in various places ...
 */
public class ModelBase {

    /**
     * Creates a virtual episode based on a file representation ...
     *
     * @param file        Local file of the episode, may be null
     */
    public static Episode createEpisode(long podcastId, File file, String rootFolder, String fileUrl) {
        // Stays null when fileUrl is null or empty. A null file is allowed, and each file-based
        // value then gets a fallback.
        Episode episode = null;
        if (!TextUtils.isEmpty(fileUrl)) {
            episode = new Episode();
            episode.setPodcastId(podcastId);
            episode.setVirtual(true);
            // Without a file, the current time stands in for the file's modification time.
            episode.setDownloadedDate(file == null ? System.currentTimeMillis() : file.lastModified());
            episode.setDownloadStatus(file == null ? DownloadStatus.NOT_DOWNLOADED : DownloadStatus.DOWNLOADED);
            episode.setDownloadUrl(fileUrl);
            episode.setGuid(fileUrl);
            episode.setLocalFileName(file == null ? null : fileUrl);
            // -99L is the key createEmpty gives the placeholder podcast, so episodes of that
            // podcast are not marked new.
            episode.setNew(podcastId != -99L);
            episode.setSize(file == null ? 0 : file.length());
            episode.setCoverId(-1);
            episode.setMimeType(FileTools.getMimeType(file == null ? fileUrl : file.getName()));
            // Built from the value setMimeType just stored, so these two lines must stay in this
            // order.
            episode.setMediaType(EpisodeHelper.resolveMediaType(episode.getMimeType()));
            EpisodeHelper.updateEpisodeDataFromId3(episode, rootFolder);
            EpisodeHelper.updateEpisodeMetadata(episode, rootFolder);
            // Runs after updateEpisodeDataFromId3, so the fallback date applies only when the tags
            // gave no positive date.
            if (episode.getPubDate() <= 0) {
                episode.setPubDate(file == null ? System.currentTimeMillis() : file.lastModified());
            }

            // An empty or digits-only title, e.g. "0042", is replaced by the file name without its
            // extension.
            if (TextUtils.isEmpty(episode.getTitle()) || TextUtils.isDigitsOnly(episode.getTitle())) {
                episode.setTitle(file == null ? FileTools.removeFileExtension(FileTools.getFileNameFromUrl(fileUrl)) : FileTools.removeFileExtension(file.getName()));
            }
        }
        return episode;
    }
}
