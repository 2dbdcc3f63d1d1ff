/*
 * Fills the given Podcast from the channel-level elements of an RSS feed as SAX events arrive, and
 * ignores everything between item tags. startElement sets currentItem to the podcast when channel
 * opens and gathers attributes such as image href, categories and the payment link. endElement
 * applies the buffered text of each element once and then nulls the buffer. Image URLs, the iTunes
 * summary and name, the publication date and the categories are held in fields until
 * finishPodcast. That method is called after parsing and resolves the thumbnail, the description,
 * a fallback title, the category string and the latest date.
 */
package com.velbero.podcast.addict.v2.parser;

import android.text.TextUtils;

import com.velbero.podcast.addict.v2.PodcastAddictApplication;
import com.velbero.podcast.addict.v2.f.bitmap.BitmapHelper;
import com.velbero.podcast.addict.v2.parser.exception.XmlSchemaException;
import com.velbero.podcast.addict.v2.helpers.EventBroadcaster;
import com.velbero.podcast.addict.v2.helpers.PodcastHelper;
import com.velbero.podcast.addict.v2.model.NamedItem;
import com.velbero.podcast.addict.v2.model.Podcast;
import com.velbero.podcast.addict.v2.util.CategoryCatalog;
import com.velbero.podcast.addict.v2.util.DateFormatter;
import com.velbero.podcast.addict.v2.util.FileTools;
import com.velbero.podcast.addict.v2.util.LanguageUtils;
import com.velbero.podcast.addict.v2.util.StorageHelper;
import com.velbero.podcast.addict.v2.util.WebTools;

import java.util.Collections;

import org.xml.sax.Attributes;

/**
 * Parse data from RSS feed as event is received from SAX parser
 */
public class RssChannelHandler extends AbstractXmlHandler {
    /**
     * Set by an image start tag and cleared by any end tag whose local name is image; while it is
     * set, link and url text is read as an image URL rather than a homepage.
     */
    private boolean inImage = false;
    /**
     * While true, startElement does nothing, and endElement only watches for the closing item tag.
     */
    private boolean inItem = false;
    /**
     * imageUrl comes from an image href or from itunes:image text, and linkUrl from link or url
     * text inside image; both are passed to TitleResolver, linkUrl first.
     */
    private String imageUrl = null, itunesName = null, linkUrl = null, summary = null;
    /**
     * Stays 0 until a date parses to a positive value.
     */
    private long pubDate = 0;
    /**
     * Stays null until the first non-blank category text; later names are joined with "/", so
     * "Technology" then "News" gives "Technology/News".
     */
    private StringBuilder categories = null;
    private final Podcast podcast;
    private final boolean autoCategorize;

    public RssChannelHandler(final Podcast podcast) {
        this.podcast = podcast;
        // Reads the database once, at construction: auto-categorization runs only for a podcast
        // that had no tags at that moment.
        autoCategorize = !PodcastAddictApplication.getInstance().getDatabase().hasTags(podcast.getKey());
    }

