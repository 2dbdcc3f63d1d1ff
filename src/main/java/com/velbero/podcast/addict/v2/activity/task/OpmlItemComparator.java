/*
 * Orders FeedSearchItem entries by title, ignoring case, for sorting OPML import results; the
 * stored task takes no part in the comparison.
 */
package com.velbero.podcast.addict.v2.activity.task;

import com.velbero.podcast.addict.v2.model.FeedSearchItem;

import java.util.Comparator;

public class OpmlItemComparator implements Comparator<FeedSearchItem> {

    final OpmlImportTask importTask;

    public OpmlItemComparator(OpmlImportTask importTask) {
        this.importTask = importTask;
    }
    @Override
    public int compare(FeedSearchItem first, FeedSearchItem second) {
        return compareByTitle(first, second);
    }

    public int compareByTitle(FeedSearchItem first, FeedSearchItem second) {
        String title0 = first.getTitle();
        String title1 = second.getTitle();
        // A null title on the first item throws NullPointerException.
        return (title0.compareToIgnoreCase(title1));
    }
}
