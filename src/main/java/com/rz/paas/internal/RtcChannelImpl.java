/*
 * Wraps one native channel handle. RZRtcEngineImpl.createChannel builds the object and then sets
 * its id and handle, after which each method passes the handle to a static native method in
 * RZChannelJniApi. createVideoStream repeats that pattern one level down: it creates an
 * RtcStreamImpl, lets native code fill a stream, and stores the returned stream handle. Most
 * methods that take a remote uid refuse a null or empty uid and turn a null streamId into the
 * empty string before the native call. release frees the native channel and resets the handle to
 * 0.
 */
package com.rz.paas.internal;

import com.rz.paas.IRtcChannel;
import com.rz.paas.stats.listener.PrivateDataListener;
import com.rz.paas.stream.IRtcStream;
import com.rz.paas.stream.IRtcStreamEventHandler;
import com.rz.paas.utils.Constant;
import com.rz.paas.video.IVideoSink;
import com.rz.paas.video.IVideoSource;
import com.rz.paas.video.VideoEncoderConfiguration;
import com.rz.paas.video.bean.VideoCanvas;

public class RtcChannelImpl extends IRtcChannel {


    /**
     * Set only through setChannelId; getChannelId returns it without asking native code.
     */
    private String channelId;
    /**
     * 0 until the engine calls setmNativeInstance, and 0 again after release; volatile so that
     * reset is visible to other threads.
     */
    public volatile long mNativeInstance = 0;

    /**
     * Package-private, so only code in this package can create channels, and the handle is filled
     * in by the engine after the native channel exists.
     */
    RtcChannelImpl(){

    }

