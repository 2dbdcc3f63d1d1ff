package com.velbero.podcast.addict.v2.util;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Closing of streams without raising errors
 */
public class IoUtils {

    /**
     * Closes the given stream, reader or archive. Null is ignored and a failure while closing is
     * swallowed.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }

    /**
     * Closes the given output stream, flushing it first when asked. Null is ignored and failures
     * are swallowed; a failed flush still closes the stream.
     */
    public static void closeStream(OutputStream out, boolean flush) {
        if (out != null) {
            if (flush) {
                try {
                    out.flush();
                } catch (IOException e) {
                    // ignore
                }
            }
            closeQuietly(out);
        }
    }
}
