/*
 * Unlike the native engine, frames and packets are never encoded or sent; they are routed in
 * process.
 */
package com.rz.stubs;

import com.rz.paas.video.DefaultVideoFrameConsumer;
import com.rz.stubs.StandinEngine.Frame;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native engine: frames and packets pushed by a custom video source or stream.
 */
@Implements(DefaultVideoFrameConsumer.class)
public class ShadowVideoFrameConsumer {

    @Implementation
    protected static void nativeSendVideoData(long handle, byte[] data, int format, int width, int height, long timeStamp) {
        Frame frame = new Frame();
        frame.data = data;
        frame.format = format;
        frame.width = width;
        frame.height = height;
        frame.timestamp = timeStamp;
        StandinEngine.routeFrame(handle, frame);
    }

    @Implementation
    protected static void nativeSendVideoPacket(long handle, byte[] data, int format, int frameType, boolean isMinor, long timeStamp) {
        Frame frame = new Frame();
        frame.data = data;
        frame.format = format;
        frame.timestamp = timeStamp;
        frame.packet = true;
        frame.frameType = frameType;
        frame.isMinor = isMinor;
        StandinEngine.routeFrame(handle, frame);
    }
}
