/*
 * Accepts video as raw frames with dimensions or as encoded packets.
 */
package com.rz.paas.video;

public interface IVideoFrameConsumer {
    void consumeVideoData(byte[] data, int format, int width, int height, long timeStamp);

    void consumeVideoPacket(byte[] data, int format, int frameType, boolean isMinor, long timeStamp);
}
