/* Stand-in for the cast companion library's TransientNetworkDisconnectionException: the cast connection is briefly lost. */
package com.google.sample.castcompanionlibrary.cast.exceptions;

/**
 * The connection to the cast device is lost for a while and may come back.
 */
public class TransientNetworkDisconnectionException extends Exception {
}
