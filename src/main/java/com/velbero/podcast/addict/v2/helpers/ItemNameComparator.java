/*
 * Orders Podcast objects by title, ignoring case, in the direction chosen at construction; compare
 * casts both arguments to Podcast, so any other type fails with ClassCastException.
 */
package com.velbero.podcast.addict.v2.helpers;

import com.velbero.podcast.addict.v2.model.Podcast;

import java.util.Comparator;

public class ItemNameComparator implements Comparator {

    private final boolean ascending;

    @Override
    public int compare(Object objectOne, Object objectTwo) {
        Podcast podcast1 = (Podcast) objectOne;
        Podcast podcast2 = (Podcast) objectTwo;
        return compareNames(podcast1, podcast2);
    }

    public ItemNameComparator(boolean ascending) {
        super();
        this.ascending = ascending;
    }

    public int compareNames(Podcast dateCompareObject1, Podcast dateCompareObject2) {
        // Descending only flips the sign: titles "Alpha" and "beta" give a negative result
        // ascending and a positive one descending.
        int sign = ascending ? 1 : -1;
        return sign * dateCompareObject1.getTitle().compareToIgnoreCase(dateCompareObject2.getTitle());
    }
}
