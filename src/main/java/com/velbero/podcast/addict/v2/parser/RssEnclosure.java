package com.velbero.podcast.addict.v2.parser;

/**
 * Media of a feed item, read from an enclosure or media:content element: url, MIME type (may be
 * null) and length in bytes as written in the feed ("-1" when missing).
 */
class RssEnclosure {

    final String url;
    private final String type;
    private final String length;

    /**
     * The handler argument is the parser that collects the media; nothing of it is kept.
     */
    RssEnclosure(AbstractRssEpisodesHandler handler, String url, String type, String length) {
        this.url = url;
        this.type = type;
        this.length = length;
    }

    public String getUrl() {
        return url;
    }

    public String getType() {
        return type;
    }

    public String getLength() {
        return length;
    }
}
