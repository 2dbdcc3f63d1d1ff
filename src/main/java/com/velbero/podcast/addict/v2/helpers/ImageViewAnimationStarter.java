/*
 * Runnable that starts the frame animation of an ImageView's drawable when it is an
 * AnimationDrawable, taking the same steps as ImageButtonAnimationStarter for a plain image view.
 */
package com.velbero.podcast.addict.v2.helpers;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ImageView;

import com.crash.reporting.CrashReporter;
import com.velbero.podcast.addict.v2.util.MiscUtils;
import com.velbero.podcast.addict.v2.util.ThreadHelper;

class ImageViewAnimationStarter implements Runnable {
    private final ImageView imageView;

    ImageViewAnimationStarter(ImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    public void run() {
        try {
            // Thread naming sits inside the try here, so a failure while naming is logged like any
            // other.
            ThreadHelper.nameCurrentThread(this);
            Drawable drawable = imageView.getDrawable();
            if ((drawable instanceof AnimationDrawable)) {
                // setVisible with restart true rewinds to the first frame before start() runs.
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
