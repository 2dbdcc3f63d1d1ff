/*
 * Fetches and parses RSS feeds, episode comment feeds, OPML files and the bundled changelog with a
 * namespace-aware SAX parser, turning them into episode lists, a podcast or handler items. Network
 * paths call WebTools.executeGet with the podcast's or episode's CodeLabel as cache info.
 * updateCacheInfo turns a 304 into "skip parsing", and getFeedInputSource chooses the character
 * encoding before the stream reaches the parser. Several methods run themselves again with
 * httpOnly set to true after certain parse exceptions, and each HttpDownload they hold is released
 * in a finally block. Most failures are logged and end as an empty list or null rather than being
 * thrown.
 */
package com.velbero.podcast.addict.v2.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.velbero.podcast.addict.v2.PodcastAddictApplication;
import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.helpers.EpisodeHelper;
import com.velbero.podcast.addict.v2.helpers.EventBroadcaster;
import com.velbero.podcast.addict.v2.helpers.PodcastHelper;
import com.velbero.podcast.addict.v2.model.CodeLabel;
import com.velbero.podcast.addict.v2.model.Episode;
import com.velbero.podcast.addict.v2.model.Podcast;
import com.velbero.podcast.addict.v2.model.helper.ModelBase;
import com.velbero.podcast.addict.v2.parser.OpmlHandler;
import com.velbero.podcast.addict.v2.parser.RssChannelHandler;
import com.velbero.podcast.addict.v2.parser.RssEpisodesHandler;
import com.velbero.podcast.addict.v2.parser.RssNewEpisodesHandler;
import com.velbero.podcast.addict.v2.parser.RssVersionHandler;
import com.velbero.podcast.addict.v2.parser.UpdateEpisodeHandler;
import com.velbero.podcast.addict.v2.parser.exception.XmlEncodingException;
import com.velbero.podcast.addict.v2.parser.exception.XmlFormatException;
import com.velbero.podcast.addict.v2.parser.exception.XmlParseException;
import com.velbero.podcast.addict.v2.parser.exception.XmlSchemaException;
import com.velbero.podcast.addict.v2.parser.exception.XmlStructureException;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.util.EntityUtils;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Holds only static methods and no state besides the log tag, so callers use it without creating
 * instances.
 */
@SuppressWarnings("TryFinallyCanBeTryWithResources")
public class RSSFeedTool {

    /**
     * Used both as the Log tag and, in some warnings, as a prefix of the tag string itself.
     */
    private static final String TAG = "RSSFeedTool";

    /**
     * Update rss cacheInfo if the server supports these features
     *
     * @param result    rest result
     * @param cacheInfo cacheInfo parameter to update
     * @return false if the content didn't change else true
     */
    private static boolean updateCacheInfo(HttpResponse result, CodeLabel cacheInfo) {
        // A null response returns true without touching cacheInfo, so callers go on as if the
        // content had changed.
        if (result != null) {
            // On 304 the method returns before writing anything, so cacheInfo keeps the values
            // that were sent with the conditional request.
            if (result.getStatusLine().getStatusCode() == HttpStatus.SC_NOT_MODIFIED) {
                return false;
            }

            String currentETag = null;
            final Header eTag = result.getFirstHeader("ETag");
            if (eTag != null) {
                currentETag = eTag.getValue();
            }
            // A missing ETag is stored as an empty string, so an ETag saved by an earlier update
            // is cleared rather than kept.
            if (currentETag == null) {
                currentETag = "";
            }
            cacheInfo.setLabel(currentETag);

            String lastModifiedDateString = null;
            final Header lastModified = result.getFirstHeader("Last-Modified");
            if (lastModified != null) {
                lastModifiedDateString = lastModified.getValue();
            }

            // The code field ends as 0 when Last-Modified is absent, empty, fails to parse or
            // yields a value at or below zero; 0 therefore means no usable date.
            long lastModifiedDate = 0;
            if (!TextUtils.isEmpty(lastModifiedDateString)) {
                try {
                    lastModifiedDate = DateFormatter.parseDate(lastModifiedDateString, -1L);
                    if (lastModifiedDate <= 0) {
                        lastModifiedDate = 0;
                    }
                } catch (NumberFormatException ignored) {
                }
            }

            cacheInfo.setCode(lastModifiedDate);
        }

        // Every status other than 304 gives true, including error codes such as 404 or 500;
        // callers check isSuccessful separately.
        return true;
    }

    private static String extractCharset(String text) {
        String charset = null;
        if (!TextUtils.isEmpty(text)) {
            // The pattern must match the whole header value and strips surrounding quotes, e.g.
            // text/xml; charset="ISO-8859-1" gives ISO-8859-1. A value without charset= gives
            // null.
            Pattern pattern = Pattern.compile(".*charset=[\"']*([^\"']+)[\"']*.*");
            Matcher matcher = pattern.matcher(text);
            if (matcher.matches()) {
                charset = matcher.group(1);
            }
        }
        return charset;
    }

