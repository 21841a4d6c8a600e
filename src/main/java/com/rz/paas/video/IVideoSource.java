/*
 * Video producer with lifecycle hooks called from native code; initialization and low-stream
 * readiness each hand it an IVideoFrameConsumer for frames.
 */
package com.rz.paas.video;

import com.rz.paas.annotation.CalledByNative;

public interface IVideoSource {
    @CalledByNative
    boolean onInitialize(IVideoFrameConsumer consumer);

    @CalledByNative
    boolean onLowStreamReady(IVideoFrameConsumer consumer);

    @CalledByNative
    void onDispose();

    @CalledByNative
    int onStart();

    @CalledByNative
    void onStop();
}
