/*
 * Snapshot of one locally published video stream, identified by userID and streamName. It holds
 * send, encode, render and capture rates plus the encoded frame size and count. The constructor
 * marked @CalledByNative sets all fourteen fields in declaration order, so the field initializers
 * of 0 never show through.
 */
package com.rz.paas.stats;

import com.rz.paas.annotation.CalledByNative;

public class LocalVideoStats {

    /**
     * Together with streamName, identifies which local stream these numbers describe.
     */
    public String userID;
    public String streamName;
    /** 视频的发送码率（bps）。 */
    public int sentBitrate =0;
    /** 视频的发送帧率（fps）
     * */
    public int sentFrameRate =0;
    /** 视频的编码输出帧率（fps）
     * */
    public int encoderOutputFrameRate =0;
    /** 视频的实际渲染帧率（fps）*/
    public int rendererOutputFrameRate =0;
    /** 当前视频编码的目标比特率（kbps）。*/
    public int targetBitrate =0;
    /** 当前视频编码的目标帧率（fps）*/
    public int targetFrameRate =0;
    /** 视频的实际编码比特率（kbps）*/
    public int encodedBitrate =0;
    /** 视频的实际宽度（px）。*/
    public int encodedFrameWidth =0;
    /** 视频的实际高度（px）。*/
    public int encodedFrameHeight =0;
    /** 视频编码帧数。*/
    public int encodedFrameCount =0;
    /** 视频发送丢包率（%）。*/
    public int txPacketLossRate =0;
    /** 视频采集设备的实际帧率（fps）。*/
    public int captureFrameRate =0;

    /**
     * Parameter order matches field order. Adjacent int parameters can be swapped without a
     * compile error, so keep the order exact.
     */
    @CalledByNative
    public LocalVideoStats(String userID, String streamName, int sentBitrate, int sentFrameRate,
                           int encoderOutputFrameRate, int rendererOutputFrameRate,
                           int targetBitrate, int targetFrameRate, int encodedBitrate,
                           int encodedFrameWidth, int encodedFrameHeight, int encodedFrameCount,
                           int txPacketLossRate, int captureFrameRate){
        this.userID = userID;
        this.streamName = streamName;
        this.sentBitrate = sentBitrate;
        this.sentFrameRate = sentFrameRate;
        this.encoderOutputFrameRate = encoderOutputFrameRate;
        this.rendererOutputFrameRate = rendererOutputFrameRate;
        this.targetBitrate = targetBitrate;
        this.targetFrameRate = targetFrameRate;
        this.encodedBitrate = encodedBitrate;
        this.encodedFrameWidth = encodedFrameWidth;
        this.encodedFrameHeight = encodedFrameHeight;
        this.encodedFrameCount = encodedFrameCount;
        this.txPacketLossRate = txPacketLossRate;
        this.captureFrameRate = captureFrameRate;

    }
}
