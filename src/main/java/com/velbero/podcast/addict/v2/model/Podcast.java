/*
 * Keeps one podcast's settings and feed data in mutable fields, most with a plain getter and
 * setter, and derives a few values on demand. The first non-empty title also fills customName.
 * getSlug sanitizes the title once and keeps the result, and getCachedCount computes a value from
 * the inherited key once and keeps it. PodcastFactory builds instances through these setters and
 * its markAsDone helper. Tags live in one list that getTags hands out directly.
 */
package com.velbero.podcast.addict.v2.model;

import android.text.TextUtils;

import com.velbero.podcast.addict.v2.MediaType;
import com.velbero.podcast.addict.v2.UpdateStatus;
import com.velbero.podcast.addict.v2.util.FileTools;
import com.velbero.podcast.addict.v2.util.color.ColorHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Podcast entity
 */
public class Podcast extends BaseEntity {

    private String title = "";
    /**
     * Starts as UNINITIALIZED, the same value createPodcast and createEmpty set explicitly.
     */
    private MediaType type = MediaType.UNINITIALIZED;
    private boolean subscribed;
    private int version;
    private String homepage;
    /**
     * latestPublicationDate and lastUpdateTime start at 0, while thumbnailId starts at -1, which
     * is also what createPodcast and createEmpty set.
     */
    private long latestPublicationDate;
    private boolean favorite;
    private double rating;
    private String categories;
    /**
     * createPodcast stores its timeInMillis argument here, while createVirtualPodcast and
     * createEmpty store -1.
     */
    private long teamId;
    /**
     * Starts at DONE. markAsDone sets DONE again and clears initialized at the same time.
     */
    private UpdateStatus updateStatus = UpdateStatus.DONE;
    private long lastUpdateTime = 0;
    private String feedUrl;
    private long thumbnailId = -1;
    private String storeUrl;
    private CodeLabel syncInfo = new CodeLabel();
    /**
     * null means the slug has not been computed yet. setTitle does not clear it.
     */
    private String slug = null;
    private String charset = null;
    private boolean lastUpdateFailed = false;
    /**
     * flattrUrl, language, description and author start as empty strings, while homepage,
     * storeUrl, charset, license and both keyword filters start as null.
     */
    private String flattrUrl = "";
    private boolean virtual = false;
    private boolean complete;
    /**
     * Stays null until setTitle gets a non-empty title or setCustomName is called. An empty value
     * here lets the next setTitle fill it again.
     */
    private String customName = null;
    private String language = "";
    private String description = "";
    private String author = "";
    /**
     * A new podcast has priority 1 and accepts audio, video and text until these are changed.
     */
    private int priority = 1;
    private boolean acceptAudio = true;
    private boolean acceptVideo = true;
    private boolean acceptText = true;
    private String includedKeywords = null;
    private String excludedKeywords = null;
    private String license = null;
    private int sortMode = 0;
    /**
     * -1 marks a value not computed yet, and getCachedCount fills it on its first call.
     */
    private int cachedCount = -1;
    private String category = "";
    /**
     * Final, so the list is never replaced. It changes only in place, through the tag methods or
     * through the list getTags returns.
     */
    private final List<String> tags = new ArrayList<>();
    private int sortOrder = 0;
    /**
     * false by default. createEmpty sets it true and markAsDone clears it.
     */
    private boolean initialized;

    public String getTitle() {
        return title;
    }

    /**
     * customName follows only the first non-empty title. After setTitle("A") then setTitle("B"),
     * customName stays "A". An empty title leaves customName empty, so the next title still fills it.
     */
    public void setTitle(String title) {
        this.title = title;
        if (TextUtils.isEmpty(customName)) {
            customName = title;
        }
    }

    public MediaType getType() {
        return type;
    }

    public void setType(MediaType type) {
        this.type = type;
    }

    /**
     * Upper-casing with Locale.US keeps parsing independent of the device locale, so "virtual"
     * becomes VIRTUAL. A null name throws inside the try and, like an unknown name, ends as NONE.
     */
    public void setTypeByName(String name) {
        try {
            type = MediaType.valueOf(name.toUpperCase(Locale.US));
        } catch (Exception e) {
            type = MediaType.NONE;
        }
    }


