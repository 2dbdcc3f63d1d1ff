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
                // A negative value or one above getMax() starts the animation. An in-range value
                // calls stopAnimating() only when isAnimating() is true.
                if ((progress < 0) || (progress > button.getMax())) {
                    button.startAnimating();
                } else {
                    if (button.isAnimating())
                        button.stopAnimating();
                    // setProgress(progress) is called only when the value differs from getProgress().
                    if (button.getProgress() != progress)
                        button.setProgress(progress);
                }
            }
        } catch (Exception e) {
            // Failures are logged and swallowed. A null button does nothing.
            com.a.a.h.a(e);
        }
    }
}
