/*
 * Builds a list of FeedSearchItem entries from an OPML document, one for each outline that names
 * an RSS feed, and marks the ones that match a podcast already stored by the manager. The opml
 * root sets inOpml, and every later outline is checked against it. An outline before the root, or
 * any other element before it, aborts the parse with XmlFormatException. Each feed URL is
 * normalized and looked up in both its normalized and its raw form, so a podcast stored under
 * either spelling is matched.
 */
package com.velbero.podcast.addict.v2.parser;

import android.text.TextUtils;

import com.velbero.podcast.addict.v2.parser.exception.XmlFormatException;
import com.velbero.podcast.addict.v2.helpers.PodcastHelper;
import com.velbero.podcast.addict.v2.model.FeedSearchItem;
import com.velbero.podcast.addict.v2.model.Podcast;
import com.velbero.podcast.addict.v2.util.WebTools;

import org.xml.sax.Attributes;

public class OpmlHandler extends AbstractXmlHandler {
    /**
     * Once set, it lets head, body or any other element inside the document through without error;
     * before that, every element is rejected.
     */
    private boolean inOpml = false;

    @Override
    public void startElement(final String uri, final String localName, final String qName,
                             final Attributes attributes) throws XmlFormatException {
        buffer = resetBuffer();
        if (localName.equalsIgnoreCase("opml")) {
            inOpml = true;
        } else if (localName.equalsIgnoreCase("outline")) {
            if (inOpml) {
                final String type = getAttributeValue(attributes, "type", "");
                // The type test ignores case, so "rss" and "RSS" both pass. A missing type
                // attribute defaults to "", so untyped outlines also count as feeds, while types
                // such as "link" are skipped.
                if ((type.compareToIgnoreCase("rss") == 0) || (type.length() == 0)) {
                    // The title attribute is preferred; text is the fallback, and if both are
                    // missing the entry gets an empty title.
                    String feedTitle = getAttributeValue(attributes, "title", "");
                    if (TextUtils.isEmpty(feedTitle)) {
                        feedTitle = getAttributeValue(attributes, "text", "");
                    }
                    String feedUrl = getAttributeValue(attributes, "xmlUrl", "");
                    if (TextUtils.isEmpty(feedUrl)) {
                        feedUrl = getAttributeValue(attributes, "url", "");
                    }
                    // The raw URL is kept because normalization can change its text: the emptiness
                    // check and the second lookup both need the form the document actually gave.
                    final String originalUrl = feedUrl;
                    feedUrl = WebTools.normalizeUrl(feedUrl, true, true);
                    // Outlines without a feed URL (such as category groups) are skipped.
                    if (!TextUtils.isEmpty(originalUrl)) {
                        boolean subscribed = false;
                        // The normalized form is tried first; the raw form is tried only when that
                        // lookup returns null.
                        final Podcast p = manager.getPodcastByFeedUrl(feedUrl);

                        Podcast podcast = p;
                        if (podcast == null) {
                            podcast = manager.getPodcastByFeedUrl(originalUrl);
                        }
                        if (podcast != null) {
                            // A podcast matched by its raw URL has its stored feed URL moved to
                            // the normalized form, so the next import finds it on the first
                            // lookup.
                            PodcastHelper.updateFeedUrl(podcast, feedUrl);
                            subscribed = podcast.isSubscribed();
                        }
                        // Unknown feeds are listed as not subscribed; known ones carry the
                        // podcast's own subscription flag.
                        items.add(new FeedSearchItem(null, feedTitle, feedUrl, subscribed));
                    }
                }
            } else {
                throw new XmlFormatException(); // we must be inside an opml
            }
        } else if (!inOpml) {
            throw new XmlFormatException();
        }
    }
}
