package com.rz.stubs;

import com.rz.paas.audio.DefaultAudioFrameConsumer;
import com.rz.stubs.StandinEngine.Engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native engine: the PCM of a custom audio source becomes the engine's audio.
 */
@Implements(DefaultAudioFrameConsumer.class)
public class ShadowAudioFrameConsumer {

    @Implementation
    protected static void nativeConsumeAudioData(long handle, byte[] buffer, int length, int streamType,
                                                 int samplePerChannel, int channels, int samplesPerSec, long rawTimestamp) {
        Engine engine = StandinEngine.get(handle, Engine.class);
        if (engine != null) {
            StandinEngine.routeAudio(engine, buffer, length, samplesPerSec, channels);
        }
    }
}
