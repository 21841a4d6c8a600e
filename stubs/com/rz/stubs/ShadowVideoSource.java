/*
 * Unlike the native engine, camera planes are copied into one Java I420 array and routed in
 * process, with no encoding.
 */
package com.rz.stubs;

import com.rz.paas.capture.VideoSource;
import com.rz.paas.utils.Constant;
import com.rz.stubs.StandinEngine.Engine;
import com.rz.stubs.StandinEngine.Feed;
import com.rz.stubs.StandinEngine.Frame;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;

/**
 * Stand-in for the native engine: takes the camera frames and errors of VideoSource.
 */
@Implements(VideoSource.class)
public class ShadowVideoSource {

    @Implementation
    protected void nativeSendFrameCapturedData(long handle, ByteBuffer dstY, ByteBuffer dstU, ByteBuffer dstV,
                                               int strideY, int strideU, int strideV, int width, int height,
                                               boolean rotated, long timestampMs) {
        int chromaWidth = (width + 1) / 2;
        int chromaHeight = (height + 1) / 2;
        Frame frame = new Frame();
        frame.data = new byte[width * height + 2 * chromaWidth * chromaHeight];
        frame.width = width;
        frame.height = height;
        frame.timestamp = timestampMs;
        int offset = pack(dstY, strideY, width, height, frame.data, 0);
        offset = pack(dstU, strideU, chromaWidth, chromaHeight, frame.data, offset);
        pack(dstV, strideV, chromaWidth, chromaHeight, frame.data, offset);
        StandinEngine.routeFrame(handle, frame);
    }

    /** Copies a plane row by row, without its stride padding. */
    private static int pack(ByteBuffer plane, int stride, int width, int height, byte[] out, int offset) {
        for (int row = 0; row < height; row++) {
            ByteBuffer line = plane.duplicate();
            line.position(plane.position() + row * stride);
            line.get(out, offset, width);
            offset += width;
        }
        return offset;
    }

    @Implementation
    protected void nativeOnCameraError(long handle, int error) {
        Feed feed = StandinEngine.get(handle, Feed.class);
        if (feed != null && feed.owner instanceof Engine) {
            ((Engine) feed.owner).handler.onError(error, ShadowRtcEngineJni.description(error));
        }
    }
}
