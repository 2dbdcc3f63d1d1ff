package com.velbero.podcast.addict.v2.model;

/**
 * A search result. The search terms given to the constructor are highlighted in the title and
 * feed URL.
 */
public class FeedSearchItem extends FeedItem {

    private String language;
    private String author;
    /**
     * Starts at -1 until setLastPublicationDate is called.
     */
    private long lastPublicationDate = -1;
    private String podcastKeywords;
    private int episodeCount = 0;

    public FeedSearchItem(String terms, String title, String feedUrl, boolean subscribed) {
        super(terms, title, feedUrl, subscribed);
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public long getLastPublicationDate() {
        return lastPublicationDate;
    }

    public void setLastPublicationDate(long lastPublicationDate) {
        this.lastPublicationDate = lastPublicationDate;
    }

    public void setPodcastKeywords(String podcastKeywords) {
        this.podcastKeywords = podcastKeywords;
    }

    public int getEpisodeCount() {
        return episodeCount;
    }

    public void setEpisodeCount(int episodeCount) {
        this.episodeCount = episodeCount;
    }
}