    @Override
    public void startElement(final String uri, final String localName, final String qName,
                             final Attributes attributes) {
        // <!ELEMENT category (#PCDATA)>
        // <!ATTLIST category
        // text CDATA #REQUIRED
        // >
        if (!inItem) {
            // The buffer is reset only outside items, so text inside an item never reaches the
            // channel fields.
            buffer = resetBuffer();
            // The match is on qName, so a namespace-prefixed channel element does not start the
            // channel.
            if (qName.equalsIgnoreCase("channel")) {
                currentItem = podcast;
            } else if (currentItem != null) {
                if (localName.equalsIgnoreCase("image")) {
                    inImage = true;
                    // An href is taken only while no supported image URL is held, so the first
                    // usable one wins and later image elements keep it.
                    if (!BitmapHelper.isSupportedImage(imageUrl)) {
                        imageUrl = getAttributeValue(attributes, "href", null);
                    }
                } else if (localName.equalsIgnoreCase("category")) {
                    String categoryName = getAttributeValue(attributes, "text", null);
                    if (categoryName != null) {
                        categoryName = categoryName.trim();

                        if (!TextUtils.isEmpty(categoryName)) {
                            // Only the first category can trigger auto-categorization; later ones
                            // are only appended.
                            if (categories == null) {
                                categories = new StringBuilder();
                                // The category resolved from the feed is stored only if the
                                // podcast has none and had no tags.
                                if (TextUtils.isEmpty(podcast.getCategory()) && autoCategorize) {
                                    final String name = CategoryCatalog.resolveCategoryName(categoryName);
                                    podcast.setCategory(name);
                                    // null means the category is not in the database. The name is
                                    // still set on the podcast, but no link is added.
                                    if (PodcastAddictApplication.getInstance().getDatabase().getTagByName(name) != null) {
                                        PodcastAddictApplication.getInstance().getDatabase().setPodcastTags(podcast.getKey(), Collections.singletonList(name));
                                        EventBroadcaster.tagUpdate(PodcastAddictApplication.getInstance());
                                    }
                                }
                            } else {
                                categories.append("/");
                            }
                            categories.append(categoryName);
                        }
                    }
                } else if (localName.equalsIgnoreCase("item")) {
                    inItem = true;
                } else if (!inItem && localName.equalsIgnoreCase("link")) {
                    final String rel = getAttributeValue(attributes, "rel", null);
                    // Only rel="payment" links set the Flattr URL, and they use the href as its
                    // value.
                    if ("payment".equals(rel)) {
                        final String href = getAttributeValue(attributes, "href", null);
                        podcast.setFlattrUrl(href);
                    }
                }
            }
        }
    }

    @Override
    public void endElement(final String uri, final String localName, final String qName) throws XmlSchemaException {
        // Closing an item resumes channel processing for the following elements.
        if (localName.equalsIgnoreCase("item")) {
            inItem = false;
        } else {
            if (!inItem && (currentItem != null)) {
                // A closing channel with a null buffer throws XmlSchemaException, which stops the
                // SAX parse there. The buffer is nulled after every end tag handled below.
                if (buffer == null) {
                    if (localName.equalsIgnoreCase("channel")) {
                        throw new XmlSchemaException();
                    }
                } else {
                    if (localName.equalsIgnoreCase("title")) {
                        // Only an empty title is filled, so the first title element wins, and a
                        // later image title cannot replace it.
                        if (TextUtils.isEmpty(((Podcast) currentItem).getTitle())) {
                            PodcastHelper.updateTitle((Podcast) currentItem, getBufferText());
                        }
                    } else if (qName.equalsIgnoreCase("itunes:name")) {
                        itunesName = buffer.toString();
                    } else if (qName.equalsIgnoreCase("language")) {
                        // The language code is mapped to a name, and it is stored only when the
                        // mapping returns non-empty text.
                        final String language = LanguageUtils.getLanguageName(buffer.toString());
                        if (!TextUtils.isEmpty(language)) {
                            ((Podcast) currentItem).setLanguage(language);
                        }
                    } else if (localName.equalsIgnoreCase("author")) {
                        ((Podcast) currentItem).setAuthor(buffer.toString());
                    } else if (qName.equalsIgnoreCase("description")) {
                        ((Podcast) currentItem).setDescription(WebTools.cleanHtml(getBufferText()));
                    } else if (qName.equalsIgnoreCase("itunes:summary")) {
                        summary = getBufferText();
                    } else if (qName.equalsIgnoreCase("link")) {
                        ((Podcast) currentItem).setHomepage(buffer.toString());
                        // Every channel-level link end also sets the homepage, even one inside
                        // image; inside image its text becomes linkUrl unless a supported one is
                        // already held.
                        if (inImage && !BitmapHelper.isSupportedImage(linkUrl)) {
                            linkUrl = getBufferText();
                        }
                    } else if (localName.equalsIgnoreCase("image")) {
                        inImage = false;
                        // The itunes:image text is used only as a fallback when no supported
                        // imageUrl is held yet, and empty text is ignored.
                        if (qName.equalsIgnoreCase("itunes:image") && !BitmapHelper.isSupportedImage(imageUrl)) {
                            final String thumbnail = getBufferText();
                            if (!TextUtils.isEmpty(thumbnail)) {
                                imageUrl = thumbnail;
                            }
                        }
                    } else if (localName.equalsIgnoreCase("url")) {
                        if (inImage && !BitmapHelper.isSupportedImage(linkUrl)) {
                            linkUrl = getBufferText();
                        }
                    } else if (localName.equalsIgnoreCase("pubDate")) {
                        // The -1 default means an unparseable date is never stored.
                        final long pubDate = DateFormatter.parseDate(buffer.toString(), -1L);
                        if (pubDate > 0L) {
                            this.pubDate = pubDate;
                        }
                    }
                    // Nulling the buffer makes each piece of text apply to one end tag only.
                    buffer = null;
                }
            }
        }
    }

