/*
 * Unlike the native library, all state lives in one static Java map of handles shared by every
 * shadow here, and frames and PCM reach their receivers on the caller's thread before the push
 * returns.
 */
package com.rz.stubs;

import android.content.Context;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioManager;

import com.rz.paas.IRtcChannel;
import com.rz.paas.IRtcChannelEventHandler;
import com.rz.paas.IRtcEngineEventHandler;
import com.rz.paas.audio.DBAudioPlayer;
import com.rz.paas.audio.IAudioSource;
import com.rz.paas.stats.AudioVolumeInfo;
import com.rz.paas.stats.PrivateDataEvent;
import com.rz.paas.stats.listener.PrivateDataListener;
import com.rz.paas.stream.IRtcStream;
import com.rz.paas.stream.IRtcStreamEventHandler;
import com.rz.paas.video.GLFrameSurfaceView;
import com.rz.paas.video.IVideoSink;
import com.rz.paas.video.IVideoSource;
import com.rz.paas.video.VideoEncoderConfiguration;
import com.rz.paas.video.VideoPlayer;

import org.robolectric.util.ReflectionHelpers;

import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the native engine (librz-paas-sdk): the state behind the JNI shadows of this
 * folder and the one routing path for frames and audio. Channels of this process with the same
 * channel id are one room. No codecs, no network, no timers; all state is static and cleared by
 * reset().
 */
public final class StandinEngine {
    static final int OK = 0;
    static final int ERR_INVALID_ARGUMENT = -2;
    static final int ERR_NOT_INITIALIZED = -4;

    private static final AtomicLong nextHandle = new AtomicLong(1);
    /** Every live handle: an Engine, Channel, Stream, Feed, PlayerSink or Engine audio input. */
    private static final Map<Long, Object> handles = new ConcurrentHashMap<>();

    private StandinEngine() {
    }

    static synchronized void reset() {
        handles.clear();
    }

    static long register(Object owner) {
        long handle = nextHandle.getAndIncrement();
        handles.put(handle, owner);
        return handle;
    }

    static void forget(long handle) {
        handles.remove(handle);
    }

    static <T> T get(long handle, Class<T> type) {
        Object owner = handles.get(handle);
        return type.isInstance(owner) ? type.cast(owner) : null;
    }

    static <T> List<T> all(Class<T> type) {
        List<T> result = new ArrayList<>();
        for (Object owner : handles.values()) {
            if (type.isInstance(owner) && !result.contains(owner)) {
                result.add(type.cast(owner));
            }
        }
        return result;
    }

    /**
     * The camera that an engine's running capture opened, so that the host can push preview
     * frames into it; null when none is open.
     */
    public static Camera openedCamera() {
        for (Engine engine : all(Engine.class)) {
            if (engine.videoSource != null) {
                Object capturer = ReflectionHelpers.getField(engine.videoSource, "mVideoCapturer");
                return ReflectionHelpers.getField(capturer, "camera");
            }
        }
        return null;
    }

    /** Calls a member of the SDK as JNI would, private ones included. */
    static Object call(Object target, String name, Object... args) {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                    try {
                        method.setAccessible(true);
                        return method.invoke(target, args);
                    } catch (InvocationTargetException e) {
                        throw e.getCause() instanceof RuntimeException
                                ? (RuntimeException) e.getCause() : new RuntimeException(e.getCause());
                    } catch (IllegalAccessException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }
        throw new IllegalArgumentException("No method " + name + " on " + target);
    }

    /** One engine made by nativeInit. */
    static final class Engine {
        long handle;
        Context context;
        IRtcEngineEventHandler handler;
        String appId;
        String logFile;
        int logFilter;
        int logFileSize;
        int audioProfile;
        int audioScenario;
        VideoEncoderConfiguration config;
        Object videoSource;
        IVideoSource customSource;
        long customFeed;
        long lowFeed;
        Object localPlayer;
        IVideoSink localSink;
        boolean videoMuted;
        boolean audioMuted;
        Object audioRecord;
        long audioInput;
        IAudioSource customAudio;
        long customAudioFeed;
        DBAudioPlayer audioPlayer;
        int volumeInterval;
        boolean reportVad;
        int volumeMs;
        int volumePeak;

        void log(String line) {
            if (logFile == null) {
                return;
            }
            try (FileWriter writer = new FileWriter(logFile, true)) {
                writer.write(System.currentTimeMillis() + " " + line + "\n");
            } catch (IOException ignored) {
                // the engine's log is best effort
            }
        }

