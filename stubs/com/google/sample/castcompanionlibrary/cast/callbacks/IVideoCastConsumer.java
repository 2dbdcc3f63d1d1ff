/* Stand-in for the cast companion library's IVideoCastConsumer: the cast session callbacks the app listens to. */
package com.google.sample.castcompanionlibrary.cast.callbacks;

import com.google.android.gms.cast.ApplicationMetadata;

/**
 * Callbacks on the cast session, registered with
 * {@link com.google.sample.castcompanionlibrary.cast.VideoCastManager#addVideoCastConsumer}.
 */
public interface IVideoCastConsumer {

    void onApplicationConnected(ApplicationMetadata appMetadata, String sessionId, boolean wasLaunched);

    void onApplicationDisconnected(int errorCode);

    void onDisconnected();

    void onRemoteMediaPlayerMetadataUpdated();

    void onFailed(int resourceId, int statusCode);

    void onConnectionSuspended(int cause);

    void onConnectivityRecovered();
}
