/*
 * Lightweight episode record holding a title, url, guid, author, description, content, publication
 * date, podcast id, episode id, a new flag and a number, all set and read directly without checks
 * or conversion.
 */
package com.velbero.podcast.addict.v2.model;

/**
 * Equality comes from BaseEntity, so two summaries with the same key are equal whatever their
 * title, url or new flag.
 */
public class EpisodeSummary extends BaseEntity {
    private String title;
    private String url;
    /**
     * Separate from the inherited key that equals and hashCode use, so changing it never changes
     * identity.
     */
    private long episodeId;
    private long podcastId;
    /**
     * Stays 0 until set; unlike Episode.resolveCoverId, nothing here falls back to the current
     * time.
     */
    private long pubDate;
    /**
     * Starts as "???" rather than null, so an author never set reads as that placeholder;
     * setAuthor can still store null.
     */
    private String author = "???";
    private String guid;
    private String description;
    private String content;
    private boolean isNew;
    private long number;

    public long getEpisodeId() {
        return episodeId;
    }

    public void setEpisodeId(long episodeId) {
        this.episodeId = episodeId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }

    public long getPubDate() {
        return pubDate;
    }

    public void setPubDate(long pubDate) {
        this.pubDate = pubDate;
    }

    public long getPodcastId() {
        return podcastId;
    }

    public void setPodcastId(long podcastId) {
        this.podcastId = podcastId;
    }

    public long getNumber() {
        return number;
    }

    public void setNumber(long number) {
        this.number = number;
    }

}
