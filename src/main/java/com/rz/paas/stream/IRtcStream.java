/*
 * Abstract stream handle declaring mute, dual-stream, encoder-configuration, publish, unpublish
 * and release operations, each returning an int result.
 */
package com.rz.paas.stream;

import com.rz.paas.video.VideoEncoderConfiguration;

public abstract class IRtcStream {
    public abstract int muteVideoStream(boolean mute);
    public abstract int enableDualStreamMode(boolean enabled);
    public abstract int setVideoEncoderConfiguration(VideoEncoderConfiguration config);
    public abstract int publish();
    public abstract int unPublish();
    public abstract int release();

}