    public boolean isSubscribed() {
        return subscribed;
    }

    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }

    /**
     * Any non-zero value means subscribed, so 1 and -1 both give true and only 0 gives false.
     */
    public void setSubscribedFromInt(int subscribed) {
        this.subscribed = subscribed != 0;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getHomepage() {
        return homepage;
    }

    public void setHomepage(String homepage) {
        this.homepage = homepage;
    }

    public long getLatestPublicationDate() {
        return latestPublicationDate;
    }

    public void setLatestPublicationDate(long latestPublicationDate) {
        this.latestPublicationDate = latestPublicationDate;
    }

    public boolean isFavorite() {
        return favorite;
    }

    /**
     * Any non-zero value counts as favorite.
     */
    public void setFavoriteFromInt(int favorite) {
        this.favorite = favorite != 0;
    }

    public double getRating() {
        return rating;
    }

    public void setRating(double rating) {
        this.rating = rating;
    }

    public String getCategories() {
        return categories;
    }

    public void setCategories(String categories) {
        this.categories = categories;
    }

    public long getTeamId() {
        return teamId;
    }

    public void setTeamId(long teamId) {
        this.teamId = teamId;
    }

    public UpdateStatus getUpdateStatus() {
        return updateStatus;
    }

    public void setUpdateStatus(UpdateStatus updateStatus) {
        this.updateStatus = updateStatus;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public String getFeedUrl() {
        return feedUrl;
    }

    public void setFeedUrl(String feedUrl) {
        this.feedUrl = feedUrl;
    }

    public long getThumbnailId() {
        return thumbnailId;
    }

    public void setThumbnailId(long thumbnailId) {
        this.thumbnailId = thumbnailId;
    }

    public String getStoreUrl() {
        return storeUrl;
    }

    public void setStoreUrl(String storeUrl) {
        this.storeUrl = storeUrl;
    }

    public CodeLabel getSyncInfo() {
        return syncInfo;
    }

    /**
     * The field starts with a new CodeLabel, but this setter stores whatever it is given, null
     * included.
     */
    public void setSyncInfo(CodeLabel syncInfo) {
        this.syncInfo = syncInfo;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    public String getSlug() {
        // Uses the title current at the first call and then keeps the result, so a later setTitle
        // does not change the returned slug.
        if (slug == null) {
            slug = FileTools.sanitizeFileName(title);
        }
        return slug;
    }

    public String getCharset() {
        return charset;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    public boolean isLastUpdateFailed() {
        return lastUpdateFailed;
    }

    public void setLastUpdateFailed(boolean lastUpdateFailed) {
        this.lastUpdateFailed = lastUpdateFailed;
    }

    public String getFlattrUrl() {
        return flattrUrl;
    }

    public void setFlattrUrl(String flattrUrl) {
        this.flattrUrl = flattrUrl;
    }

    public boolean isVirtual() {
        return virtual;
    }

    public void setVirtual(boolean virtual) {
        this.virtual = virtual;
    }

    public boolean isComplete() {
        return complete;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getCustomName() {
        return customName;
    }

    public void setCustomName(String customName) {
        this.customName = customName;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public boolean isAcceptAudio() {
        return acceptAudio;
    }

    public void setAcceptAudio(boolean acceptAudio) {
        this.acceptAudio = acceptAudio;
    }

    public boolean isAcceptVideo() {
        return acceptVideo;
    }

    public void setAcceptVideo(boolean acceptVideo) {
        this.acceptVideo = acceptVideo;
    }

    public boolean isAcceptText() {
        return acceptText;
    }

    public void setAcceptText(boolean acceptText) {
        this.acceptText = acceptText;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getIncludedKeywords() {
        return includedKeywords;
    }

    public void setIncludedKeywords(String includedKeywords) {
        this.includedKeywords = includedKeywords;
    }

    public String getExcludedKeywords() {
        return excludedKeywords;
    }

    public void setExcludedKeywords(String excludedKeywords) {
        this.excludedKeywords = excludedKeywords;
    }

    public String getLicense() {
        return license;
    }

    public void setLicense(String license) {
        this.license = license;
    }

    public int getSortMode() {
        return sortMode;
    }

    public void setSortMode(int sortMode) {
        this.sortMode = sortMode;
    }

    /**
     * Returns the live list, so anything a caller adds to or removes from it changes this
     * podcast's tags.
     */
    public List<String> getTags() {
        return tags;
    }

    /**
     * Null or empty tags are ignored. The list does not check for duplicates, so the same tag
     * added twice is stored twice.
     */
    public void addTag(String tag) {
        if (!TextUtils.isEmpty(tag)) {
            tags.add(tag);
        }
    }

    public void removeTag(String tag) {
        if (!TextUtils.isEmpty(tag)) {
            // List.remove(Object) drops only the first matching entry, so a tag added twice needs
            // two calls to disappear.
            tags.remove(tag);
        }
    }

    public void clearTags() {
        tags.clear();
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public int getCachedCount() {
        // Lazily computed from the podcast id
        if (cachedCount == -1) {
            // Uses the key at the time of the first call, and a later key change is not reflected.
            // A result of -1 equals the unset marker, so it would be computed again on the next
            // call.
            cachedCount = ColorHelper.getPlaceholderColor(key);
        }
        return cachedCount;
    }
}
