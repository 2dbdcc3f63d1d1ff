package com.velbero.podcast.addict.v2.helpers;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Episodes whose downloaded file was already checked, in access order. Holds at most 1000
 * entries: adding one more drops the least recently used.
 */
public class LargeLruCache extends LinkedHashMap<Long, Boolean> {

    private static final int MAX_ENTRIES = 1000;

    public LargeLruCache(int initialCapacity, float loadFactor, boolean accessOrder) {
        super(initialCapacity, loadFactor, accessOrder);
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<Long, Boolean> eldest) {
        return size() > MAX_ENTRIES;
    }
}
