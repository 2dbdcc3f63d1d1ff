package com.velbero.podcast.addict.v2;

/**
 * Kind of timestamped item. The "type" column of timestamp_list holds the ordinal.
 */
public enum TimestampType {

    TRASH
}
