/*
 * Holds one podcast episode's feed data and playback state, and derives some values lazily from
 * its text fields. Duration text is normalised when set, and getDuration turns it into a number on
 * first need and caches it; getShortDescription strips HTML from the description once and hands
 * out at most 300 characters of it. resolveCoverId parses the description through ImageCollector
 * to pick a cover image and stores its id from the application database, so it has to run after
 * the description fields are filled. copyFrom refreshes an episode in place from another instance
 * with the same key.
 */
package com.velbero.podcast.addict.v2.model;

import android.text.Html;
import android.text.TextUtils;

import com.velbero.podcast.addict.v2.DownloadStatus;
import com.velbero.podcast.addict.v2.MediaType;
import com.velbero.podcast.addict.v2.PodcastAddictApplication;
import com.velbero.podcast.addict.v2.helpers.EpisodeHelper;
import com.velbero.podcast.addict.v2.util.MiscUtils;
import com.velbero.podcast.addict.v2.f.bitmap.BitmapHelper;

import java.util.ArrayList;
import java.util.List;

public class Episode extends BaseEntity {
    private long podcastId;
    private long pubDate;
    private long positionToResume;
    /**
     * Starts at -1; getDuration treats any value of 0 or less as unknown and tries to derive it
     * from durationText.
     */
    private long duration;
    /**
     * -1 marks the cover as unresolved, and resolveCoverId only searches while it still holds -1.
     */
    private long coverId;
    private long size;
    private long downloadedDate;

    private float rating;

    private boolean deleted;
    private boolean favorite;
    private boolean isNew;
    private boolean seen;
    private boolean virtual;
    private boolean artworkExtracted;
    private boolean flattred;

    private String title;
    private String link;
    private String commentsUrl;
    private String creator;
    private String categories;
    private String description;
    private String htmlDescription;
    /**
     * Cache for getShortDescription: null means rebuild it from the description fields; once built
     * it holds the full stripped text, not the 300-character cut.
     */
    private String shortDescription;
    private String commentRssUrl;
    private String downloadUrl;
    private String mimeType;
    /**
     * Null until setDurationText runs; getDuration parses this text when no positive duration is
     * stored.
     */
    private String durationText;
    private String guid;
    private String localFileName;
    private String flattrUrl;
    private String virtualPodcastName;

    private MediaType mediaType;
    private DownloadStatus downloadStatus;
    /**
     * Non-null after construction, but setCommentsSyncInfo stores whatever it is given.
     */
    private CodeLabel commentsSyncInfo;

    /**
     * Apart from title and virtualPodcastName, which start empty, and the fresh CodeLabel, strings
     * stay null and numbers 0 until set; rating, coverId and duration start at -1 as markers.
     */
    public Episode() {
        title = "";
        coverId = -1;
        mediaType = MediaType.UNINITIALIZED;
        duration = -1;
        rating = -1;
        downloadStatus = DownloadStatus.NOT_DOWNLOADED;
        guid = null;
        shortDescription = null;
        commentsSyncInfo = new CodeLabel();
        virtual = false;
        artworkExtracted = false;
        virtualPodcastName = "";
        flattred = false;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String value) {
        title = value;
    }

    public long getPodcastId() {
        return podcastId;
    }

    public void setPodcastId(long podcastId) {
        this.podcastId = podcastId;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String value) {
        link = value;
    }

    public String getCommentsUrl() {
        return commentsUrl;
    }

    public void setCommentsUrl(String value) {
        commentsUrl = value;
    }

    public long getPubDate() {
        return pubDate;
    }

    public void setPubDate(long value) {
        pubDate = value;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String value) {
        creator = value;
    }

    public String getCategories() {
        return categories;
    }

    public void setCategories(String value) {
        categories = value;
    }

    /**
     * Joins with ", ": from a null or empty list, "News" gives "News", and then "Tech" gives
     * "News, Tech".
     */
    public void appendCategory(String value) {
        categories = TextUtils.isEmpty(categories) ? value : categories + ", " + value;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String value) {
        description = value;
    }

    public String getHtmlDescription() {
        return htmlDescription;
    }

    public void setHtmlDescription(String value) {
        htmlDescription = value;
    }

    public String getCommentRssUrl() {
        return commentRssUrl;
    }

    public void setCommentRssUrl(String value) {
        commentRssUrl = value;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String value) {
        downloadUrl = value;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String value) {
        mimeType = value;
    }

    public String getDurationText() {
        return durationText;
    }