    public boolean hasChannel() {
        return currentItem != null;
    }

    /**
     * Returns null when no channel was seen; it is meant to run after the parse has finished.
     */
    public Podcast finishPodcast() {
        if (currentItem != null) {
            // The chosen thumbnail URL may be null when the podcast has no usable image and no
            // homepage.
            final String title = TitleResolver.resolveTitle(linkUrl, imageUrl, podcast);

            // -1 when the URL is empty.
            final long imageId = manager.getOrInsertBitmapId(title);

            // getThumbnailId holds the thumbnail id. This block runs when none is stored yet, or
            // when the resolved image maps to a known id.
            if ((((Podcast) currentItem).getThumbnailId() <= 0) || ((imageId != -1L) && !TextUtils.isEmpty(title))) {
                // The same image is already the thumbnail, so it is refreshed only if its URL
                // answers HTTP 200: the old file is deleted, the cached copy is evicted and a new
                // download is queued.
                if ((imageId != -1L) && (((Podcast) currentItem).getThumbnailId() == imageId)) {

                    if (WebTools.getHttpResponseCode(title) == 200) {
                        // refresh the existing thumbnail
                        final NamedItem thumbnail = manager.getBitmapById(imageId);
                        if (thumbnail != null) {
                            // clear previous thumbnail first...
                            FileTools.deleteFile(StorageHelper.getPodcastFile("thumbnails", thumbnail.getUrl()));
                            // Clear the cached entry
                            PodcastAddictApplication.getInstance().getDataHolder().evictImages(imageId);

                            // Finally enqueue it
                            WebTools.enqueueThumbnailDownload(PodcastAddictApplication.getInstance(), thumbnail);
                        }
                    }
                } else {
                    // A different image, or no thumbnail yet, is adopted only when its record is
                    // enabled or its download succeeds.
                    final NamedItem thumb = manager.getBitmapById(imageId);
                    if (thumb != null) {
                        if (thumb.isEnabled() || WebTools.downloadThumbnail(PodcastAddictApplication.getInstance(), thumb)) {
                            ((Podcast) currentItem).setThumbnailId(imageId); // save thumbnail Id
                        }
                    }
                }
            }

            // The longer text wins: for example, a 120-character description is replaced by a
            // 300-character itunes:summary, while an empty summary never replaces anything.
            if (((Podcast) currentItem).getDescription() == null) {
                ((Podcast) currentItem).setDescription(summary);
            } else if (!TextUtils.isEmpty(summary)) {
                if (summary.length() > ((Podcast) currentItem).getDescription().length()) {
                    ((Podcast) currentItem).setDescription(summary);
                }
            }

            // itunes:name is a fallback title used only when the channel gave none.
            if (TextUtils.isEmpty(((Podcast) currentItem).getTitle()) &&
                    !TextUtils.isEmpty(itunesName)) {
                PodcastHelper.updateTitle(podcast, itunesName);
            }

            // A podcast without categories gets "" rather than keeping its old value.
            if (categories == null) {
                // Categories are separated by "/"
                ((Podcast) currentItem).setCategories("");
            } else {
                ((Podcast) currentItem).setCategories(categories.toString());
            }
            // The latest publication date only ever moves forward.
            if (pubDate > ((Podcast) currentItem).getLatestPublicationDate()) {
                ((Podcast) currentItem).setLatestPublicationDate(pubDate);
            }
            ((Podcast) currentItem).setComplete(true);
        }

        return (Podcast) currentItem;
    }
}
