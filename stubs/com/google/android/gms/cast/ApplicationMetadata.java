/* Stand-in for Play services' com.google.android.gms.cast.ApplicationMetadata: the receiver application passed to the cast consumer on connection. */
package com.google.android.gms.cast;

/**
 * The receiver application a cast session connected to.
 */
public final class ApplicationMetadata {
}
