/*
 * Parses an RSS or Atom feed through SAX callbacks into Episode objects for one Podcast, and
 * copies channel-level data onto that podcast. startElement and endElement share the inChannel,
 * inItem and inImage flags and the text buffer. Channel elements fill podcast fields, and item
 * children fill currentItem. When an item closes, it is filtered by keyword and guid, given its
 * media by setItemMedia and handed to the subclass through saveEpisode. getItems uses the state
 * left by the parse: it resolves artwork, sets the podcast type from counts gathered per
 * enclosure, records the latest publication date and decides whether to page further.
 */
package com.velbero.podcast.addict.v2.parser;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.crash.reporting.CrashReporter;
import com.velbero.podcast.addict.v2.DownloadStatus;
import com.velbero.podcast.addict.v2.MediaType;
import com.velbero.podcast.addict.v2.PodcastAddictApplication;
import com.velbero.podcast.addict.v2.helpers.EpisodeHelper;
import com.velbero.podcast.addict.v2.helpers.EventBroadcaster;
import com.velbero.podcast.addict.v2.helpers.FlattrHelper;
import com.velbero.podcast.addict.v2.helpers.PodcastHelper;
import com.velbero.podcast.addict.v2.model.Episode;
import com.velbero.podcast.addict.v2.model.NamedItem;
import com.velbero.podcast.addict.v2.model.Podcast;
import com.velbero.podcast.addict.v2.parser.exception.XmlParseException;
import com.velbero.podcast.addict.v2.parser.exception.XmlSchemaException;
import com.velbero.podcast.addict.v2.parser.exception.XmlStructureException;
import com.velbero.podcast.addict.v2.util.AuthUrlUtils;
import com.velbero.podcast.addict.v2.util.CategoryCatalog;
import com.velbero.podcast.addict.v2.util.DateFormatter;
import com.velbero.podcast.addict.v2.util.LanguageUtils;
import com.velbero.podcast.addict.v2.util.MiscUtils;
import com.velbero.podcast.addict.v2.util.NetworkUtils;
import com.velbero.podcast.addict.v2.util.TextHelper;
import com.velbero.podcast.addict.v2.util.WebTools;
import com.velbero.podcast.addict.v2.util.YoutubeUtils;
import com.velbero.podcast.addict.v2.f.bitmap.BitmapHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Subclasses supply saveEpisode, which receives each kept episode, and isGuidAccepted, whose false
 * result drops an item; the podcast passed in is mutated during the parse.
 */
public abstract class AbstractRssEpisodesHandler extends AbstractXmlHandler {

    private static final String TAG = "AbstractRSSEpisodesHandler";

    protected final Podcast podcast;
    private final Context context;
    private boolean inChannel;
    private boolean inItem;
    private boolean inImage = false;
    /**
     * Null until the first channel category arrives; after that it holds the categories joined by
     * slashes, so Technology then News gives Technology/News. It is written to the podcast in
     * getItems only for a new podcast.
     */
    private StringBuilder categoryPath = null;
    /**
     * Channel artwork taken from the image element's href or the itunes:image text. Once it is a
     * supported image it is kept, and getItems passes it with linkUrl to TitleResolver.
     */
    private String imageUrl = null;
    private String itunesName = null;
    /**
     * Set from link or url text inside the channel image element, and only while the current value
     * is not a supported image.
     */
    private String linkUrl = null;
    /**
     * Supported image URL found among the current item's enclosures. At item end it becomes the
     * episode thumbnail and is then cleared.
     */
    private String mediaUrl = null;
    /**
     * True when the channel starts on a podcast that is not isComplete. It enables type counting
     * and the extra podcast updates in getItems.
     */
    private boolean newPodcast = false;
    /**
     * Reset at each channel start and set in getItems only when the artwork bitmap id changes;
     * read through isArchiveChanged.
     */
    private boolean archiveChanged = false;
    /**
     * Number of audio or video enclosures seen per media type, counted only while the podcast type
     * is still undecided; findDominantType picks the largest.
     */
    private final Map<MediaType, AtomicInteger> typeCounts = new HashMap<>();
    /**
     * Both lists are cleared at each item start, and setItemMedia tries enclosure entries before
     * media:content entries.
     */
    private final List<RssEnclosure> enclosures = new ArrayList<>();
    private final List<RssEnclosure> mediaContents = new ArrayList<>();
    private String itemSummary = null;
    private String channelSummary = null;
    private final boolean youtubeFeed;
    private final boolean parsed = false;
    /**
     * Fallback passed to DateFormatter.parseDate. It starts at construction time, and after each
     * pubDate it becomes that date minus one hour, so the next item gets an earlier default.
     */
    private long lastPubDate;
    /**
     * True only for a new podcast without tags in the database; only then may the first channel
     * category become the podcast category.
     */
    private boolean notFollowed = false;
    private List<String> includeKeywords = new ArrayList<>();
    private List<String> excludeKeywords = new ArrayList<>();
    /**
     * Next archive page URL, taken from atom:link rel=next or built for YouTube feeds; getItems
     * stores it on the podcast or clears it.
     */
    private String nextPageUrl = null;
    /**
     * Latched by checkRootTag once a root tag matches and never cleared, so only the first element
     * is examined.
     */
    private boolean validFeed = false;
    private String creator = null;
    private String author = null;