    /**
     * Reads the first line of the spooled feed with the platform default charset, lowercases it
     * and extracts the value of encoding= from the XML declaration. Only that first line is
     * examined, so a declaration placed further down is not found, and null is returned when
     * nothing matches.
     */
    private static String detectEncoding(File file) throws FileNotFoundException {
        String encoding = null;
        if (file != null) {
            InputStream is = null;
            try {
                is = new FileInputStream(file);
                BufferedReader br = new BufferedReader(new InputStreamReader(is));
                if (is != null) {
                    try {
                        String line = readFirstLine(br);
                        if (line != null) {
                            line = line.toLowerCase(Locale.US);
                            // Accepts word characters, hyphens and underscores inside single or
                            // double quotes; e.g. <?xml version="1.0" encoding="UTF-8"?> gives
                            // utf-8 after the lowercasing above.
                            Pattern pattern = Pattern.compile("encoding=[\"']([\\w\\-_]+)[\"']");
                            Matcher matcher = pattern.matcher(line);
                            if (matcher.find()) {
                                encoding = matcher.group(1);
                            }
                        }
                        br.reset();
                    } catch (MalformedURLException ignored) {
                    } catch (IOException ignored) {
                    }
                }
            } finally {
                // Closing the underlying file stream is enough here; the reader wrapping it holds
                // no other resource.
                IoUtils.closeQuietly(is);
            }
        }

        return encoding;
    }

    /**
     * Returns null for a null reader, at end of stream, or when reading fails.
     */
    private static String readFirstLine(BufferedReader br) {
        String line = null;
        if (br != null) {
            try {
                line = br.readLine();
            } catch (IOException ignored) {
            }
        }
        return line;
    }

    /**
     * Chooses the encoding in this order: the podcast's stored charset, the entity's content
     * charset, the charset in the Content-Type header, the XML declaration of the body spooled to
     * a temp file, and finally the platform default. A chosen encoding is saved on the podcast.
     * Returns null only when the entity is null or its stream cannot be opened.
     */
    private static InputSource getFeedInputSource(HttpEntity entity, Podcast podcast) {
        InputSource inputSource = null;
        if (entity != null) {
            InputStream in = null;
            // Comment feeds pass a null podcast, so their encoding is always detected and never
            // saved.
            String encoding = (podcast == null) ? "" : podcast.getCharset();
            String podcastName = (podcast == null) ? "" : PodcastHelper.getPodcastTitle(podcast);

            try {
                in = WebTools.getDecodedStream(entity);
            } catch (Exception e) {
                Log.e(TAG, "Exception while retrieving podcast inputStream '" + podcastName + "': " + MiscUtils.getErrorMessage(e));
                com.a.a.h.a(new Exception("getInputStream() - Failed to retrieve inputStream: " + podcastName + " # " + MiscUtils.getErrorMessage(e)));
                in = null;
            }

            // When the stream cannot be opened, the method returns null and callers treat that as
            // missing content.
            if (in != null) {

                // A charset already stored on the podcast skips every detection step, including
                // the utf8 rewrite and the save below.
                if (TextUtils.isEmpty(encoding)) {
                    encoding = EntityUtils.getContentCharSet(entity);
                    if (TextUtils.isEmpty(encoding)) {
                        Header contentTypeHeader = entity.getContentType();
                        if (contentTypeHeader != null) {
                            encoding = extractCharset(contentTypeHeader.getValue());
                        }
                    }

                    // Last attempt to detect the encoding
                    if (TextUtils.isEmpty(encoding)) {

                        try {
                            // Test if enough space is available on the user storage before downloading the rss content in a temp file
                            if (StorageHelper.hasEnoughSpace(entity.getContentLength(), false)) {
                                // The current time in milliseconds gives the temporary file name,
                                // e.g. 1700000000000.tmp, inside the podcast temp folder.
                                String tempFileName = System.currentTimeMillis() + ".tmp";
                                BufferedOutputStream out = null;
                                try {
                                    File file = StorageHelper.getPodcastFile("temp", tempFileName);
                                    out = new BufferedOutputStream(new FileOutputStream(file));
                                    // Copies the body in 8 KB chunks until read returns -1.
                                    byte[] bytes = new byte[8 * 1024];
                                    int count;
                                    while ((count = in.read(bytes)) > -1) {
                                        out.write(bytes, 0, count);
                                    }
                                    out.flush();
                                    // The output is closed before detectEncoding so that every
                                    // written byte is in the file when it is read back.
                                    IoUtils.closeStream(out, false);
                                    encoding = detectEncoding(file);
                                    // The network stream has been drained by the copy, so it is
                                    // closed and replaced by a stream over the temp file; without
                                    // this the parser would receive no content.
                                    IoUtils.closeQuietly(in);
                                    file = StorageHelper.getPodcastFile("temp", tempFileName);
                                    in = new FileInputStream(file);
                                    // The open stream keeps the content readable after the entry is removed.
                                    file.delete();
                                } catch (IOException e) {
                                    // On a copy failure, encoding stays empty and the later
                                    // default-charset fallback applies.
                                    Log.w(TAG + ".getInputStream() - Failed to download rss feed content '" + podcastName + "'", MiscUtils.getErrorMessage(e));
                                } catch (Throwable e) {
                                    com.a.a.h.a(e);
                                } finally {
                                    if (out != null) {
                                        IoUtils.closeStream(out, true);
                                    }
                                }
                            } else {
                                Log.w(TAG + ".getInputStream(", "Failed to download rss feed content '" + podcastName + "'. Not enough space available...");
                            }
                        } catch (OutOfMemoryError e) {
                            Log.e(TAG, "Exception while retrieving podcast inputStream '" + podcastName + "': " + MiscUtils.getErrorMessage(e));
                        } catch (Throwable ignored) {
                        }
                    }

                    if (TextUtils.isEmpty(encoding)) {
                        // InputStreamReader reports the historical name of the platform default
                        // charset, e.g. UTF8 for UTF-8, which the rewrite below turns into utf-8.
                        InputStreamReader isr = new InputStreamReader(in);
                        encoding = isr.getEncoding();
                    }

                    // Fixes for web servers using "utf8" instead of "utf-8"
                    if ("utf8".compareToIgnoreCase(encoding) == 0) {
                        encoding = "utf-8";
                    }

                    // Save encoding information
                    if (podcast != null && !TextUtils.isEmpty(encoding)) {
                        // Saving with true here records the detected encoding on the podcast, so
                        // later updates take the early branch above.
                        PodcastHelper.setEncoding(podcast, encoding, true);
                    }
                }

                // Charset.forName throws for an unknown or illegal name; that exception is not
                // caught here and reaches the callers' Throwable handlers. The reader uses an
                // 8192-character buffer.
                inputSource = new InputSource(new BufferedReader(new InputStreamReader(in, Charset.forName(encoding)), 8192));
            }
        }
        return inputSource;
    }