        List<Channel> channels() {
            List<Channel> result = new ArrayList<>();
            for (Channel channel : all(Channel.class)) {
                if (channel.engine == this) {
                    result.add(channel);
                }
            }
            return result;
        }
    }

    /** One channel made by nativeCreateChannel. */
    static final class Channel {
        long handle;
        Engine engine;
        String id;
        IRtcChannel channel;
        IRtcChannelEventHandler handler;
        String uid;
        int role;
        boolean publishing;
        PrivateDataListener privateDataListener;
        final Map<String, Object> players = new ConcurrentHashMap<>();
        final Map<String, IVideoSink> sinks = new ConcurrentHashMap<>();
        final Map<String, Boolean> videoMute = new ConcurrentHashMap<>();
        final Map<String, Boolean> audioMute = new ConcurrentHashMap<>();
        final Map<String, Integer> streamTypes = new ConcurrentHashMap<>();
        final Map<String, Integer> frameIndexes = new ConcurrentHashMap<>();
        boolean muteAllVideo;
        boolean defaultMuteVideo;
        boolean muteAllAudio;
        boolean defaultMuteAudio;
        int defaultStreamType;

        boolean joined() {
            return uid != null;
        }

        /** The other joined members of this channel's room. */
        List<Channel> others() {
            List<Channel> result = new ArrayList<>();
            for (Channel other : all(Channel.class)) {
                if (other != this && other.joined() && other.id.equals(id)) {
                    result.add(other);
                }
            }
            return result;
        }
    }

    /** One stream made by nativeCreateVideoStream. */
    static final class Stream {
        long handle;
        Channel channel;
        String name;
        IVideoSource source;
        IRtcStreamEventHandler handler;
        IRtcStream stream;
        VideoEncoderConfiguration config;
        boolean published;
        boolean muted;
        long lowFeed;
    }

    /** What a DefaultVideoFrameConsumer or VideoSource handle feeds: an engine or a stream. */
    static final class Feed {
        final Object owner;
        final boolean low;

        Feed(Object owner, boolean low) {
            this.owner = owner;
            this.low = low;
        }
    }

    /** The sink handle of a VideoPlayer: the engine's local one, or a remote (uid, name). */
    static final class PlayerSink {
        final Engine engine;
        final Channel channel;
        final String uid;
        final String name;

        PlayerSink(Engine engine, Channel channel, String uid, String name) {
            this.engine = engine;
            this.channel = channel;
            this.uid = uid;
            this.name = name;
        }
    }

    /** A raw I420 frame or an encoded packet. */
    static final class Frame {
        byte[] data;
        int format;
        int width;
        int height;
        long timestamp;
        boolean packet;
        int frameType;
        boolean isMinor;
    }

    static String key(String uid, String name) {
        return uid + "/" + (name == null ? "" : name);
    }

    /** Ends a sink that the engine no longer drives: onStop(), then onDispose(). */
    static void endSink(IVideoSink sink) {
        if (sink != null) {
            sink.onStop();
            sink.onDispose();
        }
    }

    /** A VideoPlayer made for a canvas view, or null when the view is not a GLFrameSurfaceView. */
    static Object newPlayer(Object view, int renderMode, int mirrorMode, PlayerSink sink) {
        if (!(view instanceof GLFrameSurfaceView)) {
            return null;
        }
        Object player = new VideoPlayer();
        call(player, "setNativeVideoSink", register(sink));
        call(player, "setSurfaceView", view);
        setModes(player, renderMode, mirrorMode);
        return player;
    }

    static void setModes(Object player, int renderMode, int mirrorMode) {
        if (player != null) {
            call(player, "setVideoRenderMode", renderMode);
            call(player, "setMirrorMode", mirrorMode);
        }
    }

    /** The one routing path for frames: a frame fed through handle goes where its owner sends it. */
    static void routeFrame(long feedHandle, Frame frame) {
        Feed feed = get(feedHandle, Feed.class);
        if (feed == null) {
            return;
        }
        if (feed.owner instanceof Engine) {
            Engine engine = (Engine) feed.owner;
            if (!feed.low && !frame.packet) {
                play(engine.localPlayer, frame);
                if (engine.localSink != null) {
                    engine.localSink.consumeVideoData(frame.data, frame.format, frame.width, frame.height, frame.timestamp);
                }
            }
            if (!engine.videoMuted) {
                for (Channel channel : engine.channels()) {
                    if (channel.publishing) {
                        sendToRoom(channel, "", feed.low, engine.lowFeed != 0, frame);
                    }
                }
            }
        } else {
            Stream stream = (Stream) feed.owner;
            if (stream.published && !stream.muted) {
                sendToRoom(stream.channel, stream.name, feed.low, stream.lowFeed != 0, frame);
            }
        }
    }