    public AbstractRssEpisodesHandler(Context context, Podcast podcast) {
        this.context = context;
        this.podcast = podcast;
        youtubeFeed = PodcastHelper.isYoutubePodcast(this.podcast);
        lastPubDate = new Date().getTime();

        // Include filters come from getIncludedKeywords and exclude filters from getExcludedKeywords, each as a
        // comma-separated list.
        parseKeywords(podcast.getIncludedKeywords(), includeKeywords);
        parseKeywords(podcast.getExcludedKeywords(), excludeKeywords);
    }

    /**
     * Splits on commas, trims and lowercases each piece and skips empty ones, so "Tech, , NEWS"
     * adds tech and news. Null or empty input adds nothing.
     */
    private void parseKeywords(String keywordsContainer, List<String> keywords) {
        if (!TextUtils.isEmpty(keywordsContainer)) {
            String[] filters = keywordsContainer.split(",");
            for (String filter : filters) {
                filter = filter.trim().toLowerCase();
                if (!TextUtils.isEmpty(filter)) {
                    keywords.add(filter);
                }
            }
        }
    }

    /**
     * Uses a case-insensitive substring match: every include keyword must appear and no exclude
     * keyword may. For example, the title "Tech News Weekly" with include tech,news and exclude
     * weekly fails on the exclude check. A null or empty title always passes.
     */
    private boolean passesKeywordFilter(String title) {
        if (!TextUtils.isEmpty(title)) {
            String lowercaseTitle = title.toLowerCase();
            // every include keyword is required
            boolean match = true;
            if (!includeKeywords.isEmpty()) {
                for (String filter : includeKeywords) {
                    if (!lowercaseTitle.contains(filter)) {
                        match = false;
                        break;
                    }
                }
            }
            if (match && !excludeKeywords.isEmpty()) {
                for (String filter : excludeKeywords) {
                    if (lowercaseTitle.contains(filter)) {
                        match = false;
                        break;
                    }
                }
            }
            return match;
        } else {
            return true;
        }
    }

