package com.rz.paas.internal;

import com.rz.paas.video.VideoEncoderConfiguration;

/**
 * Native calls for a single stream; each takes the stream handle, which becomes 0 after release.
 */
final class RtcStreamJniApi {
    /**
     * 停止或恢复视频流的发送。
     *
     * @param mute
     */
    static native int nativeMuteVideoStream(long nativeStream, boolean mute);

    /**
     * 启用/关闭双流模式
     *
     * @param enabled
     */
    static native int nativeEnableDualStreamMode(long nativeStream, boolean enabled);

    /**
     * 设置视频流的编码属性。
     *
     * @param videoProfile
     */
    static native int nativeSetVideoEncoderConfiguration(long nativeStream, VideoEncoderConfiguration videoProfile);

    /**
     * 发布视频流。
     *
     * @param nativeStream
     */
    public static native int nativePublish(long nativeStream);

    /**
     * 取消发布视频流。
     *
     * @param nativeStream
     */
    public static native int nativeUnPublish(long nativeStream);


    /**
     * 释放视频流。
     *
     * @param nativeStream
     */
    public static native int nativeRelease(long nativeStream);
}
