package com.velbero.podcast.addict.v2.helpers;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 *
 * Class used to wrap the use of the {@link TelephonyManager}
 *
 */
public class CallStateHelper {

    /**
     * Returns true when a phone call is ringing or in progress
     */
    public static boolean isInCall(final Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int callState = telephonyManager.getCallState();
        return callState != TelephonyManager.CALL_STATE_IDLE;
    }
}
