/*
 * Unlike the native engine, publishing encodes and sends nothing: it only starts or stops the
 * stream's IVideoSource, and its frames reach channels of this process through StandinEngine.
 */
package com.rz.stubs;

import com.rz.paas.video.DefaultVideoFrameConsumer;
import com.rz.paas.video.VideoEncoderConfiguration;
import com.rz.stubs.StandinEngine.Feed;
import com.rz.stubs.StandinEngine.Stream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import static com.rz.stubs.StandinEngine.ERR_NOT_INITIALIZED;
import static com.rz.stubs.StandinEngine.OK;

/**
 * Stand-in for the native engine: answers the stream natives of RtcStreamJniApi.
 */
@Implements(className = "com.rz.paas.internal.RtcStreamJniApi")
public class ShadowStreamJni {

    private static Stream stream(long handle, String call) {
        Stream stream = StandinEngine.get(handle, Stream.class);
        if (stream != null) {
            stream.channel.engine.log("stream " + stream.name + ": " + call);
        }
        return stream;
    }

    @Implementation
    protected static int nativeMuteVideoStream(long handle, boolean mute) {
        Stream stream = stream(handle, "muteVideoStream " + mute);
        if (stream == null) {
            return ERR_NOT_INITIALIZED;
        }
        stream.muted = mute;
        return OK;
    }

    @Implementation
    protected static int nativeEnableDualStreamMode(long handle, boolean enabled) {
        Stream stream = stream(handle, "enableDualStreamMode " + enabled);
        if (stream == null) {
            return ERR_NOT_INITIALIZED;
        }
        StandinEngine.forget(stream.lowFeed);
        stream.lowFeed = 0;
        if (enabled) {
            stream.lowFeed = StandinEngine.register(new Feed(stream, true));
            stream.source.onLowStreamReady(new DefaultVideoFrameConsumer(stream.lowFeed));
        }
        return OK;
    }

    @Implementation
    protected static int nativeSetVideoEncoderConfiguration(long handle, VideoEncoderConfiguration config) {
        Stream stream = stream(handle, "setVideoEncoderConfiguration " + config);
        if (stream == null) {
            return ERR_NOT_INITIALIZED;
        }
        stream.config = config;
        return OK;
    }

    @Implementation
    protected static int nativePublish(long handle) {
        return publish(handle, true);
    }

    @Implementation
    protected static int nativeUnPublish(long handle) {
        return publish(handle, false);
    }

    private static int publish(long handle, boolean publish) {
        Stream stream = stream(handle, publish ? "publish" : "unPublish");
        if (stream == null) {
            return ERR_NOT_INITIALIZED;
        }
        if (stream.published == publish) {
            return OK;
        }
        if (publish) {
            stream.source.onStart();
        } else {
            stream.source.onStop();
        }
        stream.published = publish;
        stream.handler.onVideoPublishStateChanged(stream.stream, publish ? 3 : 1, 0, 0);
        return OK;
    }

    @Implementation
    protected static int nativeRelease(long handle) {
        Stream stream = stream(handle, "release");
        if (stream == null) {
            return ERR_NOT_INITIALIZED;
        }
        publish(handle, false);
        stream.source.onDispose();
        StandinEngine.forget(stream.lowFeed);
        StandinEngine.forget(handle);
        return OK;
    }
}
