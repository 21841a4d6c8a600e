/*
 * Wraps a native RTC engine. The static block loads two native libraries, the constructor stores
 * the application context in a static field and gets a native handle from nativeInit, and every
 * other method passes that handle with its arguments to a static native method in
 * RZRtcEngineJniApi, returning its result. Several methods reject null, empty or negative
 * arguments with Constant.ERR_INVALID_ARGUMENT before reaching native code. createChannel builds
 * an RtcChannelImpl, hands it and the event handler to native code, then stores the returned
 * native channel handle in it. destroyAll calls nativeDestroy and resets the handle to 0.
 */
package com.rz.paas.internal;

import android.content.Context;
import android.util.Log;

import com.rz.paas.IRtcChannel;
import com.rz.paas.IRtcChannelEventHandler;
import com.rz.paas.RtcEngine;
import com.rz.paas.RtcEngineContext;
import com.rz.paas.audio.AudioSourceConfig;
import com.rz.paas.audio.IAudioSource;
import com.rz.paas.utils.Constant;
import com.rz.paas.video.IVideoSink;
import com.rz.paas.video.IVideoSource;
import com.rz.paas.video.VideoEncoderConfiguration;
import com.rz.paas.video.bean.VideoCanvas;

public class RZRtcEngineImpl extends RtcEngine {
    static {
        // Both libraries load in this order when the class is first initialized, so the native
        // methods are bound before the constructor calls nativeInit; a library that cannot be
        // found throws UnsatisfiedLinkError here, before any engine exists.
        System.loadLibrary("db_capture_utils_lib");
        System.loadLibrary("rz-paas-sdk");
    }
    /**
     * Native engine handle passed as the first argument of every native call; volatile so the 0
     * written by destroyAll is seen by other threads, and calls made after destroyAll pass 0 to
     * native code.
     */
    private volatile long mNativeInstance = 0;
    /**
     * Static, so each new engine overwrites the context for all instances and the last one
     * constructed wins.
     */
    public static Context mContext;

    public RZRtcEngineImpl(RtcEngineContext engineContext) {
        mContext = engineContext.context;
        // The returned handle is stored without any check of its value.
        mNativeInstance = RZRtcEngineJniApi.nativeInit(engineContext);

    }

    /**
     * nativeDestroy takes no handle argument, so only the Java side ties this call to this
     * instance by clearing the handle afterwards.
     */
    public void destroyAll() {
        RZRtcEngineJniApi.nativeDestroy();
        //销毁后清空本地引用
        mNativeInstance = 0;
    }

    @Override
    public IRtcChannel createChannel(int streamType, String channelName, IRtcChannelEventHandler eventHandler) {

        // A null or empty channel name is reported by throwing NullPointerException, not by
        // returning an error code as the int methods do.
        if (null == channelName || "".equals(channelName)) {
            throw new NullPointerException("createChannel the parm channelId can`t null or empty str");
        }

        if (eventHandler == null) {
            throw new NullPointerException("createChannel the parm eventHandler can`t null ");
        }

        // The Java channel is created first because native code receives it as an argument; its
        // handle field stays 0 until setmNativeInstance below.
        RtcChannelImpl channel = new RtcChannelImpl();

        long native_channel = RZRtcEngineJniApi.nativeCreateChannel(mNativeInstance, streamType, channelName, channel, eventHandler);

        // Only ERR_NOT_INITIALIZED counts as failure here: that value makes the method return null
        // and drop the channel object, while any other value is stored as the channel handle.
        if (native_channel == Constant.ERR_NOT_INITIALIZED) {
            return null;
        }
        // channel.mNativeInstance still prints 0 here because the handle is assigned after this
        // log line.
        Log.e("ProcessDataUtils","createChannel__________: "+mNativeInstance+"      "+channel.mNativeInstance+"  nativeChannel="+native_channel);
        channel.setChannelId(channelName);
        channel.setmNativeInstance(native_channel);

        return channel;

    }


    @Override
    public int startLastmileProbeTest(final LastmileProbeConfig config) {
        // The null check returns an error code before the native call, so native code is never
        // given a null config.
        if (config == null) {
            return Constant.ERR_INVALID_ARGUMENT;
        }
        return RZRtcEngineJniApi.nativeStartLastmileProbeTest(mNativeInstance, config);
    }

    @Override
    public int stopLastmileProbeTest() {
        return RZRtcEngineJniApi.nativeStopLastmileProbeTest(mNativeInstance);
    }

    @Override
    public int enableLocalVideo(boolean enabled) {
        return RZRtcEngineJniApi.nativeEnableLocalVideo(mNativeInstance, enabled);
    }

    @Override
    public int setupLocalVideo(VideoCanvas canvas) {
        if (canvas == null) {
            return Constant.ERR_INVALID_ARGUMENT;
        }
        return RZRtcEngineJniApi.nativeSetupLocalVideo(mNativeInstance, canvas);
    }

    @Override
    public int startPreview() {


        return RZRtcEngineJniApi.nativeStartPreview(mNativeInstance);
    }

    @Override
    public int stopPreview() {
        return RZRtcEngineJniApi.nativeStopPreview(mNativeInstance);
    }

