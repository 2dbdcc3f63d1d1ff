package com.velbero.podcast.addict.v2;

/**
 * Kind of statistic stored in the statistics table. The "type" column holds the ordinal.
 */
public enum AttributeType {

    SUBSCRIPTION,
    STREAMING,
    DOWNLOAD
}