    /**
     * Fetches the comment feed whose address is the episode comment RSS URL, using the episode comments sync info as
     * cache info. Returns an empty list on a 304, a null comment RSS URL or any failure.
     */
    public static List fetchComments(Episode episode, boolean httpOnly) {
        // Stays empty on a 304, when there is no comment URL, and on any failure caught below.
        List comments = new ArrayList();
        if (episode != null && episode.getCommentRssUrl() != null) {
            String commentUrl = episode.getCommentRssUrl();
            // This CodeLabel is changed in place by updateCacheInfo and is stored only after a
            // parse attempt or an up-to-date signal.
            CodeLabel cacheInfo = episode.getCommentsSyncInfo();
            HttpDownload result = null;

            try {
                // Fetch comments feed
                result = WebTools.executeGet(WebTools.createGetRequest(commentUrl, cacheInfo), null, false, false, httpOnly);

                // Only parse the feed if its content changed
                if (result != null && result.getResponse() != null && updateCacheInfo(result.getResponse(), cacheInfo)) {

                    // Extract inputStream
                    HttpEntity entity = result.getResponse().getEntity();
                    InputSource inputSource = null;
                    // Any status except 404 is parsed, so a 500 response body also reaches the
                    // parser.
                    if (isSuccessful(result.getResponse())) {
                        inputSource = getFeedInputSource(entity, null);

                        // When no input source could be built, the request is sent again without
                        // cache info, and the first download is released before it is replaced.
                        if (inputSource == null) {
                            result.release();
                            result = null;
                            result = WebTools.executeGet(WebTools.createGetRequest(commentUrl, null), null, false, false, httpOnly);
                            entity = result.getResponse().getEntity();
                            inputSource = getFeedInputSource(entity, null);
                        }

                        // Define comments handler
                        RssEpisodesHandler dataHandler = new RssEpisodesHandler(episode);

                        SAXParserFactory factory = SAXParserFactory.newInstance();
                        factory.setNamespaceAware(true);
                        SAXParser parser = factory.newSAXParser();
                        XMLReader xr = parser.getXMLReader();
                        xr.setContentHandler(dataHandler);

                        if (inputSource == null) {
                            Log.e(TAG, "Failed to retrieve current URL content: " + commentUrl);
                        } else {
                            try {
                                // An XmlSchemaException ends parsing early but keeps whatever
                                // items the handler gathered up to that point.
                                xr.parse(inputSource);
                            } catch (XmlSchemaException ignored) {
                            }
                            comments.addAll(dataHandler.getItems());
                        }

                        // Cache info is written to the episode and the database even when the
                        // content could not be read.
                        episode.setCommentsSyncInfo(cacheInfo);
                        PodcastAddictApplication.getInstance().getDatabase().updateEpisodeCommentsCacheInfo(episode.getKey(), episode.getCommentsSyncInfo());
                    } else {
                        Log.e(TAG, "Failed to update comments " + commentUrl + " => error: " + result.getResponse().getStatusLine().getStatusCode());
                    }
                }
            } catch (javax.xml.parsers.ParserConfigurationException e) {
                Log.e(TAG, "Exception while retrieving '" + episode.getTitle() + "' comments: " + MiscUtils.getErrorMessage(e));
            } catch (XmlEncodingException e) {
                // XmlEncodingException is treated as "nothing new": the refreshed cache info is
                // stored and the list stays empty.
                Log.i(TAG, "Podcast '" + episode.getTitle() + "' comments: is up to date.");
                episode.setCommentsSyncInfo(cacheInfo);
                PodcastAddictApplication.getInstance().getDatabase().updateEpisodeCommentsCacheInfo(episode.getKey(), episode.getCommentsSyncInfo());
            } catch (SAXException e) {
                Log.e(TAG, "Exception while retrieving '" + episode.getTitle() + "' comments: " + MiscUtils.getErrorMessage(e));
                // A first-attempt SAX failure triggers one more fetch with httpOnly true. The
                // first download is released only after that nested call returns, in the finally
                // below.
                if (!httpOnly) {
                    comments = fetchComments(episode, true);
                }
            } catch (MalformedURLException e) {
                Log.e(TAG, "Exception while retrieving '" + episode.getTitle() + "' comments: " + MiscUtils.getErrorMessage(e));
            } catch (Throwable e) {
                Log.e(TAG, "Exception while retrieving '" + episode.getTitle() + "' comments: " + MiscUtils.getErrorMessage(e));
            } finally {
                // Releases whichever download is held last, the original or its replacement from
                // the retry above.
                if (result != null) {
                    result.release();
                    result = null;
                }
            }
        }
        return comments;
    }

