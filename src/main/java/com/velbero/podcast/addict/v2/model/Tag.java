package com.velbero.podcast.addict.v2.model;

/**
 * Both times start at -1 and the name at "" until set.
 */
public class Tag extends BaseEntity {

    private String name = "";
    private long startTime = -1;
    private long endTime = -1;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
