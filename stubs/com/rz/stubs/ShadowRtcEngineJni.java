/*
 * Unlike the native engine these methods replace, each call only updates Java state kept in
 * StandinEngine under the handle nativeInit returned, and drives the SDK's own Java capture,
 * player and audio classes by reflection; an unknown handle gives ERR_NOT_INITIALIZED.
 */
package com.rz.stubs;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;

import com.rz.paas.BuildConfig;
import com.rz.paas.IRtcChannelEventHandler;
import com.rz.paas.RtcEngineContext;
import com.rz.paas.audio.AudioSourceConfig;
import com.rz.paas.audio.DBAudioRecord;
import com.rz.paas.audio.DefaultAudioFrameConsumer;
import com.rz.paas.audio.IAudioSource;
import com.rz.paas.capture.VideoSource;
import com.rz.paas.internal.LastmileProbeConfig;
import com.rz.paas.internal.RZRtcEngineJniApi;
import com.rz.paas.internal.RtcChannelImpl;
import com.rz.paas.stats.LastmileProbeOneWayResult;
import com.rz.paas.stats.LastmileProbeResult;
import com.rz.paas.utils.Constant;
import com.rz.paas.video.DefaultVideoFrameConsumer;
import com.rz.paas.video.IVideoSink;
import com.rz.paas.video.IVideoSource;
import com.rz.paas.video.VideoEncoderConfiguration;
import com.rz.paas.video.bean.VideoCanvas;
import com.rz.stubs.StandinEngine.Channel;
import com.rz.stubs.StandinEngine.Engine;
import com.rz.stubs.StandinEngine.Feed;
import com.rz.stubs.StandinEngine.PlayerSink;
import com.rz.stubs.StandinEngine.Stream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Field;

import static com.rz.stubs.StandinEngine.ERR_INVALID_ARGUMENT;
import static com.rz.stubs.StandinEngine.ERR_NOT_INITIALIZED;
import static com.rz.stubs.StandinEngine.OK;
import static com.rz.stubs.StandinEngine.call;

/**
 * Stand-in for the native engine: answers the engine natives of RZRtcEngineJniApi.
 */
@Implements(RZRtcEngineJniApi.class)
public class ShadowRtcEngineJni {

    @Resetter
    public static void reset() {
        StandinEngine.reset();
    }

    /** The engine of handle, with the call written to its log file, or null when unknown. */
    private static Engine engine(long handle, String call) {
        Engine engine = StandinEngine.get(handle, Engine.class);
        if (engine != null) {
            engine.log(call);
        }
        return engine;
    }

    @Implementation
    protected static long nativeInit(RtcEngineContext context) {
        Engine engine = new Engine();
        engine.context = context.getContext();
        engine.handler = context.getHandler();
        engine.appId = context.getApppId();
        engine.handle = StandinEngine.register(engine);
        return engine.handle;
    }

    @Implementation
    protected static void nativeDestroy() {
        for (Engine engine : StandinEngine.all(Engine.class)) {
            stopVideo(engine);
            unsetAudioSource(engine);
            StandinEngine.endSink(engine.localSink);
            if (engine.audioRecord != null) {
                call(engine.audioRecord, "stop");
            }
            if (engine.localPlayer != null) {
                call(engine.localPlayer, "destroy");
            }
            if (engine.audioPlayer != null) {
                engine.audioPlayer.stopPlayer();
            }
            for (Channel channel : engine.channels()) {
                for (Object player : channel.players.values()) {
                    call(player, "destroy");
                }
            }
            for (Stream stream : StandinEngine.all(Stream.class)) {
                if (stream.channel.engine == engine) {
                    ShadowStreamJni.nativeRelease(stream.handle);
                }
            }
            for (Channel channel : engine.channels()) {
                ShadowChannelJni.nativeRelease(channel.handle);
            }
        }
        StandinEngine.reset();
    }

    @Implementation
    protected static long nativeCreateChannel(long handle, int streamType, String channelId,
                                              RtcChannelImpl channelImpl, IRtcChannelEventHandler handler) {
        Engine engine = engine(handle, "createChannel " + channelId);
        if (engine == null) {
            return ERR_NOT_INITIALIZED;
        }
        Channel channel = new Channel();
        channel.engine = engine;
        channel.id = channelId;
        channel.channel = channelImpl;
        channel.handler = handler;
        channel.handle = StandinEngine.register(channel);
        return channel.handle;
    }

