package com.velbero.podcast.addict.v2;

/**
 * Podcast list sort order, stored as an ordinal, SORT_BY_NAME_ASC by default.
 */
public enum PodcastSortOrder {

    SORT_BY_NAME_ASC,
    SORT_BY_NAME_DESC,
    SORT_BY_LAST_PUBLICATION_DATE_ASC,
    SORT_BY_LAST_PUBLICATION_DATE_DESC,
    SORT_BY_PRIORITY_ASC,
    SORT_BY_PRIORITY_DESC
}
