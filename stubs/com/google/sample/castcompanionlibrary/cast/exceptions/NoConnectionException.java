/* Stand-in for the cast companion library's NoConnectionException: no cast device is connected. */
package com.google.sample.castcompanionlibrary.cast.exceptions;

/**
 * No cast device is connected.
 */
public class NoConnectionException extends Exception {

    public NoConnectionException() {
        super("No cast device is connected");
    }
}
