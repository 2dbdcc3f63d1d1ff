/*
 * Gives a newly created video surface to the shared player task, using the player's state to
 * decide how.
 */
package com.velbero.podcast.addict.v2.activity;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;

import com.velbero.podcast.addict.v2.PlayerState;
import com.velbero.podcast.addict.v2.service.player.PlayerTask;

class VideoSurfaceHandler
        extends Handler {

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // Message 1 must carry the SurfaceHolder in obj. Every other message is ignored.
            case 1:
                PlayerTask task = PlayerTask.getInstance();
                if (task != null) {
                    // A player awaiting a surface gets it attached; otherwise a paused or playing
                    // player has the new surface enabled. Exceptions from either call are
                    // logged.
                    if (task.getPlayerStatus(false) == PlayerState.AWAITING_VIDEO_SURFACE) {
                        try {
                            task.setVideoSurface((SurfaceHolder) msg.obj);
                            break;
                        } catch (Exception e) {
                            Log.e("VideoPlayerActivity", "Failed to attach created surface to the media player", e);
                            break;
                        }
                    }
                    // Otherwise the surface is enabled only for a paused or playing player. In any
                    // other state the message is dropped without logging.
                    if (task.isPaused() || task.isPlaying()) {
                        try {
                            task.enableVideoSurface((SurfaceHolder) msg.obj);
                            return;
                        } catch (Exception e2) {
                            Log.e("VideoPlayerActivity", "Failed to enable created surface on the media player", e2);
                            return;
                        }
                    }
                    return;
                }
                // There is no player task instance, so the surface cannot be used and the failure
                // is logged.
                Log.e("VideoPlayerActivity", "Failed to attach created surface to the media player");
                return;
            default:
                return;
        }
    }
}
