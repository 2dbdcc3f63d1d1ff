/*
 * Runnable that starts the frame animation of an ImageButton's drawable and does nothing when the
 * drawable is not an AnimationDrawable. Errors are logged and reported instead of thrown.
 */
package com.velbero.podcast.addict.v2.helpers;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ImageButton;

import com.crash.reporting.CrashReporter;
import com.velbero.podcast.addict.v2.util.MiscUtils;
import com.velbero.podcast.addict.v2.util.ThreadHelper;

/**
 * This class helps to start the animation of a drawable ImageButton
 */
class ImageButtonAnimationStarter implements Runnable {
    private final ImageButton imageButton;

    ImageButtonAnimationStarter(ImageButton imageButton) {
        this.imageButton = imageButton;
    }

    @Override
    public void run() {
        // Names the running thread after this runnable before the view is touched.
        ThreadHelper.nameCurrentThread(this);
        try {
            Drawable drawable = imageButton.getDrawable();
            if (drawable instanceof AnimationDrawable) {
                // Passing restart as true to setVisible rewinds the animation to its first frame,
                // so start() plays it from the beginning.
                AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
				/*
				 * force the visibility of the animation drawable before starting it
				 */
                animationDrawable.setVisible(true, true);
                animationDrawable.start();
            }
        } catch (Exception e) {
            Log.e("ActivityHelper.setImageViewAnimation()", MiscUtils.getErrorMessage(e));
            CrashReporter.logException(e);
        }
    }
}