    void setmNativeInstance(long mNativeInstance) {
        this.mNativeInstance = mNativeInstance;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    @Override
    public void release() {
        // The handle is zeroed after the native release, so a second release passes 0 to native
        // code.
        RZChannelJniApi.nativeRelease(mNativeInstance);
        mNativeInstance = 0;
    }

    @Override
    public String getChannelId() {
        return channelId;
    }

    @Override
    public int setClientRole(int role) {
        return RZChannelJniApi.nativeSetClientRole(mNativeInstance, role);
    }

    @Override
    public int setRemoteVideoSink(String uid, String streamId, IVideoSink videoSink) {
        // The uid check comes first; an empty uid and a null sink both return ERR_INVALID_ARGUMENT
        // without a native call.
        if (null == uid || "".equals(uid)) {
            return Constant.ERR_INVALID_ARGUMENT;
        }
        if (null == videoSink) {
            return Constant.ERR_INVALID_ARGUMENT;
        }
        // A null streamId is forwarded as "": setRemoteVideoSink("u1", null, sink) reaches native
        // code with streamId "".
        if (streamId == null) {
            streamId = "";
        }

        return RZChannelJniApi.nativeSetRemoteVideoSink(mNativeInstance, uid, streamId, videoSink);
    }

    @Override
    public int joinChannel(String uid) {
        if (null == uid || "".equals(uid)) {
            return Constant.ERR_INVALID_ARGUMENT;
        }

        return RZChannelJniApi.nativeJoinChannel(mNativeInstance, uid);

    }

    @Override
    public int leaveChannel() {
        return RZChannelJniApi.nativeLeaveChannel(mNativeInstance);
    }

    /**
     * @return null:表示创建流失败
     * @throws NullPointerException 异常参数
     */
    @Override
    public IRtcStream createVideoStream(String streamId, IVideoSource videoSource, int publishType, IRtcStreamEventHandler event, VideoEncoderConfiguration videoConf) {
        // Each of the four reference arguments is checked and throws NullPointerException;
        // publishType is passed on without a check.
        if ("".equals(streamId) || null == streamId) {
            throw new NullPointerException("createVideoStream the parm streamName can`t null or empty str");
        }
        if (videoSource == null) {
            throw new NullPointerException("createVideoStream the parm IVideoSource can`t null");
        }
        if (event == null) {
            throw new NullPointerException("createVideoStream the parm IRtcStreamEventHandler can`t null");
        }
        if (videoConf == null) {
            throw new NullPointerException("createVideoStream the parm VideoEncoderConfiguration can`t null");
        }

        // The stream object is given to native code as an argument, and its handle stays 0 until
        // setNativeStream runs.
        RtcStreamImpl rtcStream = new RtcStreamImpl();
        long native_stream = RZChannelJniApi.nativeCreateVideoStream(mNativeInstance, streamId, videoSource, publishType, event, rtcStream, videoConf);
        // As in createChannel, only ERR_NOT_INITIALIZED signals failure and yields null; any other
        // value becomes the stream handle.
        if (native_stream == Constant.ERR_NOT_INITIALIZED) {
            return null;
        }

        rtcStream.setNativeStream(native_stream);

        return rtcStream;
    }

    @Override
    public int publish(int priority) {
        // Publishing here acts on the channel handle with a priority, separate from
        // RtcStreamImpl.publish, which acts on one stream handle.
        return RZChannelJniApi.nativePubVideo(mNativeInstance, priority);
    }

    @Override
    public int unPublish(int priority) {
        return RZChannelJniApi.nativeUnPubVideo(mNativeInstance, priority);
    }

    @Override
    public int setupRemoteVideo(String uid, String streamId, VideoCanvas canvas) {
        // The uid is checked and a null streamId normalized before the canvas null check, so a bad
        // uid is reported even when the canvas is also null.
        if ("".equals(uid) || null == uid) {
            return Constant.ERR_INVALID_ARGUMENT;
        }
        if (null == streamId) {
            streamId = "";
        }
        if (null == canvas) {
            return Constant.ERR_INVALID_ARGUMENT;
        }

        return RZChannelJniApi.nativeSetupRemoteVideo(mNativeInstance, uid, streamId, canvas);
    }

    @Override
    public int setDefaultMuteAllRemoteVideoStreams(boolean enabled) {
        return RZChannelJniApi.nativeSetDefaultMuteAllRemoteVideoStreams(mNativeInstance, enabled);
    }

    @Override
    public int muteAllRemoteVideoStreams(boolean enabled) {

        return RZChannelJniApi.nativeMuteAllRemoteVideoStreams(mNativeInstance, enabled);

    }

    @Override
    public int muteRemoteVideoStream(String uid, String streamId, boolean mute) {
        if ("".equals(uid) || null == uid) {
            return Constant.ERR_INVALID_ARGUMENT;
        }
        if (null == streamId) {
            streamId = "";
        }

        return RZChannelJniApi.nativeMuteRemoteVideoStream(mNativeInstance, uid, streamId, mute);
    }

    @Override
    public int setRemoteRenderMode(String uid, String streamId, int renderMode, int mirrorMode) {
        // Render and mirror modes are forwarded unchecked; only the uid is validated and a null
        // streamId becomes "".
        if ("".equals(uid) || null == uid) {
            return Constant.ERR_INVALID_ARGUMENT;
        }
        if (null == streamId) {
            streamId = "";
        }
        return RZChannelJniApi.nativeSetRemoteRenderMode(mNativeInstance, uid, streamId, renderMode, mirrorMode);
    }

    @Override
    public int setRemoteDefaultVideoStreamType(int streamType) {
        return RZChannelJniApi.nativeSetRemoteDefaultVideoStreamType(mNativeInstance, streamType);
    }

    @Override
    public int setRemoteVideoStreamType(String uid, String streamId, int streamType) {
        // Same uid and streamId handling as setRemoteRenderMode; streamType is forwarded
        // unchecked.
        if ("".equals(uid) || null == uid) {
            return Constant.ERR_INVALID_ARGUMENT;
        }
        if (null == streamId) {
            streamId = "";
        }
        return RZChannelJniApi.nativeSetRemoteVideoStreamType(mNativeInstance, uid, streamId, streamType);
    }

    @Override
    public int muteAllRemoteAudioStream(boolean mute) {
        return RZChannelJniApi.nativeMuteAllRemoteAudioStreams(mNativeInstance, mute);
    }

    @Override
    public int setDefaultMuteAllRemoteAudioStreams(boolean mute) {
        return RZChannelJniApi.nativeSetDefaultMuteAllRemoteAudioStreams(mNativeInstance, mute);
    }

    @Override
    public int muteRemoteAudioStream(String uid, boolean mute) {

        return RZChannelJniApi.nativeMuteRemoteAudioStream(mNativeInstance, uid, mute);
    }

    @Override
    public int getConnectionState() {
        return RZChannelJniApi.nativeGetConnectionState(mNativeInstance);
    }

    @Override
    public int setPrivateDataListener(PrivateDataListener listener) {
        // The listener is forwarded as given, null included.
        return RZChannelJniApi.nativesetPrivateDataListener(mNativeInstance, listener);
    }


}