    /**
     * The caller's stream is parsed as is and is not closed here. IOException from the parser
     * propagates to the caller.
     */
    public static List importOpml(InputStream in) throws XmlFormatException, IOException {
        List res = new ArrayList();
        if (in != null) {
            try {
                InputSource inputSource = new InputSource(in);

                // Define new podcast handler
                OpmlHandler dataHandler = new OpmlHandler();

                SAXParserFactory factory = SAXParserFactory.newInstance();
                factory.setNamespaceAware(true);
                SAXParser parser = factory.newSAXParser();
                XMLReader xr = parser.getXMLReader();

                xr.setContentHandler(dataHandler);
                try {
                    xr.parse(inputSource);
                } catch (XmlSchemaException ignored) {
                }
                // Items are added only when parsing completes or stops with XmlSchemaException;
                // any other SAXException leaves the list empty.
                res.addAll(dataHandler.getItems());

            } catch (javax.xml.parsers.ParserConfigurationException e) {
                Log.e(TAG, "Exception while importing OPML file): " + MiscUtils.getErrorMessage(e));
            } catch (XmlFormatException e) {
                Log.e(TAG, "Invalid OPML file selected");
                // An invalid OPML file is reported to the caller instead of being turned into an
                // empty list.
                throw e;
            } catch (SAXException e) {
                Log.e(TAG, "Exception while importing OPML file: " + MiscUtils.getErrorMessage(e));
                com.a.a.h.a(e);
            }
        }
        return res;
    }

