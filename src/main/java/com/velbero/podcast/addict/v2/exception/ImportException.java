package com.velbero.podcast.addict.v2.exception;

/**
 * Raised when a download cannot store the episode file (no valid file, not enough space).
 */
public class ImportException extends Exception {

    public ImportException(String message) {
        super(message);
    }
}
