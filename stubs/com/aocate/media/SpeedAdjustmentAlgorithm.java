/* Stand-in for the Presto com.aocate.media.SpeedAdjustmentAlgorithm: the name of the time-stretch algorithm asked for. */
package com.aocate.media;

/**
 * Time-stretch algorithms for {@link MediaPlayer#setSpeedAdjustmentAlgorithm(int)}.
 */
public final class SpeedAdjustmentAlgorithm {

    /** Sonic time stretching. */
    public static final int SONIC = 1;

    private SpeedAdjustmentAlgorithm() {
    }
}
