/* Stand-in for the cast companion library's VideoCastManager: a cast manager for a device that is never connected. */
package com.google.sample.castcompanionlibrary.cast;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.cast.MediaInfo;
import com.google.sample.castcompanionlibrary.cast.callbacks.IVideoCastConsumer;
import com.google.sample.castcompanionlibrary.cast.exceptions.CastException;
import com.google.sample.castcompanionlibrary.cast.exceptions.NoConnectionException;
import com.google.sample.castcompanionlibrary.cast.exceptions.TransientNetworkDisconnectionException;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Manages the cast session. This build has no Google Play services, so no cast device is ever
 * found: {@link #isConnected()} is false, {@link #checkConnectivity()} and every remote command
 * throw {@link NoConnectionException}, the media route menu item stays hidden, and consumers are
 * kept but never called.
 */
public class VideoCastManager {

    private static final String TAG = "VideoCastManager";
    private static VideoCastManager instance;

    private final Set<IVideoCastConsumer> consumers = new LinkedHashSet<IVideoCastConsumer>();
    private Context context;
    private int uiCounter = 0;

    private VideoCastManager() {
    }

    /**
     * @return the one manager, now holding the given context until {@link #clearContext(Context)}
     */
    public static synchronized VideoCastManager getInstance(Context context) {
        if (instance == null) {
            instance = new VideoCastManager();
        }
        instance.context = context;
        return instance;
    }

    /**
     * @return false: Google Play services are not available
     */
    public static boolean checkGooglePlayServices(Activity activity) {
        Log.w(TAG, "Google Play services are not available: casting is off");
        return false;
    }

    public boolean isConnected() {
        return false;
    }

    /**
     * @throws NoConnectionException always: no cast device is connected
     */
    public void checkConnectivity() throws TransientNetworkDisconnectionException, NoConnectionException {
        if (!isConnected()) {
            throw new NoConnectionException();
        }
    }

    public boolean isRemoteMediaLoaded() throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        return false;
    }

    public MediaInfo getRemoteMediaInformation() throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        return null;
    }

    public String getRemoteMovieUrl() throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        return null;
    }

    public boolean isRemoteMoviePlaying() throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        return false;
    }

    public boolean isRemoteMoviePaused() throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        return false;
    }

    public void play() throws CastException, TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
    }

    /**
     * @param position the position to play from, in milliseconds
     */
    public void play(int position) throws CastException, TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
    }

    public void pause() throws CastException, TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
    }

    public void stop() throws CastException, TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
    }

    /**
     * Would load the media on the device and open the cast controller; with no device connected
     * nothing is loaded or opened.
     */
    public void startCastControllerActivity(Context context, MediaInfo mediaInfo, int position, boolean shouldStart) {
        Log.w(TAG, "startCastControllerActivity(): no cast device is connected");
    }

    public void clearContext(Context context) {
        if (this.context == context) {
            this.context = null;
        }
    }

    /**
     * @return the media route item of the menu, hidden since no cast device can be chosen
     */
    public MenuItem addMediaRouterButton(Menu menu, int menuResourceId) {
        MenuItem item = menu.findItem(menuResourceId);
        if (item != null) {
            item.setVisible(false);
        }
        return item;
    }

    public synchronized void addVideoCastConsumer(IVideoCastConsumer consumer) {
        if (consumer != null) {
            consumers.add(consumer);
        }
    }

    public synchronized void removeVideoCastConsumer(IVideoCastConsumer consumer) {
        consumers.remove(consumer);
    }

    /**
     * Counts the visible screens that show cast controls.
     */
    public synchronized void incrementUiCounter() {
        uiCounter++;
    }

    public synchronized void decrementUiCounter() {
        if (uiCounter > 0) {
            uiCounter--;
        }
    }
}
