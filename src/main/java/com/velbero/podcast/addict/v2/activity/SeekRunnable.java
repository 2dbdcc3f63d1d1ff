/*
 * Repeats a seek step every 100 ms for as long as the activity's forward or backward seek flag
 * stays set.
 */
package com.velbero.podcast.addict.v2.activity;

class SeekRunnable
        implements Runnable {

    final AbstractPlayerActivity activity;


    SeekRunnable(AbstractPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Forward wins if both flags are set. When both are false, the runnable is not posted
        // again, which ends the loop.
        if (activity.seekingForward) {
            activity.seekForward();
            // The activity's own seekRunnable field is reposted, so the loop depends on that field
            // pointing to a runnable that keeps checking the flags.
            activity.handler.postDelayed(activity.seekRunnable, 100);
        } else if (activity.seekingBackward) {
            activity.seekBackward();
            activity.handler.postDelayed(activity.seekRunnable, 100);
        }
    }
}