    @Implementation
    protected static int nativeStartLastmileProbeTest(long handle, LastmileProbeConfig config) {
        Engine engine = engine(handle, "startLastmileProbeTest");
        if (engine == null) {
            return ERR_NOT_INITIALIZED;
        }
        // Unlike the native engine, no network is probed: the result is built from the config
        // alone and delivered to the handler before this method returns.
        engine.handler.onLastmileProbeResult(new LastmileProbeResult((short) 1, 0,
                probe(config.isProbeUplink(), config.getExpectedUplinkBitrate()),
                probe(config.isProbeDownlink(), config.getExpectedDownlinkBitrate())));
        return OK;
    }

    private static LastmileProbeOneWayResult probe(boolean probed, int expectedBitrate) {
        return probed ? new LastmileProbeOneWayResult(0, 0, expectedBitrate, 1) : new LastmileProbeOneWayResult(0, 0, 0, 0);
    }

    @Implementation
    protected static int nativeStopLastmileProbeTest(long handle) {
        return engine(handle, "stopLastmileProbeTest") == null ? ERR_NOT_INITIALIZED : OK;
    }

    @Implementation
    protected static int nativeEnableLocalVideo(long handle, boolean enabled) {
        return enabled ? nativeStartPreview(handle) : nativeStopPreview(handle);
    }

    @Implementation
    protected static int nativeSetupLocalVideo(long handle, VideoCanvas canvas) {
        Engine engine = engine(handle, "setupLocalVideo");
        if (engine == null) {
            return ERR_NOT_INITIALIZED;
        }
        Object player = StandinEngine.newPlayer(canvas.getView(), canvas.getRenderMode(), canvas.getMirrorMode(),
                new PlayerSink(engine, null, null, null));
        if (player == null) {
            return ERR_INVALID_ARGUMENT;
        }
        engine.localPlayer = player;
        return OK;
    }

    @Implementation
    protected static int nativeStartPreview(long handle) {
        Engine engine = engine(handle, "startPreview");
        if (engine == null) {
            return ERR_NOT_INITIALIZED;
        }
        if (engine.customSource != null) {
            engine.customSource.onStart();
        } else if (engine.videoSource == null) {
            VideoSource source = ReflectionHelpers.callConstructor(VideoSource.class,
                    ClassParameter.from(Context.class, engine.context), ClassParameter.from(boolean.class, true));
            source.setnativeVideoProcess(StandinEngine.register(new Feed(engine, false)));
            engine.videoSource = source;
            applyConfig(engine);
            int result = (Integer) call(source, "start");
            if (result < 0) {
                stopVideo(engine);
                engine.handler.onError(result, description(result));
                return result;
            }
        }
        engine.handler.onLocalVideoStateChanged(0, 1);
        return OK;
    }

    private static void applyConfig(Engine engine) {
        VideoEncoderConfiguration config = engine.config;
        if (engine.videoSource != null && config != null) {
            call(engine.videoSource, "setVideoConfig", config.getWidth(), config.getHeight(), config.getFrameRate());
        }
    }

    private static void stopVideo(Engine engine) {
        if (engine.customSource != null) {
            engine.customSource.onStop();
        }
        if (engine.videoSource != null) {
            call(engine.videoSource, "stop");
            call(engine.videoSource, "destroy");
            engine.videoSource = null;
        }
    }

    @Implementation
    protected static int nativeStopPreview(long handle) {
        Engine engine = engine(handle, "stopPreview");
        if (engine == null) {
            return ERR_NOT_INITIALIZED;
        }
        stopVideo(engine);
        engine.handler.onLocalVideoStateChanged(1, 0);
        return OK;
    }

    @Implementation
    protected static int nativeSetVideoEncoderConfiguration(long handle, VideoEncoderConfiguration config) {
        Engine engine = engine(handle, "setVideoEncoderConfiguration " + config);
        if (engine == null) {
            return ERR_NOT_INITIALIZED;
        }
        engine.config = config;
        applyConfig(engine);
        return OK;
    }

    @Implementation
    protected static int nativeMuteLocalVideoStream(long handle, boolean mute) {
        Engine engine = engine(handle, "muteLocalVideoStream " + mute);
        if (engine == null) {
            return ERR_NOT_INITIALIZED;
        }
        engine.videoMuted = mute;
        return OK;
    }

