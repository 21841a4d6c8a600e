/*
 * Supplies empty default callbacks for events of a single channel, so an application subclass
 * overrides only the ones it needs. Every callback is tagged @CalledByNative and receives the
 * IRtcChannel it concerns, which lets one handler serve several channels. The events cover
 * joining, rejoining and leaving, role changes, remote users arriving or going offline, publish
 * and subscribe state, first remote frame and size changes, network quality, connection state, and
 * audio, video and session statistics.
 */
package com.rz.paas;

import com.rz.paas.annotation.CalledByNative;
import com.rz.paas.stats.RemoteAudioStats;
import com.rz.paas.stats.RemoteVideoStats;
import com.rz.paas.stats.RtcStats;

public abstract class IRtcChannelEventHandler {
    public IRtcChannelEventHandler() {
    }

    @CalledByNative
    public void onWarning(IRtcChannel channel, int warn, String msg) {
    }

    @CalledByNative
    public void onError(IRtcChannel channel, int err, String msg) {
    }

    @CalledByNative
    public void onJoinChannelSuccess(IRtcChannel channel, String curUid, int errCode) {
    }

    @CalledByNative
    public void onRejoinChannelSuccess(IRtcChannel channel, String curUid, int errCode) {
    }

    /**
     * Delivers an RtcStats object together with the channel that was left.
     */
    @CalledByNative
    public void onLeaveChannel(IRtcChannel channel, RtcStats rtcStats) {
    }

    /**
     * Roles arrive as the old role followed by the new role.
     */
    @CalledByNative
    public void onClientRoleChanged(IRtcChannel channel, int oldRole, int newRole, int errCode) {
    }

    @CalledByNative
    public void onUserJoined(IRtcChannel channel, String uid, int elapsed) {
    }

    @CalledByNative
    public void onUserOffline(IRtcChannel channel, String uid, int reason) {
    }

    @CalledByNative
    public void onAudioPublishStateChanged(IRtcChannel channel, int state, int errCode) {
    }

    @CalledByNative
    public void onVideoPublishStateChanged(IRtcChannel channel, int state, int errCode) {
    }

    @CalledByNative
    public void onAudioSubscribeStateChanged(IRtcChannel channel, String streamName, int state, int errCode) {
    }

    /**
     * Here the new state comes before the old one, the reverse of the order used by
     * onClientRoleChanged.
     */
    @CalledByNative
    public void onVideoSubscribeStateChanged(IRtcChannel irtcChannel,String streamName, String recodename, int videoState, int oldState) {
    }

    @CalledByNative
    public void onFirstRemoteVideoFrame(IRtcChannel channel, String uid, String streamName, int width, int height, int elapsed) {
    }

    @CalledByNative
    public void onVideoSizeChanged(IRtcChannel irtcChannel,String streamName, String recordlName, int width, int height, int elapsed) {
    }

    @CalledByNative
    public void onNetworkQuality(IRtcChannel irtcChannel, String recordName, int txQuality, int rxQuality) {
    }

    @CalledByNative
    public void onConnectionLost(IRtcChannel rtcChannel) {
    }

    @CalledByNative
    public void onConnectionStateChanged(IRtcChannel rtcChannel, int state, int reason) {
    }

    @CalledByNative
    public void onRemoteAudioStats(IRtcChannel channel, RemoteAudioStats remoteAudioStats) {
    }

    @CalledByNative
    public void onRemoteVideoStats(IRtcChannel channel, RemoteVideoStats remoteVideoStats) {
    }

    @CalledByNative
    public void onRtcStats(IRtcChannel channel, RtcStats remoteVideoStats) {
    }

}
