/*
 * Answers RZChannelJniApi's channel natives from Java state kept in StandinEngine, with no network
 * and no native code. Each call appends a line to its engine's log. Joining and leaving raise the
 * handler callbacks directly and notify other channels with the same id. Unknown handles give
 * ERR_NOT_INITIALIZED or null.
 */
package com.rz.stubs;

import com.rz.paas.internal.RZChannelJniApi;
import com.rz.paas.stats.RtcStats;
import com.rz.paas.stats.listener.PrivateDataListener;
import com.rz.paas.stream.IRtcStream;
import com.rz.paas.stream.IRtcStreamEventHandler;
import com.rz.paas.video.DefaultVideoFrameConsumer;
import com.rz.paas.video.IVideoSink;
import com.rz.paas.video.IVideoSource;
import com.rz.paas.video.VideoEncoderConfiguration;
import com.rz.paas.video.bean.VideoCanvas;
import com.rz.stubs.StandinEngine.Channel;
import com.rz.stubs.StandinEngine.Feed;
import com.rz.stubs.StandinEngine.PlayerSink;
import com.rz.stubs.StandinEngine.Stream;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import static com.rz.stubs.StandinEngine.ERR_INVALID_ARGUMENT;
import static com.rz.stubs.StandinEngine.ERR_NOT_INITIALIZED;
import static com.rz.stubs.StandinEngine.OK;
import static com.rz.stubs.StandinEngine.key;

/**
 * Stand-in for the native engine: answers the channel natives of RZChannelJniApi. Channels with
 * the same id are one room.
 */
@Implements(RZChannelJniApi.class)
public class ShadowChannelJni {

    /** The channel of handle, with the call written to its engine's log file, or null when unknown. */
    private static Channel channel(long handle, String call) {
        Channel channel = StandinEngine.get(handle, Channel.class);
        if (channel != null) {
            channel.engine.log("channel " + channel.id + ": " + call);
        }
        return channel;
    }

    @Implementation
    protected static int nativeSetClientRole(long handle, int role) {
        Channel channel = channel(handle, "setClientRole " + role);
        if (channel == null) {
            return ERR_NOT_INITIALIZED;
        }
        int old = channel.role;
        channel.role = role;
        channel.handler.onClientRoleChanged(channel.channel, old, role, 0);
        return OK;
    }

    @Implementation
    protected static int nativeJoinChannel(long handle, String uid) {
        Channel channel = channel(handle, "joinChannel " + uid);
        if (channel == null) {
            return ERR_NOT_INITIALIZED;
        }
        channel.uid = uid;
        channel.handler.onConnectionStateChanged(channel.channel, 3, 0);
        channel.handler.onJoinChannelSuccess(channel.channel, uid, 0);
        for (Channel other : channel.others()) {
            other.handler.onUserJoined(other.channel, uid, 0);
            channel.handler.onUserJoined(channel.channel, other.uid, 0);
        }
        return OK;
    }

    @Implementation
    protected static int nativeLeaveChannel(long handle) {
        Channel channel = channel(handle, "leaveChannel");
        if (channel == null) {
            return ERR_NOT_INITIALIZED;
        }
        if (!channel.joined()) {
            return OK;
        }
        for (Channel other : channel.others()) {
            other.handler.onUserOffline(other.channel, channel.uid, 0);
        }
        channel.uid = null;
        channel.publishing = false;
        channel.handler.onLeaveChannel(channel.channel, new RtcStats());
        channel.handler.onConnectionStateChanged(channel.channel, 1, 0);
        return OK;
    }

    @Implementation
    protected static long nativeCreateVideoStream(long handle, String name, IVideoSource source, int type,
                                                  IRtcStreamEventHandler handler,
                                                  @ClassName("com.rz.paas.internal.RtcStreamImpl") Object rtcStream,
                                                  VideoEncoderConfiguration configuration) {
        Channel channel = channel(handle, "createVideoStream " + name);
        if (channel == null) {
            return ERR_NOT_INITIALIZED;
        }
        Stream stream = new Stream();
        stream.channel = channel;
        stream.name = name;
        stream.source = source;
        stream.handler = handler;
        stream.stream = (IRtcStream) rtcStream;
        stream.config = configuration;
        long feed = StandinEngine.register(new Feed(stream, false));
        if (!source.onInitialize(new DefaultVideoFrameConsumer(feed))) {
            StandinEngine.forget(feed);
            return ERR_NOT_INITIALIZED;
        }
        stream.handle = StandinEngine.register(stream);
        return stream.handle;
    }

    @Implementation
    protected static int nativePubVideo(long handle, int type) {
        return publish(handle, true);
    }

    @Implementation
    protected static int nativeUnPubVideo(long handle, int type) {
        return publish(handle, false);
    }

    private static int publish(long handle, boolean publish) {
        Channel channel = channel(handle, publish ? "publish" : "unPublish");
        if (channel == null || !channel.joined()) {
            return ERR_NOT_INITIALIZED;
        }
        channel.publishing = publish;
        channel.handler.onVideoPublishStateChanged(channel.channel, publish ? 3 : 1, 0);
        channel.handler.onAudioPublishStateChanged(channel.channel, publish ? 3 : 1, 0);
        return OK;
    }

