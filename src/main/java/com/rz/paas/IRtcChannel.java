/*
 * Declares the operations on one channel that RtcEngine.createChannel hands back: joining and
 * leaving with a token, setting the client role, creating and publishing a local video stream, and
 * controlling how remote video and audio are received, rendered and muted. Remote video is
 * addressed by a user id plus a stream name, whereas remote audio muting takes only a user id.
 * Apart from release, getChannelId and createVideoStream, each method returns an int result.
 */
package com.rz.paas;

import com.rz.paas.stats.listener.PrivateDataListener;
import com.rz.paas.stream.IRtcStream;
import com.rz.paas.stream.IRtcStreamEventHandler;
import com.rz.paas.video.IVideoSink;
import com.rz.paas.video.IVideoSource;
import com.rz.paas.video.VideoEncoderConfiguration;
import com.rz.paas.video.bean.VideoCanvas;

public abstract class IRtcChannel {

    public abstract void release();

    public abstract String getChannelId();

    public abstract int setClientRole(int role);

    /**
     * 监听远端视频数据
     */

    public abstract int setRemoteVideoSink(String uid, String streamName, IVideoSink videoSink);

    public abstract int joinChannel(String token);

    public abstract int leaveChannel();



    /**
     * The new stream takes its own IRtcStreamEventHandler and encoder configuration, separate from
     * the channel's handler.
     */
    public abstract IRtcStream createVideoStream(String localUid, IVideoSource videoSource, int audioSourceType ,IRtcStreamEventHandler rtcStreamEventHandler, VideoEncoderConfiguration videoEncoderConfiguration);

    public abstract int publish(int audioSourceType);

    public abstract int unPublish(int videoSourceType);


    public abstract int setupRemoteVideo(String remoteUid, String streamName, VideoCanvas local);

    public abstract int setDefaultMuteAllRemoteVideoStreams(boolean mute);

    public abstract int muteAllRemoteVideoStreams(boolean mute);

    public abstract int muteRemoteVideoStream(String muteStreamUid, String streamName, boolean mute);

    public abstract int setRemoteRenderMode(String uid, String streamName,int renderMode,int mirrorMode);

    public abstract int setRemoteDefaultVideoStreamType(int streamType);

    public abstract int setRemoteVideoStreamType(String uid, String streamName, int streamType);

    public abstract int muteAllRemoteAudioStream(boolean mute);

    public abstract int setDefaultMuteAllRemoteAudioStreams(boolean mute);

    public abstract int muteRemoteAudioStream(String remoteUid, boolean mute);

    public abstract int getConnectionState();

    public abstract int setPrivateDataListener(PrivateDataListener dataListener);
}
