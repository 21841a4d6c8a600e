/*
 * Holds one user's audio volume reading for a channel, and the constructor marked @CalledByNative
 * sets every field.
 */
package com.rz.paas.stats;

import com.rz.paas.annotation.CalledByNative;

public class AudioVolumeInfo {

    /** 发布音频流的用户ID
     * */
    public String userId;

    /** 音频流的音量大小
     * */
    public int volume = 0;
    /**
     * Stored exactly as passed in, and this class gives it no check or meaning.
     */
    public int vad = 0;

    /** 加入房间的ID
     * */
    public String channelId;

    @CalledByNative
    public AudioVolumeInfo(String userId, int volume, int vad, String channelId) {
        this.userId = userId;
        this.volume = volume;
        this.vad = vad;
        this.channelId = channelId;
    }

}