    @Implementation
    protected static int nativeEnableDualStreamMode(long handle, boolean enabled) {
        Engine engine = engine(handle, "enableDualStreamMode " + enabled);
        if (engine == null) {
            return ERR_NOT_INITIALIZED;
        }
        StandinEngine.forget(engine.lowFeed);
        engine.lowFeed = 0;
        if (enabled && engine.customSource != null) {
            engine.lowFeed = StandinEngine.register(new Feed(engine, true));
            engine.customSource.onLowStreamReady(new DefaultVideoFrameConsumer(engine.lowFeed));
        }
        return OK;
    }

    @Implementation
    protected static int nativeSetLocalRenderMode(long handle, int renderMode, int mirrorMode) {
        Engine engine = engine(handle, "setLocalRenderMode " + renderMode + " " + mirrorMode);
        if (engine == null) {
            return ERR_NOT_INITIALIZED;
        }
        StandinEngine.setModes(engine.localPlayer, renderMode, mirrorMode);
        return OK;
    }

    @Implementation
    protected static int nativeSwitchCamera(long handle) {
        Engine engine = engine(handle, "switchCamera");
        if (engine == null) {
            return ERR_NOT_INITIALIZED;
        }
        if (engine.videoSource != null) {
            call(engine.videoSource, "switchCamera");
        }
        return OK;
    }

