/* Stand-in for the crash-reporting starter a.a.a.a.b: installs the kit com.a.a.h as the reporter of uncaught exceptions. */
package a.a.a.a;

import android.content.Context;

import com.a.a.h;

/**
 * Starts crash reporting once per process: an uncaught exception is first reported through
 * {@link h#a(Throwable)}, then handed to the handler that was there before.
 */
public class b {

    private static boolean started = false;

    public static synchronized void a(Context context, h kit) {
        if (!started) {
            started = true;
            final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable throwable) {
                    h.a(throwable);
                    if (previous != null) {
                        previous.uncaughtException(thread, throwable);
                    }
                }
            });
        }
    }
}
