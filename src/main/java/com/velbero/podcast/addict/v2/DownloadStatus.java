package com.velbero.podcast.addict.v2;

/**
 * Episode download status. The downloaded_status column stores the constant name.
 */
public enum DownloadStatus {

    NOT_DOWNLOADED,
    DOWNLOAD_IN_PROGRESS,
    DOWNLOADED
}
