/*
 * Static native entry points for channel operations: role, join and leave, publishing, remote
 * video setup, muting, stream types, render mode, connection state and release. Every method takes
 * a long handle as its first argument and passes it to native code with the other arguments. Most
 * return int; nativeCreateVideoStream returns a long, nativeGetChannelId a String, and
 * nativeRelease nothing.
 */
package com.rz.paas.internal;

import com.rz.paas.stats.listener.PrivateDataListener;
import com.rz.paas.stream.IRtcStreamEventHandler;
import com.rz.paas.video.IVideoSink;
import com.rz.paas.video.IVideoSource;
import com.rz.paas.video.VideoEncoderConfiguration;
import com.rz.paas.video.bean.VideoCanvas;

/**
 * A final class of static methods only, so it is used only through its static calls.
 */
public final class RZChannelJniApi
{
    public native static int nativeSetClientRole(long handle, int role);

    public native static int nativeSetRemoteVideoSink(long handle, String channel, String uid, IVideoSink render);

    public native static int nativeJoinChannel(long handle, String channelString);

    public native static int nativeLeaveChannel(long handle);

    /**
     * Hands the video source, event handler, RtcStreamImpl and encoder configuration to native
     * code together with the stream id and type, and returns a long.
     */
    public native static long nativeCreateVideoStream(long handle, String streamid, IVideoSource source, int type, IRtcStreamEventHandler video_listener, final RtcStreamImpl rtc_api, VideoEncoderConfiguration configuration);

    public native static int nativePubVideo(long handle, int type);

    public native static int nativeUnPubVideo(long handle, int type);

    public native static int nativeSetupRemoteVideo(long handle, String channel, String uid, VideoCanvas render_object);

    public native static int nativeSetDefaultMuteAllRemoteVideoStreams(long handle, boolean mute);

    public native static int nativeMuteAllRemoteVideoStreams(long handle, boolean mute);

    /**
     * Remote video mute is keyed by uid and stream id, while the audio mute below takes only a
     * uid.
     */
    public native static int nativeMuteRemoteVideoStream(long handle, String uid, String streamid, boolean mute);

    public native static int nativeSetRemoteRenderMode(long handle, String channel, String uid, int modeType, int playerType);

    public native static int nativeSetRemoteDefaultVideoStreamType(long handle, int type);

    public native static int nativeSetRemoteVideoStreamType(long handle, String uid, String streamid, int type);

    public native static int nativeMuteAllRemoteAudioStreams(long handle, boolean mute);

    public native static int nativeSetDefaultMuteAllRemoteAudioStreams(long handle, boolean mute);

    public native static int nativeMuteRemoteAudioStream(long handle, String uid, boolean mute);

    public native static int nativeGetConnectionState(long handle);

    public native static String nativeGetChannelId(long handle);


    public native static void nativeRelease(long handle);

    public native static int nativesetPrivateDataListener(long handle, PrivateDataListener listener);
}
