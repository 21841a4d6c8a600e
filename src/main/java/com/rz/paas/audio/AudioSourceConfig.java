/*
 * Pairs a stream type with an echo-cancellation flag for setLocalAudioSource; the only constructor
 * overwrites both field defaults.
 */
package com.rz.paas.audio;

public class AudioSourceConfig {
    int streamType = 0;
    boolean  enableAec = true;

    public AudioSourceConfig(int streamType, boolean enableAec) {
        this.streamType = streamType;
        this.enableAec = enableAec;
    }

    public int getStreamType() {
        return streamType;
    }

    public boolean isEnableAec() {
        return enableAec;
    }
}
