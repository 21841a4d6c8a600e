/*
 * Defines the engine facade and its static lifecycle: create builds an RZRtcEngineImpl from an
 * RtcEngineContext and remembers it, and release destroys that remembered engine. The abstract
 * methods cover channel creation, last-mile probing, local video and audio capture, preview and
 * encoding, audio routing and logging, and are implemented by the engine that create returns. Two
 * static helpers work without an engine: one builds a render view, the other reports the version.
 */
package com.rz.paas;

import android.content.Context;
import android.view.SurfaceView;
import android.view.View;

import com.rz.paas.audio.AudioSourceConfig;
import com.rz.paas.audio.IAudioSource;
import com.rz.paas.internal.LastmileProbeConfig;
import com.rz.paas.internal.RZRtcEngineImpl;
import com.rz.paas.internal.RZRtcEngineJniApi;
import com.rz.paas.video.GLFrameSurfaceView;
import com.rz.paas.video.IVideoSink;
import com.rz.paas.video.IVideoSource;
import com.rz.paas.video.VideoEncoderConfiguration;
import com.rz.paas.video.bean.VideoCanvas;

public abstract class RtcEngine {
    /**
     * Only the last engine handed out by create is kept here; create and release are both
     * synchronized on the class, so they do not interleave.
     */
    private static RZRtcEngineImpl mInstance = null;

    public static synchronized RtcEngine create(RtcEngineContext context) {
        // A null RtcEngineContext or a null Android Context yields null instead of an engine.
        if (null == context) {
            return null;
        } else if (context.context == null) {
            return null;
        } else {
            mInstance = new RZRtcEngineImpl(context);
            return mInstance;
        }
    }

    public static synchronized void release(boolean sync) {
        if (mInstance != null) {
            // destroyAll runs before the reference is cleared; a second call finds null and does
            // nothing.
            mInstance.destroyAll();
            mInstance = null;
        }
    }

    public abstract IRtcChannel createChannel(int channelType, String token, IRtcChannelEventHandler channelEventHandler);

    public abstract int startLastmileProbeTest(LastmileProbeConfig config);

    public abstract int stopLastmileProbeTest();

    public static SurfaceView createRenderView(Context context) {
        // Unlike create, a null context throws here rather than returning null.
        if(context == null){
            throw new NullPointerException("createRenderView  the parm context can`t null");
        }

        GLFrameSurfaceView preSurfaceView = new GLFrameSurfaceView(context);
        preSurfaceView.setVisibility(View.VISIBLE);
        return preSurfaceView;
    }

    public static String getVersion() {
        // Joins the sdkcommit constant and the native version with a hyphen, for example "12324-"
        // followed by the native string.
        return BuildConfig.sdkcommit + "-" + RZRtcEngineJniApi.nativeGetVersion();
    }
    public abstract int enableLocalVideo(boolean enabled);

    public abstract int setupLocalVideo(VideoCanvas local);

    public abstract int startPreview();

    public abstract int stopPreview();

    public abstract int setVideoEncoderConfiguration(VideoEncoderConfiguration configuration);

    public abstract int muteLocalVideoStream(boolean mute);

    public abstract int setLocalVideoSource(IVideoSource source,int type);

    public abstract int setLocalAudioSource(IAudioSource audioSource,AudioSourceConfig config);


    public abstract int setLocalVideoSink(IVideoSink sink);

    public abstract int enableDualStreamMode(boolean enabled);

    public abstract int setLocalRenderMode(int renderMode,int mirrorMode);

    public abstract int switchCamera();

    public abstract int enableLocalAudio(boolean enabled);

    public abstract int setAudioProfile(int profile, int scenario);

    public abstract int muteLocalAudioStream(boolean mute);

    public abstract int enableAudioVolumeIndication(int interval, int smooth, boolean report_vad);

    public abstract int setDefaultAudioRouteToSpeakerphone(boolean defaultToSpeaker);

    public abstract int setEnableSpeakerphone(boolean enabled);

    public abstract boolean isSpeakerphoneEnabled();

    public abstract int setLogFile(String filePath);

    public abstract int setLogFilter(int filter);

    public abstract int setLogFileSize(int fileSizeInKBytes);

    public abstract String getErrorDescription(int ret);

}