    @Implementation
    protected static int nativeSetupRemoteVideo(long handle, String uid, String name, VideoCanvas canvas) {
        Channel channel = channel(handle, "setupRemoteVideo " + uid + " " + name);
        if (channel == null) {
            return ERR_NOT_INITIALIZED;
        }
        Object player = StandinEngine.newPlayer(canvas.getView(), canvas.getRenderMode(), canvas.getMirrorMode(),
                new PlayerSink(channel.engine, channel, uid, name));
        if (player == null) {
            return ERR_INVALID_ARGUMENT;
        }
        channel.players.put(key(uid, name), player);
        return OK;
    }

    @Implementation
    protected static int nativeSetRemoteVideoSink(long handle, String uid, String name, IVideoSink sink) {
        Channel channel = channel(handle, "setRemoteVideoSink " + uid + " " + name);
        if (channel == null) {
            return ERR_NOT_INITIALIZED;
        }
        StandinEngine.endSink(channel.sinks.remove(key(uid, name)));
        if (!sink.onInitialize() || !sink.onStart()) {
            return -1;
        }
        channel.sinks.put(key(uid, name), sink);
        return OK;
    }

    @Implementation
    protected static int nativeSetRemoteRenderMode(long handle, String uid, String name, int renderMode, int mirrorMode) {
        Channel channel = channel(handle, "setRemoteRenderMode " + uid + " " + name);
        if (channel == null) {
            return ERR_NOT_INITIALIZED;
        }
        StandinEngine.setModes(channel.players.get(key(uid, name)), renderMode, mirrorMode);
        return OK;
    }

    @Implementation
    protected static int nativeSetDefaultMuteAllRemoteVideoStreams(long handle, boolean mute) {
        Channel channel = channel(handle, "setDefaultMuteAllRemoteVideoStreams " + mute);
        if (channel == null) {
            return ERR_NOT_INITIALIZED;
        }
        channel.defaultMuteVideo = mute;
        return OK;
    }

    @Implementation
    protected static int nativeMuteAllRemoteVideoStreams(long handle, boolean mute) {
        Channel channel = channel(handle, "muteAllRemoteVideoStreams " + mute);
        if (channel == null) {
            return ERR_NOT_INITIALIZED;
        }
        channel.muteAllVideo = mute;
        return OK;
    }

    @Implementation
    protected static int nativeMuteRemoteVideoStream(long handle, String uid, String name, boolean mute) {
        Channel channel = channel(handle, "muteRemoteVideoStream " + uid + " " + name + " " + mute);
        if (channel == null) {
            return ERR_NOT_INITIALIZED;
        }
        channel.videoMute.put(key(uid, name), mute);
        return OK;
    }

    @Implementation
    protected static int nativeSetRemoteDefaultVideoStreamType(long handle, int type) {
        Channel channel = channel(handle, "setRemoteDefaultVideoStreamType " + type);
        if (channel == null) {
            return ERR_NOT_INITIALIZED;
        }
        channel.defaultStreamType = type;
        return OK;
    }

    @Implementation
    protected static int nativeSetRemoteVideoStreamType(long handle, String uid, String name, int type) {
        Channel channel = channel(handle, "setRemoteVideoStreamType " + uid + " " + name + " " + type);
        if (channel == null) {
            return ERR_NOT_INITIALIZED;
        }
        channel.streamTypes.put(key(uid, name), type);
        return OK;
    }

    @Implementation
    protected static int nativeMuteAllRemoteAudioStreams(long handle, boolean mute) {
        Channel channel = channel(handle, "muteAllRemoteAudioStreams " + mute);
        if (channel == null) {
            return ERR_NOT_INITIALIZED;
        }
        channel.muteAllAudio = mute;
        return OK;
    }

    @Implementation
    protected static int nativeSetDefaultMuteAllRemoteAudioStreams(long handle, boolean mute) {
        Channel channel = channel(handle, "setDefaultMuteAllRemoteAudioStreams " + mute);
        if (channel == null) {
            return ERR_NOT_INITIALIZED;
        }
        channel.defaultMuteAudio = mute;
        return OK;
    }

    @Implementation
    protected static int nativeMuteRemoteAudioStream(long handle, String uid, boolean mute) {
        Channel channel = channel(handle, "muteRemoteAudioStream " + uid + " " + mute);
        if (channel == null) {
            return ERR_NOT_INITIALIZED;
        }
        if (uid == null) {
            return ERR_INVALID_ARGUMENT;
        }
        channel.audioMute.put(uid, mute);
        return OK;
    }

    @Implementation
    protected static int nativeGetConnectionState(long handle) {
        Channel channel = channel(handle, "getConnectionState");
        if (channel == null) {
            return ERR_NOT_INITIALIZED;
        }
        return channel.joined() ? 3 : 1;
    }

    @Implementation
    protected static String nativeGetChannelId(long handle) {
        Channel channel = channel(handle, "getChannelId");
        return channel == null ? null : channel.id;
    }

    @Implementation
    protected static void nativeRelease(long handle) {
        Channel channel = channel(handle, "release");
        if (channel == null) {
            return;
        }
        nativeLeaveChannel(handle);
        for (IVideoSink sink : channel.sinks.values()) {
            StandinEngine.endSink(sink);
        }
        channel.sinks.clear();
        StandinEngine.forget(handle);
    }

    @Implementation
    protected static int nativesetPrivateDataListener(long handle, PrivateDataListener listener) {
        Channel channel = channel(handle, "setPrivateDataListener");
        if (channel == null) {
            return ERR_NOT_INITIALIZED;
        }
        channel.privateDataListener = listener;
        return OK;
    }
}
