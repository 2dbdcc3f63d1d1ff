/*
 * Holds descriptive data for a media file in mutable fields, each read and written through a plain
 * getter and setter that store the value as given, with no checks or derived values.
 */
package com.velbero.podcast.addict.v2.model;

/**
 * thumbnailId and lastModificationTimestamp start at -1 until set. version defaults to 0 and is an
 * int, unlike those longs.
 */
public class MediaFile extends BaseEntity {

    /**
     * name, homePage, storeUrl and language have no initializer, so they stay null until their
     * setters run.
     */
    private String name;
    private String homePage;
    private long thumbnailId = -1;
    private long lastModificationTimestamp = -1;
    private int version;

    private String storeUrl;
    private String language;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHomePage() {
        return homePage;
    }

    public void setHomePage(String homePage) {
        this.homePage = homePage;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public long getThumbnailId() {
        return thumbnailId;
    }

    /**
     * Any long is accepted, so passing -1 puts the field back to its starting value.
     */
    public void setThumbnailId(long thumbnailId) {
        this.thumbnailId = thumbnailId;
    }

    public String getStoreUrl() {
        return storeUrl;
    }

    public void setStoreUrl(String storeUrl) {
        this.storeUrl = storeUrl;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public long getLastModificationTimestamp() {
        return lastModificationTimestamp;
    }

    public void setLastModificationTimestamp(long lastModificationTimestamp) {
        this.lastModificationTimestamp = lastModificationTimestamp;
    }
}