    @Implementation
    protected static int nativeEnableLocalAudio(long handle, boolean enabled) {
        Engine engine = engine(handle, "enableLocalAudio " + enabled);
        if (engine == null) {
            return ERR_NOT_INITIALIZED;
        }
        if (!enabled) {
            if (engine.audioRecord != null) {
                call(engine.audioRecord, "stop");
                engine.audioRecord = null;
            }
            engine.handler.onLocalAudioStateChanged(1, 0);
            return OK;
        }
        if (engine.audioRecord != null) {
            return OK;
        }
        Object record = ReflectionHelpers.callConstructor(DBAudioRecord.class);
        if (engine.audioInput == 0) {
            engine.audioInput = StandinEngine.register(engine);
        }
        call(record, "setNativeAudioRecord", engine.audioInput);
        int result = (Integer) call(record, "initRecordIng", 16000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        if (result >= 0) {
            result = (Integer) call(record, "start", engine.context);
        }
        if (result < 0) {
            engine.handler.onError(result, description(result));
            return result;
        }
        engine.audioRecord = record;
        engine.handler.onLocalAudioStateChanged(0, 1);
        return OK;
    }

    @Implementation
    protected static int nativeSetAudioProfile(long handle, int profile, int scenario) {
        Engine engine = engine(handle, "setAudioProfile " + profile + " " + scenario);
        if (engine == null) {
            return ERR_NOT_INITIALIZED;
        }
        engine.audioProfile = profile;
        engine.audioScenario = scenario;
        return OK;
    }

    @Implementation
    protected static int nativeMuteLocalAudioStream(long handle, boolean muted) {
        Engine engine = engine(handle, "muteLocalAudioStream " + muted);
        if (engine == null) {
            return ERR_NOT_INITIALIZED;
        }
        engine.audioMuted = muted;
        return OK;
    }

    @Implementation
    protected static int nativeSetLocalVideoSource(long handle, IVideoSource source, int streamType) {
        Engine engine = engine(handle, "setLocalVideoSource");
        if (engine == null) {
            return ERR_NOT_INITIALIZED;
        }
        if (engine.customSource != null) {
            engine.customSource.onStop();
            engine.customSource.onDispose();
            StandinEngine.forget(engine.customFeed);
            engine.customSource = null;
        }
        if (source == null) {
            return OK;
        }
        engine.customFeed = StandinEngine.register(new Feed(engine, false));
        if (!source.onInitialize(new DefaultVideoFrameConsumer(engine.customFeed))) {
            StandinEngine.forget(engine.customFeed);
            return -1;
        }
        engine.customSource = source;
        return OK;
    }

    @Implementation
    protected static int nativeSetLocalAudioSource(long handle, IAudioSource source, AudioSourceConfig config) {
        Engine engine = engine(handle, "setLocalAudioSource");
        if (engine == null) {
            return ERR_NOT_INITIALIZED;
        }
        unsetAudioSource(engine);
        if (source == null) {
            return OK;
        }
        engine.customAudioFeed = StandinEngine.register(engine);
        if (!source.onInitialize(new DefaultAudioFrameConsumer(engine.customAudioFeed))) {
            StandinEngine.forget(engine.customAudioFeed);
            return -1;
        }
        source.onStart();
        engine.customAudio = source;
        return OK;
    }

    private static void unsetAudioSource(Engine engine) {
        if (engine.customAudio != null) {
            engine.customAudio.onStop();
            engine.customAudio.onDispose();
            StandinEngine.forget(engine.customAudioFeed);
            engine.customAudio = null;
        }
    }

    @Implementation
    protected static int nativeSetLocalVideoSink(long handle, IVideoSink sink) {
        Engine engine = engine(handle, "setLocalVideoSink");
        if (engine == null) {
            return ERR_NOT_INITIALIZED;
        }
        StandinEngine.endSink(engine.localSink);
        engine.localSink = null;
        if (!sink.onInitialize() || !sink.onStart()) {
            return -1;
        }
        engine.localSink = sink;
        return OK;
    }

    @Implementation
    protected static int nativeEnableAudioVolumeIndication(long handle, int interval, int smooth, boolean reportVad) {
        Engine engine = engine(handle, "enableAudioVolumeIndication " + interval);
        if (engine == null) {
            return ERR_NOT_INITIALIZED;
        }
        engine.volumeInterval = interval;
        engine.reportVad = reportVad;
        engine.volumeMs = 0;
        engine.volumePeak = 0;
        return OK;
    }

    private static AudioManager audioManager(Engine engine) {
        return (AudioManager) engine.context.getSystemService(Context.AUDIO_SERVICE);
    }

    @Implementation
    protected static int nativeSetDefaultAudioRouteToSpeakerphone(long handle, boolean defaultToSpeaker) {
        return nativeSetEnableSpeakerphone(handle, defaultToSpeaker);
    }

    @Implementation
    protected static int nativeSetEnableSpeakerphone(long handle, boolean speakerOn) {
        Engine engine = engine(handle, "setEnableSpeakerphone " + speakerOn);
        if (engine == null) {
            return ERR_NOT_INITIALIZED;
        }
        audioManager(engine).setSpeakerphoneOn(speakerOn);
        return OK;
    }

    @Implementation
    protected static boolean nativeIsSpeakerphoneEnabled(long handle) {
        Engine engine = engine(handle, "isSpeakerphoneEnabled");
        return engine != null && audioManager(engine).isSpeakerphoneOn();
    }

    @Implementation
    protected static int nativeSetLogFile(long handle, String filePath) {
        Engine engine = engine(handle, "setLogFile");
        if (engine == null) {
            return ERR_NOT_INITIALIZED;
        }
        engine.logFile = filePath;
        engine.log("setLogFile " + filePath);
        return OK;
    }

    @Implementation
    protected static int nativeSetLogFilter(long handle, int filter) {
        Engine engine = engine(handle, "setLogFilter " + filter);
        if (engine == null) {
            return ERR_NOT_INITIALIZED;
        }
        engine.logFilter = filter;
        return OK;
    }

    @Implementation
    protected static int nativeSetLogFileSize(long handle, int fileSizeInKBytes) {
        Engine engine = engine(handle, "setLogFileSize " + fileSizeInKBytes);
        if (engine == null) {
            return ERR_NOT_INITIALIZED;
        }
        engine.logFileSize = fileSizeInKBytes;
        return OK;
    }

    @Implementation
    protected static String nativeGetErrorDescription(long handle, int code) {
        engine(handle, "getErrorDescription " + code);
        return description(code);
    }

    /** The name of the ERR_ or WARN_ constant with that value. */
    static String description(int code) {
        for (Field field : Constant.class.getFields()) {
            try {
                if ((field.getName().startsWith("ERR_") || field.getName().startsWith("WARN_"))
                        && field.getInt(null) == code) {
                    return field.getName();
                }
            } catch (IllegalAccessException ignored) {
                // public interface constants are always readable
            }
        }
        return "unknown error";
    }

    @Implementation
    protected static String nativeGetVersion() {
        return BuildConfig.VERSION_NAME;
    }
}
