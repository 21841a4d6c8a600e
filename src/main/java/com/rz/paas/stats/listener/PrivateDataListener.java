/*
 * Single-method listener invoked from native code with a PrivateDataEvent argument.
 */
package com.rz.paas.stats.listener;

import com.rz.paas.annotation.CalledByNative;
import com.rz.paas.stats.PrivateDataEvent;

public interface PrivateDataListener {
    @CalledByNative
    void onVideoTimeStampCallback(PrivateDataEvent renderEvent);
}
