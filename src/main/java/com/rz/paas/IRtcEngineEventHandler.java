/*
 * Supplies empty default callbacks for engine-wide events that are not tied to a channel: local
 * capture and publish state, first local frames, device and audio-route changes, network type and
 * local quality, local statistics, volume indications and last-mile probe results. Each method is
 * tagged @CalledByNative, and an application subclass overrides just the ones it wants.
 */
package com.rz.paas;

import com.rz.paas.annotation.CalledByNative;
import com.rz.paas.stats.AudioVolumeInfo;
import com.rz.paas.stats.LastmileProbeResult;
import com.rz.paas.stats.LocalAudioStats;
import com.rz.paas.stats.LocalVideoStats;

public abstract class IRtcEngineEventHandler {
    @CalledByNative
    public void onWarning(int warn, String msg) {
    }

    @CalledByNative
    public void onError(int err, String msg) {
    }

    /**
     * State changes arrive as old state followed by new state, as in onLocalAudioStateChanged.
     */
    @CalledByNative
    public void onLocalVideoStateChanged(int oldState, int newState) {
    }

    @CalledByNative
    public void onLocalAudioStateChanged(int oldState, int newState) {
    }

    @CalledByNative
    public void onAudioVolumeIndication(AudioVolumeInfo[] audioVolumeInfos, int totalVolume) {
    }

    @CalledByNative
    public void onFirstLocalVideoFrame(int width, int height, int elapsed) {
    }

    @CalledByNative
    public void onFirstLocalVideoFramePublished(int elapsed) {
    }

    @CalledByNative
    public void onMediaDeviceStateChanged(String deviceId, int deviceType, int deviceState) {
    }

    @CalledByNative
    public void onAudioDeviceVolumeChanged(int deviceType, int volume, boolean muted) {
    }

    @CalledByNative
    public void onVideoSizeChanged(int width, int height) {
    }

    @CalledByNative
    public void onFirstLocalAudioFramePublished(int elapsed) {
    }

    @CalledByNative
    public void onAudioRouteChanged(int routing) {
    }

    @CalledByNative
    public void onNetworkTypeChanged(int type) {
    }

    @CalledByNative
    public void onLocalAudioStats(LocalAudioStats stats) {
    }

    @CalledByNative
    public void onLocalVideoStats(LocalVideoStats stats) {
    }

    /**
     * Transmit quality comes first, then receive quality.
     */
    @CalledByNative
    public void onLocalNetworkQuality(int txQuality, int rxQuality) {
    }

    @CalledByNative
    public void onLastmileProbeResult(LastmileProbeResult result) {
    }
}
