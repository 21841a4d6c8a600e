/*
 * Base callback class whose methods native code invokes with the affected IRtcStream; every body
 * is empty, so subclasses override only the events they need.
 */
package com.rz.paas.stream;

import com.rz.paas.annotation.CalledByNative;

/**
 * 流事件回调
 */
public class IRtcStreamEventHandler {
    @CalledByNative
    public void onVideoPublishStateChanged(IRtcStream rtcStream, int state, int error, int elapsed) {}

    @CalledByNative
    public void onLocalVideoStateChanged(IRtcStream rtcStream, int state, int error, int elapsed) {}

    @CalledByNative
    public void onFirstVideoFramePublished(IRtcStream rtcStream, int elapsed) {}

    @CalledByNative
    public void onVideoSizeChanged(IRtcStream rtcStream, int width, int height) {}




}
