/*
 * Drives the engine's audio paths under Robolectric: microphone capture through ShadowAudioRecord,
 * playback counted through ShadowAudioTrack, a custom audio source heard across two channels of
 * one engine, and DBAudioPlayer's queue on its own. The engine handler logs errors and local audio
 * state changes into events and keeps the first entry of each volume report in volumes. Tests
 * compare events as one string, so both the order and the number of callbacks matter. Microphone
 * tests install their read source before creating the engine, and the timing checks rely on sleeps
 * and Host.await.
 */
package com.rz.paas.audio;

import android.Manifest;
import android.content.Context;
import android.media.AudioRecord;

import com.rz.paas.Host;
import com.rz.paas.IRtcChannel;
import com.rz.paas.IRtcEngineEventHandler;
import com.rz.paas.RtcEngine;
import com.rz.paas.RtcEngineContext;
import com.rz.paas.stats.AudioVolumeInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Local audio from the microphone, remote playback through DBAudioPlayer, a custom audio source,
 * and the player's queue rules.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioTest {
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final List<AudioVolumeInfo> volumes = new CopyOnWriteArrayList<>();

    private RtcEngine engine(Context context) {
        return RtcEngine.create(new RtcEngineContext(context, "app", new IRtcEngineEventHandler() {
            @Override
            public void onError(int err, String msg) {
                events.add("error " + err);
            }

            @Override
            public void onLocalAudioStateChanged(int oldState, int newState) {
                events.add("audio " + newState);
            }

            @Override
            public void onAudioVolumeIndication(AudioVolumeInfo[] infos, int totalVolume) {
                // Only infos[0] is kept; the test expects it to be the local user, id "0".
                volumes.add(infos[0]);
            }
        }));
    }

    /**
     * Counts microphone reads so the test can see whether capture has stopped.
     */
    private final AtomicInteger reads = new AtomicInteger();

    /** A loud 16 kHz microphone that delivers at a real microphone's pace. */
    private void loudMicrophone() {
        // Every AudioRecord read after this point gets its data from this source.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean isBlocking) {
                reads.incrementAndGet();
                // Writes only the high byte of each little-endian 16-bit sample; with an even
                // offset, (i & 2) alternates per sample, so samples swing between large positive
                // (0x40..) and large negative (0xC0..) values.
                for (int i = offset; i + 1 < offset + size; i += 2) {
                    data[i + 1] = (byte) ((i & 2) == 0 ? 0x40 : 0xC0);
                }
                try {
                    // 16000 two-byte samples a second are 32 bytes per millisecond, so a 640-byte
                    // read takes 20 ms, like a device would.
                    Thread.sleep(size / 32);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
    }

    @Test
    public void microphoneAudioGivesVolumeIndication() throws Exception {
        loudMicrophone();
        RtcEngine engine = engine(Host.appWithAllPermissions());
        assertEquals(0, engine.setAudioProfile(1, 2));
        // Volume reports are switched on before capture starts, so the first captured audio is
        // measured.
        assertEquals(0, engine.enableAudioVolumeIndication(100, 3, true));
        assertEquals(0, engine.enableLocalAudio(true));
        // A second enable while already on still answers 0 and raises no second state event, as
        // the final events check shows.
        assertEquals(0, engine.enableLocalAudio(true));
        Host.await(() -> !volumes.isEmpty());
        // The loud signal must measure above 100 and be flagged as voice.
        assertTrue(volumes.get(0).volume > 100);
        assertEquals(1, volumes.get(0).vad);
        assertEquals("0", volumes.get(0).userId);
        assertEquals(0, engine.enableLocalAudio(false));
        // The first sleep lets a read already in flight finish; the count must then stay frozen
        // for 200 ms, about ten reads at 20 ms each.
        Thread.sleep(100);
        int readsAfterStop = reads.get();
        Thread.sleep(200);
        assertEquals("a microphone still records", readsAfterStop, reads.get());
        assertEquals("[audio 1, audio 0]", events.toString());
    }

    @Test
    public void disablingTheMicrophoneWaitsForTheReadInProgress() throws Exception {
        CountDownLatch reading = new CountDownLatch(1);
        CountDownLatch readEnds = new CountDownLatch(1);
        CountDownLatch readDone = new CountDownLatch(1);
        AtomicBoolean releasedWhileReading = new AtomicBoolean();
        // The provider hands each source its AudioRecord, so the read can look at the recorder's
        // state when it ends.
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean isBlocking) {
                reading.countDown();
                // The read parks here until the test opens readEnds, keeping it in progress while
                // the disable runs.
                Host.hold(readEnds);
                // compareAndSet from false means that once any read has seen the recorder
                // uninitialized, the flag stays true.
                releasedWhileReading.compareAndSet(false, record.getState() == AudioRecord.STATE_UNINITIALIZED);
                readDone.countDown();
                return size;
            }
        });
        RtcEngine engine = engine(Host.appWithAllPermissions());
        assertEquals(0, engine.enableLocalAudio(true));
        reading.await();
        // Disabling runs on its own thread because it is expected to block until the held read
        // returns.
        Thread disabling = new Thread(() -> engine.enableLocalAudio(false));
        disabling.start();
        // The 200 ms give the disable time to reach the recorder while the read is still held.
        Thread.sleep(200);
        readEnds.countDown();
        // The join returns only once the disable has finished, after which the read's own view of
        // the recorder is checked.
        disabling.join();
        readDone.await();
        assertFalse("the recorder was released under a read", releasedWhileReading.get());
    }

    @Test
    public void microphoneNeedsItsPermissions() {
        // Only RECORD_AUDIO is granted; enabling the microphone fails, and the same code is also
        // reported through onError.
        RtcEngine engine = engine(Host.app(Manifest.permission.RECORD_AUDIO));
        assertEquals(-1012, engine.enableLocalAudio(true));
        assertEquals("[error -1012]", events.toString());
    }

    @Test
    public void customSourceAudioIsPlayedByTheSubscriberAndObeysMutes() throws Exception {
        AtomicInteger played = new AtomicInteger();
        // Sums the bytes written to any AudioTrack, which is how the test measures what the
        // subscriber played.
        ShadowAudioTrack.addAudioDataListener((track, audioData, format) -> played.addAndGet(audioData.length));
        RtcEngine engine = engine(Host.appWithAllPermissions());
        AudioSourceConfig config = new AudioSourceConfig(0, true);
        Host.Source source = new Host.Source();
        assertEquals(0, engine.setLocalAudioSource(source, config));
        // Setting a source initializes and starts it at once.
        assertEquals("[init, start]", source.events.toString());
        // Two channels on one engine: alice publishes and bob receives.
        IRtcChannel alice = engine.createChannel(0, "room", new Host.ChannelEvents());
        IRtcChannel bob = engine.createChannel(0, "room", new Host.ChannelEvents());
        alice.joinChannel("alice");
        bob.joinChannel("bob");
        alice.publish(0);
        // Each call pushes one 640-byte buffer, so each played frame adds 640 to played.
        Runnable speak = () -> source.audioConsumer.consumeAudioData(new byte[][] {new byte[640]}, new int[] {640}, 0, 320, 1, 16000, 0);

        // Of the five sends, only the second (after alice alone is unmuted) and the fifth (after
        // both mutes are lifted) may play: default mute, mute-all and local mute each drop one,
        // giving 1280.
        bob.setDefaultMuteAllRemoteAudioStreams(true);
        speak.run();
        assertEquals(0, bob.muteRemoteAudioStream("alice", false));
        speak.run();
        Host.await(() -> played.get() == 640);
        bob.muteAllRemoteAudioStream(true);
        speak.run();
        bob.muteAllRemoteAudioStream(false);
        engine.muteLocalAudioStream(true);
        speak.run();
        engine.muteLocalAudioStream(false);
        speak.run();
        Host.await(() -> played.get() == 1280);
        // The wait proves that the expected frames arrived; the extra 100 ms and the recheck prove
        // that no muted frame arrived late.
        Thread.sleep(100);
        assertEquals("muted audio was played", 1280, played.get());

        Host.Source refusing = new Host.Source();
        refusing.accept = false;
        // A source that refuses initialization is rejected with -1; the previous source has
        // already been stopped and disposed, and the refused one gets neither start nor dispose.
        assertEquals(-1, engine.setLocalAudioSource(refusing, config));
        assertEquals("[init, start, stop, dispose]", source.events.toString());
        assertEquals("[init]", refusing.events.toString());
        // Null clears the current source and succeeds.
        assertEquals(0, engine.setLocalAudioSource(null, config));
        Host.Source atDestroy = new Host.Source();
        assertEquals(0, engine.setLocalAudioSource(atDestroy, config));
        // Releasing the engine stops and disposes the source that is still set.
        RtcEngine.release(true);
        assertEquals("[init, start, stop, dispose]", atDestroy.events.toString());
    }

    @Test
    public void playerQueueIsBounded() {
        DBAudioPlayer player = new DBAudioPlayer();
        for (int i = 1; i <= 20; i++) {
            // addAudioData answers the queue length after adding, so the first 20 adds return 1 to
            // 20.
            assertEquals(i, player.addAudioData(new byte[2]));
        }
        // With 20 queued, the queue is emptied before the 21st packet goes in.
        assertEquals("a full queue is emptied first", 1, player.addAudioData(new byte[2]));
        player.addAudioData(new byte[2]);
        player.addAudioData(new byte[2]);
        // With three queued, clearAudioqueue leaves all three and the next add returns 4; with
        // four queued it empties the queue and the next add returns 1.
        player.clearAudioqueue();
        assertEquals("three packets are kept", 4, player.addAudioData(new byte[2]));
        player.clearAudioqueue();
        assertEquals(1, player.addAudioData(new byte[2]));
    }
}
