package com.velbero.podcast.addict.v2.model;

import android.text.Spanned;
import android.text.TextUtils;

import com.velbero.podcast.addict.v2.MediaType;
import com.velbero.podcast.addict.v2.util.TextHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class FeedItem implements Serializable {

    private final String title;
    private final Spanned titleSpanned;
    private final String feedUrl;
    private final Spanned feedUrlSpanned;
    private MediaType type;
    private String description;
    private Spanned shortDescription;
    private long thumbnailId = -1;
    private final List<String> tags = new ArrayList<>();
    private boolean subscribed;
    private boolean checked;
    protected final Set<String> keywords = new HashSet<>();

    /**
     * Terms are split on single spaces into a set, so repeated words collapse into one. Null terms
     * means no keywords. Title and feed URL are highlighted once here, so they keep the
     * keywords from construction.
     */
    public FeedItem(String terms, String title, String feedUrl, boolean subscribed) {
        if (terms != null) {
            keywords.addAll(Arrays.asList(terms.split(" ")));
        }
        this.title = title;
        this.titleSpanned = TextHelper.highlightTerms(title, keywords, -1);
        this.feedUrl = feedUrl;
        this.feedUrlSpanned = TextHelper.highlightTerms(feedUrl, keywords, -1);
        this.subscribed = subscribed;
    }

    public String getTitle() {
        return title;
    }

    public Spanned getTitleSpanned() {
        return titleSpanned;
    }

    public String getFeedUrl() {
        return feedUrl;
    }

    public Spanned getFeedUrlSpanned() {
        return feedUrlSpanned;
    }


    /**
     * The constructor's subscribed argument sets this flag. It is independent of isChecked, which
     * reads a separate field.
     */
    public boolean isSubscribed() {
        return subscribed;
    }

    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getDescription() {
        return description;
    }

    public Spanned getShortDescription() {
        return shortDescription;
    }

    public void setDescription(String description) {
        this.description = description;
        // Recomputed on every setDescription with the construction-time keywords. The description
        // passes 200 where title and feed URL pass -1.
        shortDescription = TextHelper.highlightTerms(description, keywords, 200);
    }

    public long getThumbnailId() {
        return thumbnailId;
    }

    public void setThumbnailId(long thumbnailId) {
        this.thumbnailId = thumbnailId;
    }

    /**
     * Returns the MediaType field, not the subscribed flag. It stays null until setTypeByName is
     * called.
     */
    public MediaType getType() {
        return type;
    }

    /**
     * Unknown or null names fall back to NONE, as in Podcast.setTypeByName.
     */
    public void setTypeByName(String name) {
        try {
            type = MediaType.valueOf(name.toUpperCase(Locale.US));
        } catch (Exception e) {
            type = MediaType.NONE;
        }
    }

    public List<String> getTags() {
        return tags;
    }

    public void addTag(String tag) {
        if (!TextUtils.isEmpty(tag)) {
            tags.add(tag);
        }
    }
}
