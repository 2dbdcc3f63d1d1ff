/* Stand-in for AdMob's com.google.android.gms.ads.AdRequest: a request that no ad network will answer. */
package com.google.android.gms.ads;

/**
 * An ad request. This stand-in has no ad network behind it, so every request ends in
 * {@link #ERROR_CODE_NO_FILL}.
 */
public final class AdRequest {

    public static final String DEVICE_ID_EMULATOR = "B3EEABB8EE11C2BE770B684D95219ECB";

    /** The error code reported to {@link AdListener#onAdFailedToLoad(int)}: no ad to show. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public Builder addKeyword(String keyword) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
