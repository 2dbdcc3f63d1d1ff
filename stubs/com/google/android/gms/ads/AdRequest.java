/* Stand-in for AdMob's com.google.android.gms.ads.AdRequest: holds the test devices and keywords of a request that no ad network will answer. */
package com.google.android.gms.ads;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * An ad request. This stand-in has no ad network behind it, so every request ends in
 * {@link #ERROR_CODE_NO_FILL}.
 */
public final class AdRequest {

    public static final String DEVICE_ID_EMULATOR = "B3EEABB8EE11C2BE770B684D95219ECB";

    /** The error code reported to {@link AdListener#onAdFailedToLoad(int)}: no ad to show. */
    public static final int ERROR_CODE_NO_FILL = 3;

    final Set<String> testDevices;
    final Set<String> keywords;

    private AdRequest(Builder builder) {
        testDevices = new LinkedHashSet<String>(builder.testDevices);
        keywords = new LinkedHashSet<String>(builder.keywords);
    }

    public static final class Builder {

        private final Set<String> testDevices = new LinkedHashSet<String>();
        private final Set<String> keywords = new LinkedHashSet<String>();

        public Builder addTestDevice(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        public Builder addKeyword(String keyword) {
            keywords.add(keyword);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
