package com.velbero.podcast.addict.v2;

/**
 * Spinner row: the id of a tag or podcast, its label and a count shown next to it. Entries are
 * equal when their ids are equal and sort by label, ignoring case.
 */
public class SpinnerEntry implements Comparable<SpinnerEntry> {

    private final long id;
    private String label;
    private int count;

    public SpinnerEntry(long id, String label, int count) {
        this.id = id;
        this.label = label;
        this.count = count;
    }

    public long getId() {
        return id;
    }

    /**
     * Same value as getId, for entries listing podcasts.
     */
    public long getPodcastId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Same value as getLabel, for entries listing tags.
     */
    public String getName() {
        return label;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public int compareTo(SpinnerEntry another) {
        String first = label == null ? "" : label;
        String second = another.label == null ? "" : another.label;
        return first.compareToIgnoreCase(second);
    }

    @Override
    public boolean equals(Object obj) {
        return (obj instanceof SpinnerEntry) && ((SpinnerEntry) obj).id == id;
    }

    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }
}
