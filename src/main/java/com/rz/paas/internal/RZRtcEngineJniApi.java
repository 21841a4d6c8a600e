package com.rz.paas.internal;

import com.rz.paas.IRtcChannelEventHandler;
import com.rz.paas.RtcEngineContext;
import com.rz.paas.audio.AudioSourceConfig;
import com.rz.paas.audio.IAudioSource;
import com.rz.paas.video.IVideoSink;
import com.rz.paas.video.IVideoSource;
import com.rz.paas.video.VideoEncoderConfiguration;
import com.rz.paas.video.bean.VideoCanvas;

/**
 * Static native entry points for the engine; each method except init, destroy and version takes
 * the engine handle as its first argument.
 */
public final class RZRtcEngineJniApi {
    /**
     * init
     *
     * @param context
     */
    public static native long nativeInit(RtcEngineContext context);

    /**
     * Takes no handle, so it acts on native state shared by all engines rather than on one
     * instance.
     */
    public static native void nativeDestroy();

    /**
     * create channel
     *
     * @param streamType channel stream type
     * @param channelId  channelId
     * @param channel    channel instance
     */
    public static native long nativeCreateChannel(long mNativeInstance, int streamType, String channelId, RtcChannelImpl channel, IRtcChannelEventHandler eventHandler);

    /**
     * Starts the last-mile network probe test.
     *
     * @param config
     */
    public static native int nativeStartLastmileProbeTest(long mNativeInstance, LastmileProbeConfig config);

    /**
     * Stops the last-mile network probe test.
     */
    public static native int nativeStopLastmileProbeTest(long mNativeInstance);


    // Video Management

    /**
     * 开关本地视频采集。
     *
     * @param enabled
     */
    public static native int nativeEnableLocalVideo(long mNativeInstance, boolean enabled);

    /**
     * 设置本地视图
     *
     * @param canvas 视图
     */

    public static native int nativeSetupLocalVideo(long mNativeInstance, VideoCanvas canvas);

    /**
     * 开启预览画面。
     */
    public static native int nativeStartPreview(long mNativeInstance);

    /**
     * 停止预览画面。
     */
    public static native int nativeStopPreview(long mNativeInstance);

    /**
     * 设置本地视频流的编码属性。
     *
     * @param config
     */
    public static native int nativeSetVideoEncoderConfiguration(long mNativeInstance, VideoEncoderConfiguration config);


    /**
     * Stops or resumes sending the local video stream.
     *
     * @param mute
     */
    public static native int nativeMuteLocalVideoStream(long mNativeInstance, boolean mute);

    /**
     * Enables/Disables the dual-stream mode.
     *
     * @param enabled
     */
    public static native int nativeEnableDualStreamMode(long mNativeInstance, boolean enabled);

    /**
     * Updates the local preview rendering mode and mirror mode.
     *
     * @param renderMode
     * @param mirrorMode
     */
    public static native int nativeSetLocalRenderMode(long mNativeInstance, int renderMode, int mirrorMode);


    /**
     * Switches between front and rear cameras.
     */
    public static native int nativeSwitchCamera(long mNativeInstance);

    /**
     * Enables or disables the local audio function.
     *
     * @param enabled true:启用本地音频功能 false:disables the local audio function
     */
    public static native int nativeEnableLocalAudio(long mNativeInstance, boolean enabled);

    /**
     * Sets the audio profile and audio scenario.
     *
     * @param profile  int: audio profile
     * @param scenario int: audio application scenario
     */
    public static native int nativeSetAudioProfile(long mNativeInstance, int profile, int scenario);


    /**
     * Stops or resumes sending the local audio stream.
     *
     * @param muted
     */
    public static native int nativeMuteLocalAudioStream(long mNativeInstance, boolean muted);


    /**
     * 覆盖本地视频输入源
     *
     * @param localVideoSource
     * @param streamType
     */
    public static native int nativeSetLocalVideoSource(long mNativeInstance, IVideoSource localVideoSource, int streamType);

    /**
     * Overrides the local audio input source.
     *
     * @param audioSource
     * @param config
     */
    public static native int nativeSetLocalAudioSource(long mNativeInstance, IAudioSource audioSource, AudioSourceConfig config);

    /**
     * Sets the video sink that receives the locally rendered video frames.
     *
     * @param videoSink
     */
    public static native int nativeSetLocalVideoSink(long mNativeInstance, IVideoSink videoSink);

    /**
     * Turns volume reporting on; interval and smooth arrive already checked as non-negative, and
     * report_vad is passed as given.
     */
    public static native int nativeEnableAudioVolumeIndication(long mNativeInstance, int interval, int smooth, boolean report_vad);

    /**
     * Sets whether the default audio route is the speakerphone.
     *
     * @param defaultToSpeaker
     */
    public static native int nativeSetDefaultAudioRouteToSpeakerphone(long mNativeInstance, boolean defaultToSpeaker);

    /**
     * Enables the audio route to the speaker.
     *
     * @param speakerOn
     */
    public static native int nativeSetEnableSpeakerphone(long mNativeInstance, boolean speakerOn);

    /**
     * Checks if the speaker is enabled.
     */
    public static native boolean nativeIsSpeakerphoneEnabled(long mNativeInstance);


    // LOG
    /**
     * Sets the local log file for RTC.
     *
     * @param filePath
     */
    public static native int nativeSetLogFile(long mNativeInstance, final String filePath);

    /**
     * Sets the log filter level.
     *
     * @param filter
     */
    public static native int nativeSetLogFilter(long mNativeInstance, int filter);

    /**
     * log文件的最大大小
     *
     * @param fileSizeInKBytes The maximum size (KB) of a log file.
     */
    public static native int nativeSetLogFileSize(long mNativeInstance, int fileSizeInKBytes);

    /**
     * Retrieves a description of the specified warning or error code.
     *
     * @param code warning or error code
     * @return the warning or error description.
     */
    public static native String nativeGetErrorDescription(long mNativeInstance, int code);

    /**
     * Queries the version of the current RTC SDK.
     *
     * @return The version of the current RTC SDK.
     */
    public native static String nativeGetVersion();


}
