package com.velbero.podcast.addict.v2;

/**
 * Notification priority setting. Stored as a string ordinal, STANDARD by default.
 */
public enum NotificationPriority {

    LOW,
    STANDARD,
    HIGH
}
