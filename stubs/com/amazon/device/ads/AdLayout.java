/* Stand-in for Amazon's com.amazon.device.ads.AdLayout: an empty banner view that fills no ad. */
package com.amazon.device.ads;

import android.app.Activity;
import android.util.Log;
import android.widget.FrameLayout;

/**
 * A banner view with no ad network behind it: it stays empty and {@link #loadAd(AdTargetingOptions)}
 * returns false (no request was made). No listener is ever called, since the app registers none
 * with this view.
 */
public class AdLayout extends FrameLayout implements Ad {

    private boolean destroyed = false;

    public AdLayout(Activity activity, AdSize adSize) {
        super(activity);
    }

    /**
     * @param timeout the load timeout, in milliseconds
     */
    public void setTimeout(int timeout) {
    }

    /**
     * @return always false: there is no ad network to ask
     */
    public boolean loadAd(AdTargetingOptions options) {
        if (!destroyed) {
            Log.d("AdLayout", "loadAd(): no ad network, no ad");
        }
        return false;
    }

    public void destroy() {
        destroyed = true;
    }
}
