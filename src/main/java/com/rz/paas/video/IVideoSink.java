/*
 * Video frame consumer with lifecycle hooks called from native code: initialize and start report
 * success as booleans, stop and dispose take no result, and getSinkConfig supplies a
 * VideoSinkConfig; frame delivery also comes from native code.
 */
package com.rz.paas.video;

import com.rz.paas.annotation.CalledByNative;
import com.rz.paas.video.bean.VideoSinkConfig;

public interface IVideoSink extends IVideoFrameConsumer {

    @CalledByNative
    boolean onInitialize();

    @CalledByNative
    boolean onStart();

    @CalledByNative
    void onStop();

    @CalledByNative
    void onDispose();

    @CalledByNative
    VideoSinkConfig getSinkConfig();


    @CalledByNative
    @Override
    void consumeVideoData(byte[] data, int format, int width, int height, long timeStamp);

    @CalledByNative
    @Override
    void consumeVideoPacket(byte[] data, int format, int frameType, boolean isMinor, long timeStamp);

}
