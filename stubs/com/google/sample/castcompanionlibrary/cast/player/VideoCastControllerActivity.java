/* Stand-in for the cast companion library's VideoCastControllerActivity: the remote-playback screen; with no cast device connected it closes at once. */
package com.google.sample.castcompanionlibrary.cast.player;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

/**
 * Controls media playing on a cast device. No device can be connected in this build, so the
 * screen finishes as soon as it is created.
 */
public class VideoCastControllerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.w("VideoCastController", "No cast device is connected");
        finish();
    }
}
