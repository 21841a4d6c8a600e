/*
 * Holds one native stream handle that RtcChannelImpl.createVideoStream sets through
 * setNativeStream. Each method passes it to RtcStreamJniApi and returns the native result code.
 */
package com.rz.paas.internal;

import com.rz.paas.stream.IRtcStream;
import com.rz.paas.utils.Constant;
import com.rz.paas.video.VideoEncoderConfiguration;

class RtcStreamImpl extends IRtcStream {
    /**
     * 0 before setNativeStream and after release; later calls then pass 0 to native code.
     */
    private volatile long nativeStream = 0;


    public RtcStreamImpl() {

    }

    public void setNativeStream(long nativeStream) {
        this.nativeStream = nativeStream;
    }

    @Override
    public int muteVideoStream(boolean enabled) {
        return RtcStreamJniApi.nativeMuteVideoStream(nativeStream, enabled);
    }

    /**
     * 启用/关闭双流模式
     *
     * @param enabled
     */
    @Override
    public int enableDualStreamMode(boolean enabled) {
        return RtcStreamJniApi.nativeEnableDualStreamMode(nativeStream, enabled);
    }

    @Override
    public int setVideoEncoderConfiguration(VideoEncoderConfiguration videoProfile) {
        // A null configuration returns an error code without calling native code.
        if (videoProfile == null) {
            return Constant.ERR_INVALID_ARGUMENT;
        }
        return RtcStreamJniApi.nativeSetVideoEncoderConfiguration(nativeStream, videoProfile);
    }

    @Override
    public int publish() {
        return RtcStreamJniApi.nativePublish(nativeStream);
    }

    @Override
    public int unPublish() {
        return RtcStreamJniApi.nativeUnPublish(nativeStream);
    }

    @Override
    public int release() {
        // The native result is kept before the handle is zeroed, so the caller still gets the
        // release outcome.
        int code = RtcStreamJniApi.nativeRelease(nativeStream);
        nativeStream = 0;
        return code;
    }
}
