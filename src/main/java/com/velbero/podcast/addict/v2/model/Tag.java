/*
 * Tag entity: a name plus a refresh frequency and a refresh time, each with a plain getter and
 * setter that checks nothing.
 */
package com.velbero.podcast.addict.v2.model;

/**
 * The refresh frequency and time start at -1 and the name at "" until set.
 */
public class Tag extends BaseEntity {

    private String name = "";
    /**
     * -1 marks a value not yet set; the setters take any long, so -1 can also be set again.
     */
    private long refreshFrequency = -1;
    private long refreshTime = -1;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getRefreshFrequency() {
        return refreshFrequency;
    }

    public void setRefreshFrequency(long refreshFrequency) {
        this.refreshFrequency = refreshFrequency;
    }

    public long getRefreshTime() {
        return refreshTime;
    }

    public void setRefreshTime(long refreshTime) {
        this.refreshTime = refreshTime;
    }
}
