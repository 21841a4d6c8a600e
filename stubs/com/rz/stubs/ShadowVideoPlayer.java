package com.rz.stubs;

import com.rz.paas.video.VideoPlayer;
import com.rz.stubs.StandinEngine.PlayerSink;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native engine: reports a VideoPlayer's first frame as the engine's local or
 * a channel's remote first frame.
 */
@Implements(VideoPlayer.class)
public class ShadowVideoPlayer {

    @Implementation
    protected void nativeOnFirstFrame(long handle, int width, int height) {
        PlayerSink sink = StandinEngine.get(handle, PlayerSink.class);
        if (sink == null) {
            return;
        }
        if (sink.channel == null) {
            sink.engine.handler.onFirstLocalVideoFrame(width, height, 0);
        } else {
            sink.channel.handler.onFirstRemoteVideoFrame(sink.channel.channel, sink.uid, sink.name, width, height, 0);
        }
    }
}
