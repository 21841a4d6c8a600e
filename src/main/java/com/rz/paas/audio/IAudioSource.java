/*
 * Audio source callbacks invoked from native code; onInitialize receives the consumer that frames
 * are pushed into.
 */
package com.rz.paas.audio;

import com.rz.paas.annotation.CalledByNative;

public interface IAudioSource {

    /**
     * c层可以用来创建
     */
    @CalledByNative
    boolean onInitialize(IAudioFrameConsumer consumer);

    @CalledByNative
    void onDispose();

    @CalledByNative
    int onStart();

    @CalledByNative
    void onStop();
}
