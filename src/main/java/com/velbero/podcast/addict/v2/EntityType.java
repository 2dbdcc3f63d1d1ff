package com.velbero.podcast.addict.v2;

/**
 * Kind of entity a statistic or server action refers to. Stored as an ordinal.
 */
public enum EntityType {

    PODCAST,
    EPISODE,
    EPISODE_METADATA
}
