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
    private final String description;
    private final Spanned descriptionSpanned;
    private MediaType selected;
    private String notes;
    private Spanned shortNotes;
    private long position = -1;
    private final List<String> tags = new ArrayList<>();
    private boolean checked;
    private boolean checked2;
    protected final Set<String> keywords = new HashSet<>();

    /**
     * Terms are split on single spaces into a set, so repeated words collapse into one. Null terms
     * means no keywords. Title and description are highlighted once here, so they keep the
     * keywords from construction.
     */
    public FeedItem(String terms, String title, String description, boolean selected) {
        if (terms != null) {
            keywords.addAll(Arrays.asList(terms.split(" ")));
        }
        this.title = title;
        this.titleSpanned = TextHelper.highlightTerms(title, keywords, -1);
        this.description = description;
        this.descriptionSpanned = TextHelper.highlightTerms(description, keywords, -1);
        this.checked = selected;
    }

    public String getTitle() {
        return title;
    }

    public Spanned getTitleSpanned() {
        return titleSpanned;
    }

    public String getDescription() {
        return description;
    }

    public Spanned getDescriptionSpanned() {
        return descriptionSpanned;
    }


    /**
     * The constructor's selected argument sets this flag. It is independent of isChecked, which
     * reads a separate field.
     */
    public boolean isSelected() {
        return checked;
    }

    public void setSelected(boolean selected) {
        this.checked = selected;
    }

    public boolean isChecked() {
        return checked2;
    }

    public void setChecked(boolean checked) {
        this.checked2 = checked;
    }

    public String getNotes() {
        return notes;
    }

    public Spanned getShortNotes() {
        return shortNotes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
        // Recomputed on every setNotes with the construction-time keywords. Notes pass 200 where
        // title and description pass -1.
        shortNotes = TextHelper.highlightTerms(notes, keywords, 200);
    }

    public long getPosition() {
        return position;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    /**
     * Returns the MediaType field, not the selection flag. It stays null until setTypeByName is
     * called.
     */
    public MediaType getType() {
        return selected;
    }

    /**
     * Unknown or null names fall back to NONE, as in Podcast.setTypeByName.
     */
    public void setTypeByName(String name) {
        try {
            selected = MediaType.valueOf(name.toUpperCase(Locale.US));
        } catch (Exception e) {
            selected = MediaType.NONE;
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
