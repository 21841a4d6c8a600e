/*
 * Snapshot of the audio received from one remote user: quality, delays, loss, format, bitrate,
 * freeze time and activity durations. The constructor marked @CalledByNative sets all twelve
 * fields from its arguments in declaration order.
 */
package com.rz.paas.stats;

import com.rz.paas.annotation.CalledByNative;

public class RemoteAudioStats {

    /** 远端音频流的用户的 ID。
     * */
    public String userId;
    /** 远端用户：音频质量
     * */
    public int quality =0;
    /** 音频传输的网络延迟（ms）*/
    public int networkTransportDelay =0;
    /** 音频接收端的抖动缓冲延迟（ms）*/
    public int jitterBufferDelay =0;
    /** 接收端音频的丢包率（%） */
    public int audioLossRate =0;
    /** 音频的声道数量 */
    public int numChannels =0;
    /** 音频的接收采样率（Hz） */
    public int receivedSampleRate =0;
    /** 音频的接收码率（bps） */
    public int receivedBitrate =0;
    /** 音频卡顿总时长（ms） */
    public int totalFrozenTime =0;
    /** 音频卡顿时长占总音频流时长的比例（%） */
    public int frozenRate =0;

    /** 远端用户音频的总活跃时长(ms）*/
    public int totalActiveTime = 0;
    /**  远端用户的发布时长(ms）*/
    public int publishDuration = 0;

    @CalledByNative
    public RemoteAudioStats(String userId, int quality, int networkTransportDelay, int jitterBufferDelay,
                            int audioLossRate, int numChannels, int receivedSampleRate, int receivedBitrate,
                            int totalFrozenTime, int frozenRate, int totalActiveTime, int publishDuration){
        // No value is checked or scaled, so a negative or out-of-range number is kept as given.
        this.userId = userId;
        this.quality = quality;
        this.networkTransportDelay = networkTransportDelay;
        this.jitterBufferDelay = jitterBufferDelay;
        this.audioLossRate = audioLossRate;

        this.numChannels = numChannels;
        this.receivedSampleRate = receivedSampleRate;
        this.receivedBitrate = receivedBitrate;
        this.totalFrozenTime = totalFrozenTime;

        // frozenRate is not derived from totalFrozenTime here, because both arrive separately. For
        // example, 300 ms frozen in a 10,000 ms stream would read 3.
        this.frozenRate = frozenRate;
        this.totalActiveTime = totalActiveTime;
        this.publishDuration = publishDuration;
    }

}
