package com.velbero.podcast.addict.v2.exception;

/**
 * Raised when the download storage location is missing or read only.
 */
public class SyncException extends Exception {

    public SyncException(String message) {
        super(message);
    }
}
