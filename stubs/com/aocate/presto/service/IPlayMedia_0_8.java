/* Stand-in for the Presto service interface com.aocate.presto.service.IPlayMedia_0_8: only its Stub, the Binder a playback service hands to clients. */
package com.aocate.presto.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * The remote interface of a Presto playback service.
 */
public interface IPlayMedia_0_8 extends IInterface {

    /**
     * The service side: a Binder that is its own interface.
     */
    abstract class Stub extends Binder implements IPlayMedia_0_8 {

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
