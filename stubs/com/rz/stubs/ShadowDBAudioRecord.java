package com.rz.stubs;

import com.rz.paas.audio.DBAudioRecord;
import com.rz.stubs.StandinEngine.Engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native engine: the microphone's PCM (16 kHz mono) becomes the engine's audio,
 * unless a custom audio source replaces it.
 */
@Implements(DBAudioRecord.class)
public class ShadowDBAudioRecord {

    @Implementation
    protected void sendRecordData(long handle, byte[] buffer, int len, long ts) {
        Engine engine = StandinEngine.get(handle, Engine.class);
        if (engine != null && engine.customAudio == null) {
            StandinEngine.routeAudio(engine, buffer, len, 16000, 1);
        }
    }
}