    /**
     * Text with a colon such as "12:34" is kept as is; a bare seconds count such as "3600" is
     * formatted by MiscUtils.formatDuration; other non-numeric text is kept verbatim; null ends as
     * "--:--".
     */
    public void setDurationText(String value) {
        if (value == null) {
            durationText = "";
        } else if (value.contains(":")) {
            durationText = value;
        } else {
            try {
                long secondDuration = Long.parseLong(value.trim());
                // A count of 0 or less writes nothing, so the previous durationText survives and
                // only becomes "--:--" if it was null or empty.
                if (secondDuration > 0)
                    durationText = MiscUtils.formatDuration(secondDuration, true);
            } catch (NumberFormatException nfe) {
                durationText = value;
            }
        }
        if (TextUtils.isEmpty(durationText)) {
            durationText = "--:--";
        }
    }

    public long getSize() {
        return size;
    }

    /**
     * Surrounding whitespace is trimmed; text that isn't a whole number, such as "12 MB", sets
     * size to 0.
     */
    public void setSize(String value) {
        try {
            size = Long.parseLong(value.trim());
        } catch (NumberFormatException nfe) {
            size = 0;
        }
    }

    public void setSize(long size) {
        this.size = size;
    }

    public float getRating() {
        return rating;
    }

    public void setRating(float value) {
        rating = value;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean value) {
        favorite = value;
    }

    /**
     * Int flag form, as used by the other int setters here: any nonzero value means true, 0 means
     * false.
     */
    public void setFavorite(int value) {
        favorite = value != 0;
    }

    public DownloadStatus getDownloadStatus() {
        return downloadStatus;
    }

    /**
     * After storing the status, passes this episode's key to EpisodeHelper.removeFromLargeCache;
     * the String overload below only stores.
     */
    public void setDownloadStatus(DownloadStatus value) {
        downloadStatus = value;
        EpisodeHelper.removeFromLargeCache(key);
    }

    public void setDownloadStatus(String value) {
        // Enum.valueOf needs the exact constant name and throws IllegalArgumentException for any
        // other text.
        downloadStatus = DownloadStatus.valueOf(value);
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean value) {
        isNew = value;
    }

    public void setNew(int value) {
        isNew = value != 0;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean value) {
        deleted = value;
    }

    public void setDeleted(int value) {
        deleted = value != 0;
    }

    public boolean isSeen() {
        return seen;
    }

    public void setSeen(boolean value) {
        seen = value;
    }

    public void setSeen(int value) {
        seen = value != 0;
    }

    /**
     * The stripped text is built once and cached: htmlDescription wins unless empty, then
     * description, then an empty string. Each call returns at most the first 300 characters, so a
     * 500-character text yields its first 300 while the cache keeps all 500.
     */
    public String getShortDescription() {

        if (shortDescription == null) {
            shortDescription = htmlDescription;
            if (TextUtils.isEmpty(shortDescription)) {
                shortDescription = description;
            }
            // Null here only when htmlDescription is empty and description is null; stripHtml is
            // then skipped.
            if (shortDescription == null) {
                shortDescription = "";
            } else {
                shortDescription = MiscUtils.stripHtml(shortDescription);
            }
        }

        final String result;
        if (shortDescription.length() > 300) {
            result = shortDescription.substring(0, 300);
        } else {
            result = shortDescription;
        }

        return result;
    }

    /**
     * Empty input resets the cache to null so the next getShortDescription rebuilds it; while a
     * cached value is held, later changes to description or htmlDescription are not seen.
     */
    public void setShortDescription(String value) {
        if (TextUtils.isEmpty(value)) {
            shortDescription = null;
        } else {
            shortDescription = value;
        }
    }

    public long getDownloadedDate() {
        return downloadedDate;
    }

    public void setDownloadedDate(long value) {
        downloadedDate = value;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String value) {
        guid = value;
    }

    public long getPositionToResume() {
        return positionToResume;
    }

    public void setPositionToResume(long value) {
        positionToResume = value;
    }

    /**
     * Works only while coverId is -1. Html.fromHtml hands every image source in the description to
     * ImageCollector; the first URL that BitmapHelper reports as a static image, and not a
     * social-share or shadow-cache image, becomes the cover through the database's
     * getOrInsertBitmapId, and later URLs are ignored. If none qualifies, coverId stays -1 and the
     * next call parses again.
     */
    public void resolveCoverId() {

        if (coverId == -1) {
            String desc = htmlDescription;
            if (TextUtils.isEmpty(desc)) {
                desc = description;
            }
            if (!TextUtils.isEmpty(desc)) {
                final List<String> urls = new ArrayList<>();
                // Only the ImageGetter side effect is used; the returned Spanned is discarded.
                Html.fromHtml(desc, new ImageCollector(this, urls), null);
                for (String url : urls) {
                    if (BitmapHelper.isStaticImage(url) && !BitmapHelper.isSocialShareImage(url) && !BitmapHelper.isShadowCacheImage(url)) {
                        coverId = PodcastAddictApplication.getInstance().getDatabase().getOrInsertBitmapId(url);
                        break;
                    }
                }
            }
        }
        // Runs on every call, whether or not a cover was found above.
        if (pubDate <= 0) {
            pubDate = System.currentTimeMillis(); // No pubDate: use the current time as a reference
        }
    }

