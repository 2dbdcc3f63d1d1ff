package com.velbero.podcast.addict.v2;

/**
 * Pending server action. The "type" column of server_action holds the ordinal.
 */
public enum DatabaseAction {

    SUBMIT_NEW_PODCAST,
    UPDATE_USER_SUBSCRIPTIONS,
    UPDATE_EPISODE_DOWNLOAD_STAT,
    UPDATE_EPISODE_STREAMING_STAT,
    UPDATE_PODCAST_SUBSCRIPTION_STAT,
    FLATTR_EPISODE
}
