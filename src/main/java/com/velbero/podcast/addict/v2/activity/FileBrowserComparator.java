package com.velbero.podcast.addict.v2.activity;

import java.util.Comparator;

public class FileBrowserComparator
        implements Comparator<Object> {

    final AbstractFileBrowserActivity activity;


    public FileBrowserComparator(AbstractFileBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public int compare(Object arg0, Object arg1) {
        // Both arguments must be FileBrowserItem, or the cast throws ClassCastException.
        return compareItems((FileBrowserItem) arg0, (FileBrowserItem) arg1);
    }

    /* Directories come before files; items of the same kind are ordered by name, ignoring case. */
    public int compareItems(FileBrowserItem item1, FileBrowserItem item2) {
        int returnValue;

        // Both items are of the same kind
        if (item1.directory == item2.directory) {
            // Equal names ignoring case give 0, so "music" and "Music" tie.
            returnValue = item1.getName().compareToIgnoreCase(item2.getName());

            // Alway sort directories first (above files)
        } else if (item1.isDirectory()) {
            // Example: directory "b" sorts before file "A", whatever the names.
            returnValue = -1;
        } else {
            returnValue = 1;
        }

        return returnValue;
    }
}