    /**
     * Returns all unknown episodes from a podcast feed
     *
     * @param knownGuids unique episode ids (aka guid)
     * @param httpOnly   in case of a parsing exception, tells whether the retry already happened
     * @return the new episodes
     */
    public static List getNewEpisodes(Context context, Podcast podcast, Set knownGuids,
                                       boolean httpOnly) {
        // Returns only episodes whose guids are not in knownGuids, plus those from the license
        // pass and the local scan.
        List res = new ArrayList();
        if (podcast != null && context != null) {
            HttpDownload result = null;
            // Ends up passed to setLastUpdateFailed, so true means the update failed. It starts
            // true and is cleared by a successful parse, a 304, an up-to-date signal or a
            // successful local scan.
            boolean download = true;
            // True keeps the final write light (failure flag, update time and cache). False forces
            // a full savePodcast, used when the podcast is new, its archive changed or it was just
            // marked complete.
            boolean updateTimeStamp = true;
            // The virtual (local folder) flag is the is_virtual column, read through isVirtual.
            if (!podcast.isVirtual()) {
                boolean feedTagFound = false;
                // URL normalization happens only while the podcast is not yet marked complete.
                if (!podcast.isComplete()) {
                    String url = WebTools.normalizeUrl(podcast.getFeedUrl(), false, true);
                    // A stripped address already tagged after a 404 is not tried again.
                    feedTagFound = podcast.getFeedUrl().endsWith("/") && !podcast.getTags().contains(url);
                    // The feed URL is switched to the normalized form unless that form is already
                    // listed among the podcast tags.
                    if (!podcast.getFeedUrl().equals(url) && !podcast.getTags().contains(url)) {
                        PodcastHelper.updateFeedUrl(podcast, url, true);
                    }
                }

                CodeLabel cacheInfo = podcast.getSyncInfo();
                // The request goes to the feed URL, read after the address above may have been
                // rewritten.
                String feedUrl = podcast.getFeedUrl();

                try {
                    // Fetch rss feed
                    result = WebTools.executeGet(WebTools.createGetRequest(feedUrl, cacheInfo), null, false, false, httpOnly);

                    // Update the podcast
                    if (result != null) {
                        if (result.getResponse() != null) {
                            // On an httpOnly pass updateCacheInfo is skipped, so cacheInfo is left
                            // as it was and every status except 404 goes on to parsing.
                            if (httpOnly || updateCacheInfo(result.getResponse(), cacheInfo)) {

                                if (isSuccessful(result.getResponse())) {
                                    int retCode = result.getResponse().getStatusLine().getStatusCode();
                                    // A success status other than 200, e.g. 203, is only logged,
                                    // and the body is still parsed.
                                    if (retCode != HttpStatus.SC_OK) {
                                        Log.e(TAG, "Update feed " + feedUrl + " => response: " + retCode);
                                    }

                                    // Extract inputStream
                                    HttpEntity entity = result.getResponse().getEntity();
                                    InputSource inputSource = getFeedInputSource(entity, podcast);

                                    // Retry without the cache information
                                    if (inputSource == null) {
                                        result.release();
                                        result = null;
                                        result = WebTools.executeGet(WebTools.createGetRequest(feedUrl, null), null, false, false, httpOnly);
                                        entity = result.getResponse().getEntity();
                                        inputSource = getFeedInputSource(entity, podcast);
                                    }

                                    if (inputSource == null) {
                                        com.a.a.h.a(new Exception("getNewEpisodes(): Failed to retrieve current URL content: " + feedUrl));
                                        Log.e(TAG, "Failed to retrieve current URL content: " + feedUrl);
                                    } else {
                                        // Records the encoding the input source reports, with
                                        // false as the last argument of setEncoding.
                                        PodcastHelper.setEncoding(podcast, inputSource.getEncoding(), false);

                                        // Define new episodes handler
                                        RssNewEpisodesHandler dataHandler = new RssNewEpisodesHandler(context, podcast, knownGuids);

                                        SAXParserFactory factory = SAXParserFactory.newInstance();
                                        factory.setNamespaceAware(true);
                                        SAXParser parser = factory.newSAXParser();
                                        XMLReader xr = parser.getXMLReader();
                                        xr.setContentHandler(dataHandler);

                                        boolean parsingException = false;
                                        boolean schemaFailure = false;
                                        try {
                                            xr.parse(inputSource);
                                        } catch (XmlParseException e) {
                                            // An XmlParseException runs the whole update again
                                            // with httpOnly true and returns that result directly;
                                            // the nested call does its own final writes, and this
                                            // frame only releases its download.
                                            res = getNewEpisodes(context, podcast, knownGuids, true);
                                            return res;
                                        } catch (XmlSchemaException ignored) {
                                        } catch (XmlStructureException e) {
                                            schemaFailure = true;
                                        } catch (SAXException e) {
                                            Log.e(TAG, "Exception while retrieving '" + PodcastHelper.getPodcastTitle(podcast) + "' feed (" + feedUrl + "): " + MiscUtils.getErrorMessage(e));
                                            // A SAX error after at least one item is accepted as a
                                            // partial success. With no items, the first attempt
                                            // reruns with httpOnly true; an httpOnly pass is
                                            // marked as failed.
                                            parsingException = !dataHandler.hasItems();
                                            if (parsingException) {
                                                if (!httpOnly) {
                                                    res = getNewEpisodes(context, podcast, knownGuids, true);
                                                    return res;
                                                }
                                            }
                                        }
                                        download = parsingException;

                                        res.addAll(dataHandler.getItems());
                                        // A new podcast is marked complete, and both this case and
                                        // a changed archive switch to the full save at the end.
                                        if (dataHandler.isNewPodcast()) {
                                            updateTimeStamp = false;
                                            podcast.setComplete(true);
                                        } else if (dataHandler.isArchiveChanged()) {
                                            updateTimeStamp = false;
                                        }

                                        if (!TextUtils.isEmpty(podcast.getLicense())) {
                                            // When the podcast has a non-empty license value,
                                            // another pass runs with httpOnly true and the set
                                            // returned by setItemMedia as known guids, and its
                                            // episodes are appended.
                                            res.addAll(getNewEpisodes(context, podcast, dataHandler.setItemMedia(), true));
                                        }
                                        // Cache info is persisted only after a parse without a
                                        // structure failure and without an item-less SAX error.
                                        if (!schemaFailure && !parsingException) {
                                            podcast.setSyncInfo(cacheInfo);
                                            PodcastAddictApplication.getInstance().getDatabase().updatePodcastCacheInfo(podcast.getKey(), podcast.getSyncInfo());
                                        }
                                    }
                                } else if (feedTagFound) {
                                    // Rebuilds the address with a trailing slash after a 404. E.g.
                                    // if the stored address x/ was rewritten to x and x returns
                                    // 404, properUrl is x/, the tag x/ is removed, x is tagged,
                                    // and the feed URL goes back to x/. The rerun then finds x
                                    // among the tags, so it neither rewrites the URL nor retries
                                    // again.
                                    String properUrl = podcast.getFeedUrl() + '/';
                                    podcast.removeTag(properUrl);
                                    podcast.addTag(podcast.getFeedUrl());
                                    PodcastHelper.updateFeedUrl(podcast, properUrl, true);
                                    res = getNewEpisodes(context, podcast, knownGuids, httpOnly);
                                    return res;
                                } else {
                                    // Any other 404 leaves download true, so the update is
                                    // recorded as failed.
                                    Log.e(TAG, "Failed to update episodes " + feedUrl + " => error: " + result.getResponse().getStatusLine().getStatusCode());
                                }
                            } else {
                                // Content not modified since the last update
                                download = false;
                                // A 304 on a podcast not yet flagged complete sets the flag and
                                // forces the full save path so the flag is persisted.
                                if (!podcast.isComplete()) {
                                    podcast.setComplete(true);
                                    updateTimeStamp = false;
                                }
                            }
                        }
                    }
                } catch (javax.xml.parsers.ParserConfigurationException e) {
                    Log.e(TAG, "Exception while retrieving '" + PodcastHelper.getPodcastTitle(podcast) + "' feed (" + feedUrl + "): " + MiscUtils.getErrorMessage(e));
                } catch (XmlEncodingException e) {
                    // XmlEncodingException counts as up to date: the cache info is stored and the
                    // update is not marked as failed.
                    Log.i(TAG, "Podcast '" + PodcastHelper.getPodcastTitle(podcast) + "' (" + feedUrl + "): is up to date.");
                    podcast.setSyncInfo(cacheInfo);
                    PodcastAddictApplication.getInstance().getDatabase().updatePodcastCacheInfo(podcast.getKey(), podcast.getSyncInfo());
                    download = false;
                } catch (MalformedURLException e) {
                    Log.e(TAG, "Exception while retrieving '" + PodcastHelper.getPodcastTitle(podcast) + "' feed (" + feedUrl + "): " + MiscUtils.getErrorMessage(e));
                } catch (Throwable e) {
                    if (e != null) {
                        Log.e(TAG, "Exception while retrieving '" + PodcastHelper.getPodcastTitle(podcast) + "' feed (" + feedUrl + "): " + MiscUtils.getErrorMessage(e));
                    }
                } finally {
                    // Released after any retry calls made inside the try have returned.
                    if (result != null) {
                        result.release();
                        result = null;
                    }
                }
            } else {
                // Virtual podcasts are not fetched over the network. Their episodes come from media
                // files under the folder stored as the feed URL.
                try {
                    // A failing scan is ignored and leaves download true, which marks the update
                    // as failed.
                    res.addAll(findLocalEpisodes(podcast));
                    download = false;
                } catch (Exception ignored) {
                }
            }

            // The last update time is set on every path that reaches here, including failed ones.
            podcast.setLastUpdateFailed(download);
            podcast.setLastUpdateTime(System.currentTimeMillis());

            // The full save writes the whole podcast, including a complete flag set above.
            if (!updateTimeStamp) {
                PodcastHelper.savePodcast(podcast, false);

                // Subscriptions are broadcast here only when no episode was found.
                if (res.isEmpty()) {
                    // Broadcast changes
                    EventBroadcaster.updateSubscriptions(context, Collections.singletonList(podcast.getKey()));
                }
            } else {
                // The light path writes only the failure flag and update date to the database and
                // refreshes the cached podcast object.
                PodcastAddictApplication.getInstance().getDatabase().updateLastUpdateFailure(podcast.getKey(), download);
                PodcastAddictApplication.getInstance().getDatabase().updatePodcastUpdateDate(podcast.getKey(), podcast.getLastUpdateTime());
                PodcastAddictApplication.getInstance().cachePodcast(podcast);
            }
        }
        return res;
    }

