package com.velbero.podcast.addict.v2.helpers;

import com.f2prateek.progressbutton.ProgressButton;

/**
 * Manage download progress on download progress button
 */
public class ProgressButtonHelper {

    /**
     * Update the download button progress; out of range values switch the button to its alternate state
     */
    public static void setProgress(ProgressButton button, int progress) {
        try {
            if (button != null) {
                // A negative value or one above a() takes the d() branch. An in-range value calls
                // e() only when c() is true.
                if ((progress < 0) || (progress > button.a())) {
                    button.d();
                } else {
                    if (button.c())
                        button.e();
                    // b(progress) is called only when the value differs from b().
                    if (button.b() != progress)
                        button.b(progress);
                }
            }
        } catch (Exception e) {
            // Failures are logged and swallowed. A null button does nothing.
            com.a.a.h.a(e);
        }
    }
}
