package com.velbero.podcast.addict.v2.parser;

import java.util.Date;
import java.util.Set;

import org.xml.sax.Attributes;

import com.velbero.podcast.addict.v2.parser.exception.XmlEncodingException;
import com.velbero.podcast.addict.v2.parser.exception.XmlSchemaException;
import com.velbero.podcast.addict.v2.model.Episode;
import com.velbero.podcast.addict.v2.model.EpisodeSummary;
import com.velbero.podcast.addict.v2.util.DateFormatter;

/**
 * Parse episode items data as event is received from SAX parser
 */
public class RssEpisodesHandler extends AbstractXmlHandler {
    private final Episode episode;
    private final Date cutoffDate;
    private final Set guids;

    public RssEpisodesHandler(Episode episode) {
        this.episode = episode;
        // Loaded once per handler; any item whose pubDate is not after this instant stops the
        // parse.
        cutoffDate = new Date(manager.getLatestCommentDate(episode.getKey()));
        // New guids are added to this same set below, so a guid repeated later in the feed also
        // counts as known.
        guids = manager.getCommentGuidsOfEpisode(episode.getKey());
    }

    @Override
    public void startElement(final String uri, final String localName, final String qName,
                             final Attributes attributes) {
        buffer = resetBuffer();
        // Every item starts a fresh summary, which is only added to items when its closing tag is
        // reached.
        if (localName.equalsIgnoreCase("item")) {
            currentItem = new EpisodeSummary();
            ((EpisodeSummary) currentItem).setEpisodeId(episode.getKey());
            ((EpisodeSummary) currentItem).setPodcastId(episode.getPodcastId());
            ((EpisodeSummary) currentItem).setNew(true);
        }
    }

    @Override
    public void endElement(final String uri, final String localName, final String qName) throws XmlSchemaException, XmlEncodingException {
        if (currentItem != null) {
            // A null buffer means the previous child's end tag already consumed its text. An item
            // with no child elements therefore never reaches the add below.
            if (buffer == null) {
                if (localName.equalsIgnoreCase("item")) {
                    items.add((EpisodeSummary) currentItem);
                    currentItem = null;
                }
            } else {
                if (localName.equalsIgnoreCase("title")) {
                    ((EpisodeSummary) currentItem).setTitle(buffer.toString());
                } else if (localName.equalsIgnoreCase("link")) {
                    ((EpisodeSummary) currentItem).setUrl(buffer.toString());
                } else if (localName.equalsIgnoreCase("creator")) {
                    ((EpisodeSummary) currentItem).setAuthor(buffer.toString());
                } else if (localName.equalsIgnoreCase("description")) {
                    ((EpisodeSummary) currentItem).setDescription(buffer.toString());
                } else if (localName.equalsIgnoreCase("content:encoded")) {
                    ((EpisodeSummary) currentItem).setContent(buffer.toString());
                } else if (localName.equalsIgnoreCase("pubDate")) {
                    final long time = DateFormatter.parseDate(buffer.toString());
                    // Items are read in feed order. The first item at or before the cutoff ends
                    // the parse by throwing: XmlEncodingException when nothing was collected yet,
                    // XmlSchemaException otherwise.
                    if (new Date(time).after(cutoffDate)) {
                        ((EpisodeSummary) currentItem).setPubDate(time);
                    } else {
                        if (items.isEmpty()) {
                            throw new XmlEncodingException();
                        }
                        throw new XmlSchemaException();
                    }
                } else if (localName.equalsIgnoreCase("guid")) {
                    final String guid = buffer.toString();
                    // Set.add returns false for a known guid. Nulling currentItem then drops the
                    // item and ignores the rest of its elements.
                    if (guids.add(guid)) {
                        ((EpisodeSummary) currentItem).setGuid(guid);
                    } else {
                        currentItem = null;
                    }
                }
                // Marks the text as consumed, so only the closing tag of a container sees a null
                // buffer.
                buffer = null;
            }
        }
    }
}