    /**
     * Once validFeed is true, later calls return true without looking at the tag. So only the
     * first element must be rss, atom or channel, compared trimmed and in any case; a first tag of
     * html fails.
     */
    private boolean checkRootTag(String tag) {
        if (!validFeed) {
            if (!TextUtils.isEmpty(tag)) {
                String tmp = tag.trim().toLowerCase();
                validFeed = tmp.equals("rss") || tmp.equals("atom") || tmp.equals("channel");
            }
        }
        return validFeed;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // Validating root tag
        if (!checkRootTag(qName)) {
            // The failure is reported to CrashReporter together with the feed URL, and the
            // SAXException then stops the parse.
            Exception exception = new Exception("DEBUG - RSS feed parsing - Doesn't look like a valid RSS feed... First tag: " + TextHelper.nullToEmpty(qName) + " (" + podcast.getFeedUrl() + ")");
            CrashReporter.logException(exception);
            throw new SAXException("Doesn't look like a valid RSS feed... First tag: " + TextHelper.nullToEmpty(qName));
        }

        // Each element gets a fresh buffer, so the text read in endElement belongs to the element
        // that is closing.
        buffer = resetBuffer();
        if (qName.equalsIgnoreCase("channel")) {
            inChannel = true;
            archiveChanged = false;
            // A podcast that is not isComplete is treated as new. notFollowed is true when it has no
            // tags in the database, and it gates the automatic category below.
            if (!podcast.isComplete()) {
                newPodcast = true;
                notFollowed = !PodcastAddictApplication.getInstance().getDatabase().hasTags(podcast.getKey());
            }
        } else if (inChannel && !inItem) {
            // Both image and itunes:image have the local name image, so either one sets inImage.
            // An href attribute replaces imageUrl until a supported image is held.
            if (localName.equalsIgnoreCase("image")) {
                inImage = true;
                if (!BitmapHelper.isSupportedImage(imageUrl)) {
                    imageUrl = getAttributeValue(attributes, "href", null); // itunes image
                }
            } else if (localName.equalsIgnoreCase("category")) {
                String category = getAttributeValue(attributes, "text", null);
                if (category != null && category.length() > 0) {
                    // Only the first category may set the podcast category, and only when it has
                    // none and notFollowed is true. The tag is attached only if a tag of that name
                    // already exists (getTagByName not null).
                    if (categoryPath == null) {
                        categoryPath = new StringBuilder();
                        if (TextUtils.isEmpty(podcast.getCategory()) && notFollowed) {
                            // CategoryCatalog maps the feed's category text to the name that is
                            // stored on the podcast and used for the tag lookup.
                            String categoryName = CategoryCatalog.resolveCategoryName(category);
                            podcast.setCategory(categoryName);
                            if (PodcastAddictApplication.getInstance().getDatabase().getTagByName(categoryName) != null) {
                                PodcastAddictApplication.getInstance().getDatabase().setPodcastTags(podcast.getKey(), Collections.singletonList(categoryName));
                                EventBroadcaster.tagUpdate(context);
                            }
                        }
                    } else {
                        categoryPath.append("/");
                    }
                    categoryPath.append(category);
                }
            } else if (localName.equalsIgnoreCase("link")) {
                // Only prefixed links such as atom:link are read here; plain channel link text is
                // handled in endElement as the homepage.
                if (qName.startsWith("atom")) {
                    String rel = getAttributeValue(attributes, "rel", null);
                    if ("next".equals(rel)) {
                        nextPageUrl = getAttributeValue(attributes, "href", null);
                        Log.w(TAG, "Next Page detected: " + nextPageUrl);
                    } else if ("payment".equals(rel)) {
                        // A payment link is kept only if FlattrHelper accepts it. Otherwise null
                        // is set on the podcast and an empty string is persisted through manager.
                        String paymentUrl = getAttributeValue(attributes, "href", null);
                        if (!FlattrHelper.isValidUrl(paymentUrl)) {
                            paymentUrl = null;
                        }
                        podcast.setFlattrUrl(paymentUrl);
                        manager.updatePodcastFlattr(podcast.getKey(), TextHelper.nullToEmpty(paymentUrl));
                    }
                }
            }
        }
        // Item
        if (localName.equalsIgnoreCase("item")) {
            inItem = true;
            // The network check runs at every item start; when it fails, XmlStructureException
            // propagates out of the parse.
            if (!NetworkUtils.isNetworkAllowed(context, 1)) {
                throw new XmlStructureException();
            }
            // Enclosure lists are per item, and setItemMedia picks among them when the item
            // closes. A new episode starts flagged new and not downloaded.
            enclosures.clear();
            mediaContents.clear();
            mediaUrl = null;
            itemSummary = null;
            author = null;
            creator = null;
            // currentItem is shared with endElement, setThumbnail and setItemMedia, which all cast
            // it to Episode.
            currentItem = new Episode();
            ((Episode) currentItem).setPodcastId(podcast.getKey());
            ((Episode) currentItem).setNew(true);
            ((Episode) currentItem).setDownloadStatus(DownloadStatus.NOT_DOWNLOADED);
        } else if (currentItem != null) { // we are in RSSItem
            if (localName.equalsIgnoreCase("enclosure")) {
                // collect all of them, the media is chosen when the item ends
                enclosures.add(new RssEnclosure(this, getAttributeValue(attributes, "url", ""),
                        getAttributeValue(attributes, "type", null),
                        getAttributeValue(attributes, "length", "-1")));
            } else if (qName.equalsIgnoreCase("media:content")) {
                // collect all of them, the media is chosen when the item ends
                mediaContents.add(new RssEnclosure(this, getAttributeValue(attributes, "url", ""),
                        getAttributeValue(attributes, "type", null),
                        getAttributeValue(attributes, "length", "-1")));
            } else if (localName.equalsIgnoreCase("thumbnail")) {
                // The thumbnail can come from the url of a thumbnail element or the href of
                // itunes:image; setThumbnail keeps whichever arrives first.
                setThumbnail(getAttributeValue(attributes, "url", null));
            } else if (qName.equalsIgnoreCase("itunes:image")) {
                setThumbnail(getAttributeValue(attributes, "href", null));
            } else if (localName.equalsIgnoreCase("link")) {
                String linkRel = getAttributeValue(attributes, "rel", null);
                // Item payment links go through the same FlattrHelper check as channel ones.
                if ("payment".equals(linkRel)) {
                    String paymentUrl = getAttributeValue(attributes, "href", null);
                    if (!FlattrHelper.isValidUrl(paymentUrl)) {
                        paymentUrl = null;
                    }
                    ((Episode) currentItem).setFlattrUrl(paymentUrl);
                }
            }
        }
    }