    private static boolean isSuccessful(HttpResponse response) {
        // Only 404 counts as failure, so 304, 500 and other codes return true; a null response
        // returns false.
        return response != null && response.getStatusLine().getStatusCode() != HttpStatus.SC_NOT_FOUND;
    }

    /**
     * Builds episodes for media files under the podcast folder that are not in the database yet.
     * Guids are paths relative to that folder: for feed URL /sdcard/show and file
     * /sdcard/show/a/ep1.mp3, length + 1 skips the separator and gives a/ep1.mp3.
     */
    private static Collection findLocalEpisodes(Podcast podcast) {
        List res = new ArrayList();
        if (podcast != null) {
            // Guids already stored for this podcast; new ones are added during the scan so the
            // same relative path is not turned into two episodes.
            Set knownGuids = PodcastAddictApplication.getInstance().getDatabase().getGuidsOfPodcast(podcast.getKey());
            List files = FileTools.listMediaFiles(podcast.getFeedUrl());
            int length = podcast.getFeedUrl().length();

            // The podcast latestPublicationDate field holds the latest publication date seen. This scan only
            // raises it, never lowers it.
            long lastDate = podcast.getLatestPublicationDate();
            for (Object o : files) {
                File file = (File) o;
                // Assumes every listed file lies under the feed URL folder, because the prefix is
                // cut by length alone.
                String guid = file.getAbsolutePath().substring(length + 1);
                if (!knownGuids.contains(guid)) {
                    Episode episode = ModelBase.createEpisode(podcast.getKey(), file, file.getAbsolutePath(), guid);
                    knownGuids.add(guid);
                    if (episode.getPubDate() > lastDate) {
                        lastDate = episode.getPubDate();
                    }
                    res.add(episode);
                }
            }

            // Updating Podcast last update date
            if (lastDate > podcast.getLatestPublicationDate()) {
                podcast.setLatestPublicationDate(lastDate);
                PodcastAddictApplication.getInstance().getDatabase().updatePodcastLatestPublication(podcast.getKey(), lastDate);
                PodcastAddictApplication.getInstance().cachePodcast(podcast);
            }
        }
        return res;
    }

