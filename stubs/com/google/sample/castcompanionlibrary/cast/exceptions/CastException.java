/* Stand-in for the cast companion library's CastException: a failed cast command. */
package com.google.sample.castcompanionlibrary.cast.exceptions;

/**
 * A cast command failed. Unchecked, as the callers catch it around code that need not throw it.
 */
public class CastException extends RuntimeException {
}
