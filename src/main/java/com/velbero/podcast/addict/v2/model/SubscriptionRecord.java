package com.velbero.podcast.addict.v2.model;

import com.velbero.podcast.addict.v2.AttributeType;
import com.velbero.podcast.addict.v2.EntityType;

/**
 * syncTime and removedTime start at -1, podcast and sortOrder at null, and count at 0 until set.
 */
public class SubscriptionRecord extends BaseEntity {

    private EntityType podcast = null;
    private long syncTime = -1;
    private AttributeType sortOrder = null;
    private int count = 0;
    private long removedTime = -1;

    public EntityType getPodcast() {
        return podcast;
    }

    public void setPodcast(EntityType podcast) {
        this.podcast = podcast;
    }

    public long getSyncTime() {
        return syncTime;
    }

    public void setSyncTime(long syncTime) {
        this.syncTime = syncTime;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setRemovedTime(long removedTime) {
        this.removedTime = removedTime;
    }

    public AttributeType getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(AttributeType sortOrder) {
        this.sortOrder = sortOrder;
    }

}