    /**
     * Fetches the whole feed without cache info and returns the first item the
     * UpdateEpisodeHandler produces for the given episode, or null when none is found or a failure
     * is caught.
     */
    public static Episode refreshEpisode(Context context, Podcast xmlPodcast, Episode episode, boolean httpOnly) throws IOException {
        Episode refreshedEpisode = null;

        if (xmlPodcast != null && episode != null) {
            HttpDownload result = null;
            String feedUrl = xmlPodcast.getFeedUrl();
            try {
                // Fetch rss feed
                result = WebTools.executeGet(WebTools.createGetRequest(feedUrl, null), null, false, false, httpOnly);

                // Fetch update for the input episode
                if (result != null) {
                    if (result.getResponse() != null) {
                        if (isSuccessful(result.getResponse())) {
                            // Extract inputStream
                            InputSource inputSource = getFeedInputSource(result.getResponse().getEntity(), xmlPodcast);

                            // Define new podcast handler
                            UpdateEpisodeHandler dataHandler = new UpdateEpisodeHandler(context, xmlPodcast, episode);
                            SAXParserFactory factory = SAXParserFactory.newInstance();
                            factory.setNamespaceAware(true);
                            SAXParser parser = factory.newSAXParser();
                            XMLReader xr = parser.getXMLReader();

                            xr.setContentHandler(dataHandler);
                            if (inputSource == null) {
                                Log.e(TAG, "Failed to retrieve current URL content: " + feedUrl);
                            } else {
                                PodcastHelper.setEncoding(xmlPodcast, inputSource.getEncoding(), false);

                                try {
                                    // Items gathered before an XmlSchemaException are still used.
                                    xr.parse(inputSource);
                                } catch (XmlSchemaException ignored) {
                                }

                                List items = dataHandler.getItems();
                                if (!items.isEmpty()) {
                                    // Only the first matching item is returned; any further ones
                                    // are ignored.
                                    refreshedEpisode = (Episode) items.get(0);
                                }

                                if (refreshedEpisode != null) {
                                    // A found episode is synced into the episode cache before
                                    // being returned.
                                    EpisodeHelper.syncEpisodeCache(refreshedEpisode);
                                }
                            }
                        } else {
                            Log.e(TAG, "failed to refresh episode + " + feedUrl + " => error: " + result.getResponse().getStatusLine().getStatusCode());
                        }
                    }
                }
            } catch (javax.xml.parsers.ParserConfigurationException e) {
                Log.e(TAG, "Exception while retrieving '" + PodcastHelper.getPodcastTitle(xmlPodcast) + "' feed (" + feedUrl + "): " + MiscUtils.getErrorMessage(e));
            } catch (SAXException e) {
                Log.e(TAG, "Exception while retrieving '" + PodcastHelper.getPodcastTitle(xmlPodcast) + "' feed (" + feedUrl + "): " + MiscUtils.getErrorMessage(e));
                // A SAX failure on the first attempt refetches once with httpOnly true; the first
                // download is released only after that call returns.
                if (!httpOnly) {
                    refreshedEpisode = refreshEpisode(context, xmlPodcast, episode, true);
                }
            } catch (MalformedURLException e) {
                Log.e(TAG, "Exception while retrieving '" + PodcastHelper.getPodcastTitle(xmlPodcast) + "' feed (" + feedUrl + "): " + MiscUtils.getErrorMessage(e));
            } catch (Throwable e) {
                if (e != null) {
                    Log.e(TAG, "Exception while retrieving '" + PodcastHelper.getPodcastTitle(xmlPodcast) + "' feed (" + feedUrl + "): " + MiscUtils.getErrorMessage(e));
                }
            } finally {
                if (result != null) {
                    result.release();
                    result = null;
                }
            }
        }
        return refreshedEpisode;
    }