    private static void sendToRoom(Channel from, String name, boolean low, boolean hasLow, Frame frame) {
        if (!from.joined()) {
            return;
        }
        String key = key(from.uid, name);
        for (Channel member : from.others()) {
            boolean muted = member.videoMute.computeIfAbsent(key, k -> member.defaultMuteVideo);
            if (muted || member.muteAllVideo) {
                continue;
            }
            boolean wantsLow = member.streamTypes.getOrDefault(key, member.defaultStreamType) == 1;
            if (low != (wantsLow && hasLow)) {
                continue;
            }
            IVideoSink sink = member.sinks.get(key);
            if (frame.packet) {
                if (sink != null) {
                    sink.consumeVideoPacket(frame.data, frame.format, frame.frameType, frame.isMinor, frame.timestamp);
                }
                continue;
            }
            play(member.players.get(key), frame);
            if (sink != null) {
                sink.consumeVideoData(frame.data, frame.format, frame.width, frame.height, frame.timestamp);
            }
            if (member.privateDataListener != null) {
                int index = member.frameIndexes.merge(key, 1, Integer::sum) - 1;
                member.privateDataListener.onVideoTimeStampCallback(new PrivateDataEvent(
                        member.id, from.uid, name, index, frame.timestamp, low ? 1 : 0));
            }
        }
    }

    private static void play(Object player, Frame frame) {
        if (player == null) {
            return;
        }
        int sizeY = frame.width * frame.height;
        int sizeUV = ((frame.width + 1) / 2) * ((frame.height + 1) / 2);
        if (frame.data.length < sizeY + 2 * sizeUV) {
            return;
        }
        ByteBuffer y = ByteBuffer.wrap(frame.data, 0, sizeY).slice();
        ByteBuffer u = ByteBuffer.wrap(frame.data, sizeY, sizeUV).slice();
        ByteBuffer v = ByteBuffer.wrap(frame.data, sizeY + sizeUV, sizeUV).slice();
        call(player, "playVideoData", y, u, v, frame.width, frame.height);
    }

    /** The one routing path for audio: the engine's PCM, 16-bit, of the given rate and channels. */
    static void routeAudio(Engine engine, byte[] pcm, int length, int sampleRate, int channels) {
        indicateVolume(engine, pcm, length, sampleRate, channels);
        if (engine.audioMuted) {
            return;
        }
        for (Channel channel : engine.channels()) {
            if (!channel.publishing || !channel.joined()) {
                continue;
            }
            for (Channel member : channel.others()) {
                boolean muted = member.audioMute.computeIfAbsent(channel.uid, k -> member.defaultMuteAudio);
                if (muted || member.muteAllAudio) {
                    continue;
                }
                Engine receiver = member.engine;
                if (receiver.audioPlayer == null) {
                    receiver.audioPlayer = new DBAudioPlayer();
                    call(receiver.audioPlayer, "startPlayer", AudioManager.STREAM_VOICE_CALL, 16000,
                            AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
                }
                byte[] copy = new byte[length];
                System.arraycopy(pcm, 0, copy, 0, length);
                receiver.audioPlayer.addAudioData(copy);
            }
        }
    }

    private static void indicateVolume(Engine engine, byte[] pcm, int length, int sampleRate, int channels) {
        if (engine.volumeInterval <= 0 || engine.handler == null) {
            return;
        }
        for (int i = 0; i + 1 < length; i += 2) {
            int sample = Math.abs((short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8)));
            engine.volumePeak = Math.max(engine.volumePeak, sample);
        }
        engine.volumeMs += length * 1000 / (Math.max(1, sampleRate) * Math.max(1, channels) * 2);
        if (engine.volumeMs < engine.volumeInterval) {
            return;
        }
        int volume = Math.min(255, engine.volumePeak * 255 / 32767);
        int vad = engine.reportVad && volume > 0 ? 1 : 0;
        List<AudioVolumeInfo> infos = new ArrayList<>();
        for (Channel channel : engine.channels()) {
            if (channel.joined()) {
                infos.add(new AudioVolumeInfo(channel.uid, volume, vad, channel.id));
            }
        }
        if (infos.isEmpty()) {
            infos.add(new AudioVolumeInfo("0", volume, vad, ""));
        }
        engine.volumeMs = 0;
        engine.volumePeak = 0;
        engine.handler.onAudioVolumeIndication(infos.toArray(new AudioVolumeInfo[0]), volume);
    }
}
