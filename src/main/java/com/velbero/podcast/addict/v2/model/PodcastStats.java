/*
 * Mutable set of per-podcast counters total, unplayed, played, downloads and errors, plus a
 * DownloadStatus and the owning Podcast. Values are stored exactly as given; nothing checks that
 * played plus unplayed equals total or that counts are non-negative.
 */
package com.velbero.podcast.addict.v2.model;

import com.velbero.podcast.addict.v2.DownloadStatus;

public class PodcastStats {
    private Podcast owner;
    private int total;
    private int unplayed;
    private int played;
    private int downloads;
    private int errors;
    /**
     * Null until setStatus runs, as is owner; the int counters start at 0.
     */
    private DownloadStatus status;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public Podcast getOwner() {
        return owner;
    }


    public void setOwner(Podcast owner) {
        this.owner = owner;
    }

    public int getPlayed() {
        return played;
    }

    public void setPlayed(int played) {
        this.played = played;
    }

    public int getUnplayed() {
        return unplayed;
    }

    public void setUnplayed(int unplayed) {
        this.unplayed = unplayed;
    }

    public DownloadStatus getStatus() {
        return status;
    }


    public void setStatus(DownloadStatus status) {
        this.status = status;
    }

    public int getDownloads() {
        return downloads;
    }

    public void setDownloads(int downloads) {
        this.downloads = downloads;
    }

    public int getErrors() {
        return errors;
    }

    public void setErrors(int errors) {
        this.errors = errors;
    }

}