    /**
     * Updates a podcast from its rss feed
     *
     * @param podcast  podcast to update
     * @param httpOnly in case of exception, allows to know if the retry should be done using HTTP or not
     * @return the updated podcast or null
     */
    public static Podcast updatePodcast(Podcast podcast, boolean httpOnly) throws IOException {
        // Returns null for a null or virtual podcast and on any failure. Otherwise it returns the
        // podcast built by the handler, already saved.
        Podcast xmlPodcast = null;
        // A virtual podcast is skipped entirely, so null is returned for it.
        if (podcast != null && !podcast.isVirtual()) {
            HttpDownload rssResponse = null;
            String feedUrl = podcast.getFeedUrl();
            try {
                // Fetch rss feed
                rssResponse = WebTools.executeGet(WebTools.createGetRequest(feedUrl, null), null, false, false, httpOnly);

                // Update the podcast
                if (rssResponse != null) {
                    if (rssResponse.getResponse() != null) {
                        if (isSuccessful(rssResponse.getResponse())) {

                            // Extract inputStream
                            InputSource inputSource = getFeedInputSource(rssResponse.getResponse().getEntity(), podcast);

                            if (inputSource == null) {
                                Log.e(TAG, "Failed to retrieve current URL content: " + feedUrl);
                            } else {
                                PodcastHelper.setEncoding(podcast, inputSource.getEncoding(), false);

                                // The handler starts from the existing podcast and builds the
                                // channel data from the feed.
                                RssChannelHandler dataHandler = new RssChannelHandler(podcast);

                                try {
                                    SAXParserFactory factory = SAXParserFactory.newInstance();
                                    factory.setNamespaceAware(true);
                                    SAXParser parser = factory.newSAXParser();
                                    XMLReader xr = parser.getXMLReader();
                                    xr.setContentHandler(dataHandler);

                                    xr.parse(inputSource);
                                } catch (XmlParseException e) {
                                    // An XmlParseException reruns the update with httpOnly true
                                    // whatever the current flag, and that result is returned.
                                    xmlPodcast = updatePodcast(podcast, true);
                                    return xmlPodcast;
                                } catch (XmlSchemaException ignored) {
                                } catch (SAXException e) {
                                    Log.e(TAG, "Exception while updating podcast from feed '" + feedUrl + "': " + MiscUtils.getErrorMessage(e));
                                    // A SAX error after both a channel and items were seen is
                                    // accepted, and the partial data is finished below. Otherwise
                                    // the first attempt reruns with httpOnly true and an httpOnly
                                    // pass returns null.
                                    boolean parsingException = !dataHandler.hasChannel() || !dataHandler.hasItems();
                                    if (parsingException) {
                                        if (httpOnly) {
                                            return xmlPodcast;
                                        }
                                        xmlPodcast = updatePodcast(podcast, true);
                                        return xmlPodcast;
                                    }
                                }
                                // finishPodcast can return null, in which case nothing is saved
                                // and null is returned.
                                xmlPodcast = dataHandler.finishPodcast();
                                if (xmlPodcast != null) {
                                    PodcastHelper.savePodcast(xmlPodcast, true);
                                }
                            }
                        } else {
                            Log.e(TAG, "Failed to update podcast " + feedUrl + " => error: " + rssResponse.getResponse().getStatusLine().getStatusCode());
                        }
                    }
                }
            } catch (javax.xml.parsers.ParserConfigurationException e) {
                Log.e(TAG, "Exception while updating podcast from feed '" + feedUrl + "': " + MiscUtils.getErrorMessage(e));
            } catch (MalformedURLException e) {
                Log.e(TAG, "Exception while updating podcast from feed '" + feedUrl + "': " + MiscUtils.getErrorMessage(e));
            } catch (Throwable e) {
                Log.e(TAG, "Exception while updating podcast from feed '" + feedUrl + "': " + MiscUtils.getErrorMessage(e));
            } finally {
                if (rssResponse != null) {
                    rssResponse.release();
                    rssResponse = null;
                }
            }
        }
        return xmlPodcast;
    }

    /**
     * Parses the changelog bundled as a raw resource with a handler built from target and returns
     * its items. Returns null rather than an empty list on any parse or read failure.
     */
    public static List getChangeLogs(int target) {
        List changeLogs = null;
        InputSource inputSource = null;
        InputStream is = null;

        // Open inputStream
        PodcastAddictApplication context = PodcastAddictApplication.getInstance();
        try {
            is = context.getResources().openRawResource(R.raw.changelog);
            inputSource = new InputSource(is);
            RssVersionHandler dataHandler = new RssVersionHandler(target);

            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            SAXParser parser = factory.newSAXParser();
            XMLReader xr = parser.getXMLReader();
            xr.setContentHandler(dataHandler);

            xr.parse(inputSource);
            changeLogs = dataHandler.getItems();
        } catch (javax.xml.parsers.ParserConfigurationException e) {
            Log.e(TAG, "Exception while retrieving changeLogs : " + MiscUtils.getErrorMessage(e));
        } catch (SAXException e) {
            Log.e(TAG, "Exception while retrieving changeLogs : " + MiscUtils.getErrorMessage(e));
        } catch (IOException e) {
            Log.e(TAG, "Exception while retrieving changeLogs : " + MiscUtils.getErrorMessage(e));
        } finally {
            // The resource stream is closed on every path, including the failure paths.
            IoUtils.closeQuietly(is);
        }

        return changeLogs;
    }
}
