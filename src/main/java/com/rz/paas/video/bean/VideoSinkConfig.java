/*
 * Carries stream type and pixel format as public int fields, zero until assigned, and exposes them
 * through getters marked as called from native code.
 */
package com.rz.paas.video.bean;

import com.rz.paas.annotation.CalledByNative;

/**
 * 接收回调视频数据配置
 */
public class VideoSinkConfig {

    /**
     * 流属性，定义输出的视频流类型。
     */
    public int streamType;

    /**
     * 视频数据格式，定义输出的视频像素编码格式。
     */
    public int pixelFormat;

    public VideoSinkConfig() {
    }

    @CalledByNative
    public int getStreamType() {
        return streamType;
    }

    @CalledByNative
    public int getPixelFormat() {
        return pixelFormat;
    }
}