    /**
     * Sets the cover only while getCoverId is -1, so the first thumbnail seen for an item wins,
     * and mediaUrl at item end fills it only if none came earlier. The bitmap id comes from
     * manager.getOrInsertBitmapId.
     */
    private void setThumbnail(String thumbnail) {
        if (thumbnail != null && ((Episode) currentItem).getCoverId() == -1L) {
            long id = manager.getOrInsertBitmapId(thumbnail);
            ((Episode) currentItem).setCoverId(id);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws XmlParseException, XmlSchemaException {
        // Channel specific content
        if (inChannel && !inItem) {
            if (localName.equalsIgnoreCase("title")) {
                if (TextUtils.isEmpty(podcast.getTitle())) {
                    PodcastHelper.updateTitle(podcast, getBufferText());
                }
            } else if (qName.equalsIgnoreCase("itunes:name")) {
                itunesName = getBufferText();
            } else if (qName.equalsIgnoreCase("link")) {
                // Matches only the unprefixed link qName, so atom:link does not overwrite the
                // homepage; inside the image element the text also becomes linkUrl.
                podcast.setHomepage(buffer.toString());
                if (inImage && !BitmapHelper.isSupportedImage(linkUrl)) { // image part
                    linkUrl = getBufferText();
                }
            } else if (qName.equalsIgnoreCase("language")) {
                // LanguageUtils turns the language text into a name; an empty result leaves the
                // podcast language unchanged.
                String language = LanguageUtils.getLanguageName(buffer.toString());
                if (!TextUtils.isEmpty(language)) {
                    podcast.setLanguage(language);
                }
            } else if (localName.equalsIgnoreCase("author")) {
                podcast.setAuthor(getBufferText());
            } else if (qName.equalsIgnoreCase("description")) {
                podcast.setDescription(WebTools.cleanHtml(getBufferText()));
            } else if (localName.equalsIgnoreCase("summary")) {
                // Kept aside so getItems can compare it with the description.
                channelSummary = getBufferText();
            } else if (localName.equalsIgnoreCase("image")) {
                inImage = false;
                if (qName.equalsIgnoreCase("itunes:image") && !BitmapHelper.isSupportedImage(imageUrl)) { //itunes image
                    // The itunes:image text is used only while imageUrl is not yet a supported
                    // image; empty text keeps the current value.
                    String artUrl = getBufferText();
                    if (!TextUtils.isEmpty(artUrl)) {
                        imageUrl = artUrl;
                    }
                }
            } else if (localName.equalsIgnoreCase("url")) {
                if (inImage && !BitmapHelper.isSupportedImage(linkUrl)) { //standard rss / no itunes
                    linkUrl = buffer.toString();
                }
            } else if (qName.equalsIgnoreCase("itunes:new-feed-url")) {
                String url = getBufferText();
                // A different new-feed-url replaces the feed URL unless the current URL carries
                // credentials or the new one starts with the excluded host prefix checked below.
                // When updateFeedUrl reports a change, the replacement is logged and
                // XmlParseException ends this parse.
                if (!TextUtils.isEmpty(url) && !podcast.getFeedUrl().equals(url)) {
                    String initialUrl = podcast.getFeedUrl();
                    if (!AuthUrlUtils.hasUrlCredentials(initialUrl) && !url.startsWith("http://feeds.podtrac.com/")) {
                        url = WebTools.normalizeUrl(url, true, true);
                        if (PodcastHelper.updateFeedUrl(podcast, url, false)) {
                            // Send Crash Report
                            String htmlReport = "New podcast RSS feed url detected. Replacing " + TextHelper.nullToEmpty(initialUrl) + "  with  " + url;
                            Log.w(TAG, htmlReport);
                            CrashReporter.logException(new Exception(htmlReport));
                            throw new XmlParseException();
                        }
                    }
                }
            }
        } else if (inItem && currentItem != null) { // we are in RSSItem
            // Item finalisation needs buffer to be null, which holds when the item end follows the
            // end of a child element that cleared it. An item whose buffer is still set at its end
            // only gets inItem cleared in the else branch.
            if (buffer == null) {
                if (localName.equalsIgnoreCase("item")) {
                    inItem = false;
                    String title = ((Episode) currentItem).getTitle();
                    // Items that fail the keyword filter are skipped, so neither setItemMedia nor
                    // saveEpisode runs for them.
                    if (passesKeywordFilter(title)) {
                        setItemMedia();
                        // If we have a chapter, force storing it
                        if (TextUtils.isEmpty(((Episode) currentItem).getGuid())) {
                            // check guid presence
                            String guid = ((Episode) currentItem).getDownloadUrl();
                            if (TextUtils.isEmpty(guid)) {
                                if (!TextUtils.isEmpty(((Episode) currentItem).getDownloadUrl())) {
                                    guid = enclosures.get(0).url;  // attempt to use first backup id if missing guid in Episode
                                }
                            }
                            // With no guid and no download URL, the key is built from podcast id,
                            // title and link; for example, podcast 12 and title Episode 5 give
                            // 12-Episode 5- followed by the link.
                            if (TextUtils.isEmpty(guid)) {
                                guid = ((Episode) currentItem).getPodcastId() + "-" + ((Episode) currentItem).getTitle() + "-" + ((Episode) currentItem).getLink();
                            }
                            // check existing id validity
                            if (!isGuidAccepted(guid)) {
                                return;
                            }
                        }
                        // The summary is prefixed only when the description is blank according to
                        // MiscUtils.isBlankHtml, which is checked through nullToEmpty.
                        if (!TextUtils.isEmpty(itemSummary)) {
                            if (TextUtils.isEmpty(nullToEmpty(((Episode) currentItem).getDescription()))) {
                                ((Episode) currentItem).setDescription(itemSummary + " " + TextHelper.nullToEmpty(((Episode) currentItem).getDescription()));
                            }
                        }
                        ((Episode) currentItem).setHtmlDescription(EpisodeHelper.getEpisodeDescription((Episode) currentItem));
                        // The image enclosure chosen in setItemMedia becomes the cover only if no
                        // thumbnail element set one. Clearing mediaUrl keeps it from carrying over
                        // into the next item.
                        setThumbnail(mediaUrl);
                        mediaUrl = null;
                        // The author element takes precedence over creator; if both are empty,
                        // setCreator is not called.
                        String website = author;
                        if (TextUtils.isEmpty(website)) {
                            website = creator;
                        }
                        if (!TextUtils.isEmpty(website)) {
                            ((Episode) currentItem).setCreator(website);
                        }
                        ((Episode) currentItem).resolveCoverId();
                        // A thumbnail download is queued only for podcasts that are both isComplete
                        // and isInitialized.
                        if (podcast.isComplete() && podcast.isInitialized()) {
                            WebTools.enqueueThumbnailDownload(context, manager.getBitmapById(((Episode) currentItem).getCoverId()));
                        }
                        // The finished episode goes to the subclass. With currentItem null,
                        // item-child handling in startElement stops until the next item start.
                        saveEpisode((Episode) currentItem);
                        currentItem = null;
                    }
                }
            } else {
                if (localName.equalsIgnoreCase("item")) {
                    inItem = false;
                } else if (qName.equalsIgnoreCase("title")) {
                    // Only the first title of an item is kept.
                    if (TextUtils.isEmpty(((Episode) currentItem).getTitle())) {
                        ((Episode) currentItem).setTitle(getBufferText());
                    }
                } else if (localName.equalsIgnoreCase("link")) {
                    ((Episode) currentItem).setLink(buffer.toString());
                } else if (qName.equalsIgnoreCase("comments")) {
                    ((Episode) currentItem).setCommentsUrl(buffer.toString());
                } else if (localName.equalsIgnoreCase("pubDate")) {
                    // parseDate receives lastPubDate as its second argument. For example, a
                    // pubDate parsed as T leaves T minus 3,600,000 ms for the next item.
                    long time = DateFormatter.parseDate(getBufferText(), lastPubDate);
                    ((Episode) currentItem).setPubDate(time);
                    lastPubDate = time - 60 * 60 * 1000; // 1 hour gap
                } else if (qName.equalsIgnoreCase("itunes:image")) {
                    setThumbnail(getBufferText());
                } else if (localName.equalsIgnoreCase("guid")) {
                    String guid = getBufferText();
                    // A rejected guid nulls currentItem, so the item's remaining children and its
                    // end are ignored and nothing is saved. Empty guid text is not checked.
                    if (((Episode) currentItem).getGuid() == null) {
                        if (!TextUtils.isEmpty(guid) && !isGuidAccepted(guid)) {
                            currentItem = null;
                        }
                    }
                } else if (localName.equalsIgnoreCase("creator")) {
                    creator = getBufferText();
                } else if (localName.equalsIgnoreCase("category")) {
                    ((Episode) currentItem).appendCategory(getBufferText());
                } else if (localName.equalsIgnoreCase("summary")) {
                    itemSummary = getBufferText();
                } else if (qName.equalsIgnoreCase("content:encoded")) {
                    ((Episode) currentItem).setHtmlDescription(getBufferText());
                } else if (localName.equalsIgnoreCase("commentRss")) {
                    ((Episode) currentItem).setCommentRssUrl(getBufferText());
                } else if (localName.equalsIgnoreCase("enclosure")) {
                    // NO-OP
                } else if (localName.equalsIgnoreCase("duration")) {
                    ((Episode) currentItem).setDurationText(getBufferText());
                } else if (localName.equalsIgnoreCase("subtitle")) {
                    ((Episode) currentItem).setShortDescription(MiscUtils.stripHtml(getBufferText()));
                } else if (localName.equalsIgnoreCase("description")) {
                    ((Episode) currentItem).setDescription(getBufferText());
                } else if (localName.equalsIgnoreCase("author")) {
                    author = getBufferText();
                }
                // Clearing the buffer after each item child lets the following item end reach the
                // finalisation branch above.
                buffer = null;
            }
        }
    }

    /**
     * Chooses the download URL, MIME and media type for currentItem in one of three ways. For
     * YouTube feeds it uses the link or a channel URL found in the HTML description. With no
     * enclosures it uses the first video URL in the HTML description. Otherwise it picks from the
     * enclosure list.
     */
    private void setItemMedia() {
        if (youtubeFeed) {
            String feedId = YoutubeUtils.isYoutubeVideoUrl(((Episode) currentItem).getLink()) ? ((Episode) currentItem).getLink() : null;
            if (TextUtils.isEmpty(feedId)) {
                feedId = YoutubeUtils.extractChannelUrl(((Episode) currentItem).getHtmlDescription());
            }

            if (!TextUtils.isEmpty(feedId)) {
                feedId = WebTools.normalizeEpisodeUrl(feedId, false);
                ((Episode) currentItem).setDownloadUrl(feedId);
                ((Episode) currentItem).setMimeType(MediaType.YOUTUBE.name());
                ((Episode) currentItem).setMediaType(MediaType.YOUTUBE);
            }
        } else if (enclosures.isEmpty() && mediaContents.isEmpty()) {
            String feedId = EpisodeHelper.findFirstVideoUrl(((Episode) currentItem).getHtmlDescription());
            if (!TextUtils.isEmpty(feedId)) {
                feedId = WebTools.normalizeEpisodeUrl(feedId, false);
                ((Episode) currentItem).setDownloadUrl(feedId);
            }
        } else {
            // Enclosure entries are tried before media:content entries.
            List<RssEnclosure> itemMedia = new ArrayList<>(enclosures);
            itemMedia.addAll(mediaContents);
            // Preferred type is AUDIO when isAcceptAudio and not isAcceptVideo, and VIDEO for the
            // reverse. Otherwise any audio or video is accepted.
            MediaType mediaTypeToDownload = MediaType.UNINITIALIZED;
            boolean audioVideoFound = false;
            if (podcast.isAcceptAudio() && !podcast.isAcceptVideo()) {
                mediaTypeToDownload = MediaType.AUDIO;
            } else if (podcast.isAcceptVideo() && !podcast.isAcceptAudio()) {
                mediaTypeToDownload = MediaType.VIDEO;
            }
            // Each try overwrites the URL and MIME type, so if nothing matches, the last entry's
            // values stay. For example, with audio-only preference and entries video.mp4 then
            // episode.mp3, the first sets VIDEO and the search goes on, and the second sets AUDIO
            // and ends it.
            for (RssEnclosure rssEnclosure : itemMedia) {
                String url = rssEnclosure.getUrl();
                if (!audioVideoFound) {
                    String contentType = MiscUtils.resolveSourceType(rssEnclosure.getType(), url);
                    ((Episode) currentItem).setDownloadUrl(WebTools.normalizeEpisodeUrl(url, false));
                    ((Episode) currentItem).setMimeType(contentType);
                    MediaType type = EpisodeHelper.resolveMediaType(contentType);
                    // When the MIME type gives no media type, MiscUtils.getMediaType inspects the
                    // episode, whose download URL was just set.
                    if (type == MediaType.UNINITIALIZED) {
                        type = MiscUtils.getMediaType((Episode) currentItem);
                    }
                    if (type == MediaType.AUDIO || type == MediaType.VIDEO) {
                        if (mediaTypeToDownload == type || mediaTypeToDownload == MediaType.UNINITIALIZED) {
                            audioVideoFound = true;
                        }
                        ((Episode) currentItem).setMediaType(type);
                        ((Episode) currentItem).setSize(rssEnclosure.getLength());
                        // Types are counted only while the podcast type is undecided. Every audio
                        // or video entry tried is counted, so with preference VIDEO and entries
                        // audio then video, both are counted.
                        if (newPodcast || podcast.getType() == MediaType.NONE || podcast.getType() == MediaType.UNINITIALIZED) {
                            AtomicInteger count = typeCounts.get(type);
                            if (count == null) {
                                count = new AtomicInteger(0);
                                typeCounts.put(type, count);
                            }
                            count.incrementAndGet();
                        }
                    }
                }

                // Separately, the first entry whose URL is a supported image becomes mediaUrl. The
                // loop breaks only when that image is found at or after the matching media entry.
                if (!BitmapHelper.isSupportedImage(mediaUrl)) {
                    if (BitmapHelper.isSupportedImage(url)) {
                        mediaUrl = url;
                        if (audioVideoFound) {
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns empty for values that MiscUtils.isBlankHtml considers blank, and the value itself
     * otherwise.
     */
    private String nullToEmpty(String value) {
        return MiscUtils.isBlankHtml(value) ? "" : value;
    }

    /**
     * Relies on state left by the parse: it applies channel-level results to the podcast, persists
     * some of them and then returns the base class list.
     */
    @Override
    public List getItems() {
        boolean archiveRetrieved = false;

        if (podcast.getThumbnailId() == -1L) {
            archiveRetrieved = true;
        }
        // Artwork is re-resolved when getThumbnailId is -1 or points to a missing or unnamed bitmap
        // item. archiveChanged is set only when the resolved id differs.
        if (!archiveRetrieved) {
            NamedItem archive = manager.getBitmapById(podcast.getThumbnailId());
            if (archive == null || TextUtils.isEmpty(archive.getName())) {
                archiveRetrieved = true;
            }
        }
        if (archiveRetrieved) {
            // TitleResolver picks the artwork URL from the image link, the image URL and the
            // podcast. A returned id of -1, or one equal to the current id, changes nothing.
            String archiveUrl = TitleResolver.resolveTitle(linkUrl, imageUrl, podcast);
            long id = manager.getOrInsertBitmapId(archiveUrl);
            if (id != -1L && id != podcast.getThumbnailId()) {
                podcast.setThumbnailId(id);
                WebTools.enqueueThumbnailDownload(context, manager.getBitmapById(id));
                archiveChanged = true;
            }
        }

        // For a new podcast, the type is YOUTUBE for YouTube feeds, otherwise the most counted
        // type, or NONE when no audio or video enclosure was counted.
        if (newPodcast) {
            if (youtubeFeed) {
                podcast.setType(MediaType.YOUTUBE);
            } else if (!typeCounts.isEmpty()) {
                findDominantType();
            } else {
                podcast.setType(MediaType.NONE);
            }
            // The channel summary replaces the description when the description is null or the summary is
            // longer.
            if (podcast.getDescription() == null || (!TextUtils.isEmpty(channelSummary) && channelSummary.length() > podcast.getDescription().length())) {
                podcast.setDescription(channelSummary);
            }
            // Categories are written only for a new podcast, and itunesName fills an empty title.
            if (categoryPath != null) {
                podcast.setCategories(categoryPath.toString());
            }
            if (TextUtils.isEmpty(podcast.getTitle()) && !TextUtils.isEmpty(itunesName)) {
                PodcastHelper.updateTitle(podcast, itunesName);
            }
        } else if (podcast.getType() == MediaType.NONE || podcast.getType() == MediaType.UNINITIALIZED) {
            if (youtubeFeed) {
                podcast.setType(MediaType.YOUTUBE);
            } else if (!typeCounts.isEmpty()) {
                findDominantType();
            }
            if (podcast.getType() != MediaType.NONE) {
                PodcastAddictApplication.getInstance().getDatabase().updatePodcastType(podcast.getKey(), podcast.getType());
            }
        }

        // Takes the highest pubDate among parsed items, so items dated 5 and 9 give 9. It is
        // stored only when newer than the podcast's latest date.
        long updateDate = 0;
        if (items != null) {
            for (Episode episode : (List<Episode>) items) {
                long newDate = episode.getPubDate();
                if (newDate > updateDate) {
                    updateDate = newDate;
                }
            }
        }
        if (updateDate > podcast.getLatestPublicationDate()) {
            podcast.setLatestPublicationDate(updateDate);
            manager.updatePodcastLatestPublication(podcast.getKey(), updateDate);
        }

        // Archive paging runs only for podcasts that are not yet isInitialized: the license field
        // receives the next page URL and sortMode the depth reached.
        if (!podcast.isInitialized()) {
            try {
                if (youtubeFeed) {
                    // YouTube feeds page by count. Exactly 25 items advance the sort order by 26,
                    // so 0 becomes 26 and the next page is the feed URL with &start-index=26. Any
                    // other count ends paging.
                    if (items != null && items.size() == 25) {
                        podcast.setSortOrder(podcast.getSortOrder() + 25 + 1);
                        nextPageUrl = podcast.getFeedUrl() + "&start-index=" + podcast.getSortOrder();
                    } else {
                        podcast.setSortOrder(0);
                        nextPageUrl = null;
                    }
                }
                // With no next page, the stored page and the depth are cleared.
                if (nextPageUrl == null) {
                    podcast.setLicense(null);
                    podcast.setSortMode(0);
                } else if (podcast.getFeedUrl().equals(nextPageUrl) || nextPageUrl.equals(podcast.getLicense()) || (items == null || items.isEmpty())) {
                    String htmlReport = "Reset invalid archived RSS pages for podcast: " + podcast.getFeedUrl() + " => force null / Depth: " + podcast.getSortMode() + " / episodes #: " + items.size();
                    podcast.setLicense(null);
                    podcast.setSortMode(0);
                    Log.w(TAG, htmlReport);
                    CrashReporter.logException(new Exception(htmlReport));
                } else if (podcast.getSortMode() > 20) {
                    String htmlReport = "Reset archived RSS pages for podcast (Max depth reached): " + podcast.getFeedUrl() + " => force null / Depth: " + podcast.getSortMode() + " / episodes #: " + items.size();
                    podcast.setLicense(null);
                    podcast.setSortMode(0);
                    Log.w(TAG, htmlReport);
                    CrashReporter.logException(new Exception(htmlReport));
                } else {
                    // Otherwise the next page is stored and the depth rises by one, for example
                    // from 3 to 4.
                    podcast.setLicense(nextPageUrl);
                    String HtmlReport = "Retrieveing archived RSS pages for podcast: " + podcast.getFeedUrl() + " => Depth: " + podcast.getSortMode() + " / episodes #: " + items.size() + " / Loading page: " + nextPageUrl;
                    podcast.setSortMode(podcast.getSortMode() + 1);
                    Log.w(TAG, HtmlReport);
                    CrashReporter.logException(new Exception(HtmlReport));
                }
            } catch (Exception e) {
                CrashReporter.logException(e);
            }
        }

        return super.getItems();
    }

    /**
     * Sets on the podcast, and returns, the type with the highest count; AUDIO 3 and VIDEO 5 give
     * VIDEO. A tie keeps the type met first in HashMap order, and an empty map gives NONE.
     */
    private MediaType findDominantType() {
        int mostCommonCount = 0;
        MediaType mostCommonType = MediaType.NONE;
        for (MediaType type : typeCounts.keySet()) {
            int count = typeCounts.get(type).get();
            if (count > mostCommonCount) {
                mostCommonCount = count;
                mostCommonType = type;
            }
        }
        podcast.setType(mostCommonType);
        return mostCommonType;
    }

    public boolean isNewPodcast() {
        return newPodcast;
    }

    public boolean isArchiveChanged() {
        return archiveChanged;
    }

    /**
     * Receives each episode that passed the keyword and guid checks; an XmlSchemaException thrown
     * here propagates out of endElement.
     */
    protected abstract boolean saveEpisode(Episode episode) throws XmlSchemaException;

    /**
     * A false result drops the item, whether it is checked at its guid element or at item end.
     */
    protected abstract boolean isGuidAccepted(String guid);
}