    @Override
    public int setVideoEncoderConfiguration(VideoEncoderConfiguration config) {
        if (config == null) {
            return Constant.ERR_INVALID_ARGUMENT;
        }
        return RZRtcEngineJniApi.nativeSetVideoEncoderConfiguration(mNativeInstance, config);
    }

    @Override
    public int muteLocalVideoStream(boolean muted) {
        return RZRtcEngineJniApi.nativeMuteLocalVideoStream(mNativeInstance, muted);
    }

    /**
     * Source and priority go to native code unchecked, null included; setLocalAudioSource below
     * does the same.
     */
    @Override
    public int setLocalVideoSource(IVideoSource source, int priority) {
        return RZRtcEngineJniApi.nativeSetLocalVideoSource(mNativeInstance, source, priority);
    }

    @Override
    public int setLocalAudioSource(IAudioSource source, AudioSourceConfig config) {
        return RZRtcEngineJniApi.nativeSetLocalAudioSource(mNativeInstance, source, config);
    }

    @Override
    public int setLocalVideoSink(IVideoSink videoSink) {
        // Unlike the source setters above, a null sink is refused here.
        if (videoSink == null)
            return Constant.ERR_INVALID_ARGUMENT;
        return RZRtcEngineJniApi.nativeSetLocalVideoSink(mNativeInstance, videoSink);
    }

    @Override
    public int enableDualStreamMode(boolean enabled) {
        return RZRtcEngineJniApi.nativeEnableDualStreamMode(mNativeInstance, enabled);
    }

    /**
     * 设置本地预览视图模式。
     *
     * @param renderMode 渲染模式
     * @param mirrorMode 镜像模式
     */
    @Override
    public int setLocalRenderMode(int renderMode, int mirrorMode) {
        // Only negative values are rejected and no upper bound is checked: setLocalRenderMode(-1,
        // 0) returns ERR_INVALID_ARGUMENT without a native call, while (0, 0) or (7, 7) reach
        // native code.
        if (renderMode < 0 || mirrorMode < 0) {
            return Constant.ERR_INVALID_ARGUMENT;
        }
        return RZRtcEngineJniApi.nativeSetLocalRenderMode(mNativeInstance, renderMode, mirrorMode);
    }


    @Override
    public int switchCamera() {
        return RZRtcEngineJniApi.nativeSwitchCamera(mNativeInstance);
    }

    @Override
    public int enableLocalAudio(boolean enabled) {
        return RZRtcEngineJniApi.nativeEnableLocalAudio(mNativeInstance, enabled);
    }

    @Override
    public int setAudioProfile(int profile, int scenario) {
        // Same lower-bound-only check as the render mode: profile 0 and scenario 0 pass through.
        if (profile < 0 || scenario < 0) {
            return Constant.ERR_INVALID_ARGUMENT;
        }
        return RZRtcEngineJniApi.nativeSetAudioProfile(mNativeInstance, profile, scenario);
    }

    @Override
    public int muteLocalAudioStream(boolean muted) {
        return RZRtcEngineJniApi.nativeMuteLocalAudioStream(mNativeInstance, muted);
    }

    @Override
    public int enableAudioVolumeIndication(int interval, int smooth, boolean report_vad) {
        // An interval or smooth of 0 passes this check; only negative values are refused.
        if (interval < 0 || smooth < 0) {
            return Constant.ERR_INVALID_ARGUMENT;
        }
        return RZRtcEngineJniApi.nativeEnableAudioVolumeIndication(mNativeInstance, interval, smooth, report_vad);
    }

    @Override
    public int setDefaultAudioRouteToSpeakerphone(final boolean defaultToSpeaker) {
        return RZRtcEngineJniApi.nativeSetDefaultAudioRouteToSpeakerphone(mNativeInstance, defaultToSpeaker);
    }

    @Override
    public int setEnableSpeakerphone(boolean enabled) {
        return RZRtcEngineJniApi.nativeSetEnableSpeakerphone(mNativeInstance, enabled);
    }

    @Override
    public boolean isSpeakerphoneEnabled() {
        return RZRtcEngineJniApi.nativeIsSpeakerphoneEnabled(mNativeInstance);
    }

    @Override
    public int setLogFile(final String filePath) {
        // A null or empty path returns an error code here, unlike createChannel, which throws for
        // an empty name.
        if (null == filePath || "".equals(filePath)) {
            return Constant.ERR_INVALID_ARGUMENT;
        }

        return RZRtcEngineJniApi.nativeSetLogFile(mNativeInstance, filePath);
    }

    @Override
    public int setLogFilter(int filter) {
        // The filter level and the file size below are forwarded without any range check.
        return RZRtcEngineJniApi.nativeSetLogFilter(mNativeInstance, filter);
    }

    @Override
    public int setLogFileSize(int fileSizeInKBytes) {
        return RZRtcEngineJniApi.nativeSetLogFileSize(mNativeInstance, fileSizeInKBytes);
    }

    @Override
    public String getErrorDescription(int code) {
        return RZRtcEngineJniApi.nativeGetErrorDescription(mNativeInstance, code);
    }


}
