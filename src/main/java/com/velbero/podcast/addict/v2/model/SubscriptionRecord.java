/*
 * Pairs an entity reference, an EntityType plus a long id, with an AttributeType, an int value and
 * a long timestamp, all held as mutable fields on a BaseEntity subclass.
 */
package com.velbero.podcast.addict.v2.model;

import com.velbero.podcast.addict.v2.AttributeType;
import com.velbero.podcast.addict.v2.EntityType;

/**
 * entityId and timestamp start at -1, entityType and attributeType at null, and value at 0 until
 * set.
 */
public class SubscriptionRecord extends BaseEntity {

    private EntityType entityType = null;
    private long entityId = -1;
    private AttributeType attributeType = null;
    /**
     * value is an int while entityId and timestamp are longs. Every setter stores what it is
     * given, so -1, 0 or null can be written back to return a field to its starting state.
     */
    private int value = 0;
    private long timestamp = -1;

    public EntityType getEntityType() {
        return entityType;
    }

    public void setEntityType(EntityType entityType) {
        this.entityType = entityType;
    }

    public long getEntityId() {
        return entityId;
    }

    public void setEntityId(long entityId) {
        this.entityId = entityId;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    /**
     * timestamp is written only through this setter, and the class itself never reads it back.
     */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public AttributeType getAttributeType() {
        return attributeType;
    }

    public void setAttributeType(AttributeType attributeType) {
        this.attributeType = attributeType;
    }

}
