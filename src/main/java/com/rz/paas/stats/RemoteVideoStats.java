/*
 * Snapshot of one remote video stream, identified by userID and streamName. It holds the displayed
 * size, receive bitrate, decode and render frame rates, loss, stream type, freeze time and
 * activity durations. The constructor marked @CalledByNative sets all thirteen fields in
 * declaration order.
 */
package com.rz.paas.stats;

import com.rz.paas.annotation.CalledByNative;

public class RemoteVideoStats {

    /** 发布远端流的用户 ID。
     * */
    public String userID;
    /**
     * Paired with userID, names the stream these figures belong to.
     */
    public String streamName;
    /** 远端视频流回显图像的宽（px） */
    public int width =0;
    /** 远端视频流回显图像的高（px） */
    public int height =0;
    /** 远端视频流接收的接收码率（kbps） */
    public int receivedBitrate =0;
    /** 远端视频流接收的解码帧率（fps） */
    public int decoderOutputFrameRate =0;
    /** 远端视频流的渲染帧率（fps） */
    public int rendererOutputFrameRate =0;
    /** 远端视频流接收的丢包率（%）*/
    public int packetLossRate =0;
    /** 远端视频流的流类型：
     * 0：大流
     * 1：小流
     * */
    public int rxStreamType =0;

    /** 视频卡顿总时长（ms） */
    public int totalFrozenTime = 0;
    /** 视频卡顿时长占总视频流时长的比例（%） */
    public int frozenRate = 0;

    /**  远端用户视频的总活跃时长(ms）*/
    public int totalActiveTime = 0;
    /**  远端用户的发布时长(ms）*/
    public int publishDuration = 0;

    @CalledByNative
    public RemoteVideoStats(String userID, String streamName, int width, int height, int receivedBitrate,
                            int decoderOutputFrameRate, int rendererOutputFrameRate, int packetLossRate,
                            int rxStreamType, int totalFrozenTime, int frozenRate, int totalActiveTime,
                            int publishDuration){
        this.userID = userID;
        this.streamName = streamName;
        this.width = width;
        this.height = height;
        // This value is in kbps, unlike RemoteAudioStats.receivedBitrate, which is in bps. For
        // example, 800 kbps equals 800,000 bps.
        this.receivedBitrate = receivedBitrate;
        this.decoderOutputFrameRate = decoderOutputFrameRate;
        this.rendererOutputFrameRate = rendererOutputFrameRate;
        this.packetLossRate = packetLossRate;
        // Taken as given: only 0 and 1 are documented, and nothing here rejects other values.
        this.rxStreamType = rxStreamType;

        this.totalFrozenTime = totalFrozenTime;
        this.frozenRate = frozenRate;
        this.totalActiveTime = totalActiveTime;
        this.publishDuration = publishDuration;
    }
}
