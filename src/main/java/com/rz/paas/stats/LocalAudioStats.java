/*
 * Snapshot of locally sent audio: channel count, sample rate, bitrate and send loss, each taken
 * as-is by the constructor marked @CalledByNative.
 */
package com.rz.paas.stats;

import com.rz.paas.annotation.CalledByNative;

public class LocalAudioStats {

    /** 音频采集设备录制的声道的数量。
     * */
    public int numChannels =0;
    /** 音频的发送采样率（Hz）。
     * */
    public int sentSampleRate =0;
    /** 音频的发送码率（bps）。
     * */
    public int sentBitrate =0;
    /** 发送丢包率（%）。
     * */
    public int txPacketLossRate =0;

    /**
     * The arguments map one-to-one, in order, onto the four fields.
     */
    @CalledByNative
    public LocalAudioStats(int numChannels, int sentSampleRate, int sentBitrate, int txPacketLossRate){
        this.numChannels = numChannels;
        this.sentSampleRate = sentSampleRate;
        this.sentBitrate = sentBitrate;
        this.txPacketLossRate = txPacketLossRate;

    }

}
