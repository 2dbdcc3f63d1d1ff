package com.velbero.podcast.addict.v2.model;

/**
 * A search result. The keywords given to the constructor are highlighted in the title and
 * description.
 */
public class FeedSearchItem extends FeedItem {

    private String feedUrl;
    private String subtitle;
    /**
     * Starts at -1 until setLastSeen is called.
     */
    private long lastSeen = -1;
    private String logoUrl;
    private int episodeCount = 0;

    public FeedSearchItem(String keywords, String title, String description, boolean selected) {
        super(keywords, title, description, selected);
    }

    public void setFeedUrl(String feedUrl) {
        this.feedUrl = feedUrl;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public long getLastSeen() {
        return lastSeen;
    }

    public void setLastSeen(long lastSeen) {
        this.lastSeen = lastSeen;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public int getEpisodeCount() {
        return episodeCount;
    }

    public void setEpisodeCount(int episodeCount) {
        this.episodeCount = episodeCount;
    }
}
