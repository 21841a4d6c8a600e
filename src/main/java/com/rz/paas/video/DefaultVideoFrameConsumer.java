/*
 * Forwards raw frames or encoded packets to a native video source identified by a handle given at
 * construction. Native code clears the handle through onRelease, after which both consume methods
 * silently drop their input.
 */
package com.rz.paas.video;

import com.rz.paas.annotation.CalledByNative;

public class DefaultVideoFrameConsumer implements IVideoFrameConsumer {
    /**
     * Zero means no native source, so consume calls are ignored.
     */
    private long nativeVideoSourceInstance = 0;

    @CalledByNative
    public DefaultVideoFrameConsumer(long nativeInstance) {
        this.nativeVideoSourceInstance = nativeInstance;
    }

    @CalledByNative
    public void onRelease() {
        nativeVideoSourceInstance = 0;
    }

    @Override
    public void consumeVideoData(byte[] data, int format, int width, int height, long timeStamp) {
        // Copied to a local so the zero check and the native call use the same value.
        long instance = nativeVideoSourceInstance;
        if (instance == 0) {
            return;
        }
        nativeSendVideoData(instance, data, format, width, height, timeStamp);
    }

    @Override
    public void consumeVideoPacket(byte[] data, int format, int frameType, boolean isMinor, long timeStamp) {
        long instance = nativeVideoSourceInstance;
        if (instance == 0) {
            return;
        }

        nativeSendVideoPacket(instance, data, format, frameType, isMinor, timeStamp);
    }


    public static native void nativeSendVideoData(long nativeInstance, byte[] data, int format, int width, int height, long timeStamp);

    public static native void nativeSendVideoPacket(long nativeInstance, byte[] data, int format, int frameType, boolean isMinor, long timeStamp);
}
