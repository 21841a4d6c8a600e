/*
 * Receives a decoded I420 frame together with its rotation.
 */
package com.rz.paas.codec;

import com.rz.paas.capture.VideoFrame;

public interface DeCodecCallback {
    void onCodecFrame(VideoFrame.I420Buffer buffer, long rotation);
}
