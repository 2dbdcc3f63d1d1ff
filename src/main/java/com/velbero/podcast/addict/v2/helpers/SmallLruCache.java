package com.velbero.podcast.addict.v2.helpers;

import com.velbero.podcast.addict.v2.model.Episode;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Episodes most recently read, in access order. Holds at most 20 entries: adding one more
 * drops the least recently used.
 */
public class SmallLruCache extends LinkedHashMap<Long, Episode> {

    private static final int MAX_ENTRIES = 20;

    public SmallLruCache(int initialCapacity, float loadFactor, boolean accessOrder) {
        super(initialCapacity, loadFactor, accessOrder);
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<Long, Episode> eldest) {
        return size() > MAX_ENTRIES;
    }
}