    public String getLocalFileName() {
        return localFileName;
    }

    public void setLocalFileName(String value) {
        localFileName = value;
    }

    public long getCoverId() {
        return coverId;
    }

    public void setCoverId(long value) {
        coverId = value;
    }

    public CodeLabel getCommentsSyncInfo() {
        return commentsSyncInfo;
    }

    public void setCommentsSyncInfo(CodeLabel value) {
        commentsSyncInfo = value;
    }

    /**
     * A stored value of 0 or less is replaced by durationText parsed through
     * MiscUtils.parseDurationToMillis, cached only if positive; otherwise the stored -1 or 0 is
     * returned and the parse is tried again on the next call.
     */
    public long getDuration() {
        if (duration <= 0) {
            long parsedDuration = MiscUtils.parseDurationToMillis(durationText);
            if (parsedDuration > 0) {
                duration = parsedDuration;
            }
        }
        return duration;
    }

    public void setDuration(long value) {
        duration = value;
    }

    public String getFlattrUrl() {
        return flattrUrl;
    }

    public void setFlattrUrl(String value) {
        flattrUrl = value;
    }

    public boolean isVirtual() {
        return virtual;
    }

    public void setVirtual(boolean value) {
        virtual = value;
    }

    public boolean isArtworkExtracted() {
        return artworkExtracted;
    }

    public void setArtworkExtracted(boolean value) {
        artworkExtracted = value;
    }

    public String getVirtualPodcastName() {
        return virtualPodcastName;
    }

    public void setVirtualPodcastName(String value) {
        virtualPodcastName = value;
    }

    public MediaType getMediaType() {
        return mediaType;
    }

    public void setMediaType(MediaType value) {
        mediaType = value;
    }

    public boolean isFlattred() {
        return flattred;
    }

    public void setFlattred(boolean value) {
        flattred = value;
    }

    /**
     * Copies all values from an episode with the same key.
     *
     * @param src the episode to copy from
     * @return true if the values were copied
     */
    public boolean copyFrom(final Episode src) {
        boolean result = false;

        // Copying goes through the setters. durationText is reformatted, a download status change
        // is notified, and the short description is src's cut value of at most 300 characters. The
        // CodeLabel is shared with src, not cloned. podcastId and localFileName keep this episode's
        // values.
        if (src != null && getKey() == src.getKey()) {
            setTitle(src.getTitle());
            setLink(src.getLink());
            setCommentsUrl(src.getCommentsUrl());
            setPubDate(src.getPubDate());
            setCreator(src.getCreator());
            setCategories(src.getCategories());
            setDescription(src.getDescription());
            setHtmlDescription(src.getHtmlDescription());
            setCoverId(src.getCoverId());
            setCommentRssUrl(src.getCommentRssUrl());
            setDownloadUrl(src.getDownloadUrl());
            setMimeType(src.getMimeType());
            setMediaType(src.getMediaType());
            // src.getDuration may parse src's own text first; setDurationText then runs src's
            // stored text through again, keeping colon forms such as "--:--" unchanged and turning
            // a never-set null into "--:--".
            setDuration(src.getDuration());
            setDurationText(src.getDurationText());
            setSize(src.getSize());
            setRating(src.getRating());
            setFavorite(src.isFavorite());
            setSeen(src.isSeen());
            setDownloadStatus(src.getDownloadStatus());
            setDownloadedDate(src.getDownloadedDate());
            setNew(src.isNew());
            setDeleted(src.isDeleted());
            setGuid(src.getGuid());
            setPositionToResume(src.getPositionToResume());
            setShortDescription(src.getShortDescription());
            setCommentsSyncInfo(src.getCommentsSyncInfo());
            setFlattrUrl(src.getFlattrUrl());
            setVirtual(src.isVirtual());
            setArtworkExtracted(src.isArtworkExtracted());
            setVirtualPodcastName(src.getVirtualPodcastName());
            setFlattred(src.isFlattred());

            result = true;
        }

        return result;
    }

}
