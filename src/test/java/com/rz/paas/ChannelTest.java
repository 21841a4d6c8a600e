/*
 * Robolectric tests that drive one engine with two channel objects in the same room, alice and
 * bob. The tests check return codes, the event lines each handler records, and the frames, packets
 * and lifecycle events seen by Host sources and sinks. setUp gives each test a fresh engine, and
 * joinBoth puts both users in the room so that each sees the other. Codes seen are 0 for success,
 * -2 for a rejected argument, -4 before join or after release, and -1 when a sink refuses.
 */
package com.rz.paas;

import com.rz.paas.stats.PrivateDataEvent;
import com.rz.paas.stream.IRtcStream;
import com.rz.paas.stream.IRtcStreamEventHandler;
import com.rz.paas.video.VideoEncoderConfiguration;
import com.rz.paas.video.bean.VideoCanvas;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Channel sessions, publishing, remote video, custom sources, sinks and extra streams, through
 * the SDK's public calls.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelTest {
    private RtcEngine engine;
    /**
     * Each handler collects events as text lines such as "joined alice", which the tests compare.
     */
    private final Host.ChannelEvents aliceEvents = new Host.ChannelEvents();
    private final Host.ChannelEvents bobEvents = new Host.ChannelEvents();
    private IRtcChannel alice;
    private IRtcChannel bob;

    @Before
    public void setUp() {
        // A handler with no overrides; engine-level events are not checked.
        engine = RtcEngine.create(new RtcEngineContext(Host.appWithAllPermissions(), "app", new IRtcEngineEventHandler() {
        }));
        // Both channels use the id "room", so each user sees the other join, leave and publish.
        alice = engine.createChannel(0, "room", aliceEvents);
        bob = engine.createChannel(0, "room", bobEvents);
    }

    private void joinBoth() {
        // Alice joins first, so her log lists her own join before "userJoined bob".
        assertEquals(0, alice.joinChannel("alice"));
        assertEquals(0, bob.joinChannel("bob"));
    }

    @Test
    public void sessionJoinsRoleStateLeaveAndRelease() {
        // The connection state is 1 before join, 3 after join, and 1 again after leave.
        assertEquals(1, alice.getConnectionState());
        joinBoth();
        assertEquals(Arrays.asList("joined alice", "userJoined bob"), aliceEvents.lines);
        assertEquals(Arrays.asList("joined bob", "userJoined alice"), bobEvents.lines);
        assertEquals(3, alice.getConnectionState());
        // Moving from role 0 to role 1 is logged as "role 0>1".
        assertEquals(0, alice.setClientRole(1));
        assertTrue(aliceEvents.lines.contains("role 0>1"));

        assertEquals(0, bob.leaveChannel());
        assertTrue(aliceEvents.lines.contains("userOffline bob"));
        assertTrue(bobEvents.lines.contains("left"));
        assertEquals(1, bob.getConnectionState());

        // After release, join returns -4 but getChannelId still answers.
        alice.release();
        assertEquals(-4, alice.joinChannel("alice"));
        assertEquals("room", alice.getChannelId());
    }

    @Test
    public void channelArgumentChecks() {
        // Empty or null user ids and null sinks or canvases give -2; publishing before join gives
        // -4.
        assertEquals(-2, alice.joinChannel(""));
        assertEquals(-2, alice.setRemoteVideoSink(null, "", new Host.Sink()));
        assertEquals(-2, alice.setRemoteVideoSink("bob", "", null));
        assertEquals(-2, alice.setupRemoteVideo("bob", "", null));
        assertEquals(-2, alice.muteRemoteVideoStream("", "", true));
        assertEquals(-2, alice.setRemoteRenderMode(null, "", 1, 0));
        assertEquals(-2, alice.setRemoteVideoStreamType("", "", 1));
        assertEquals(-4, alice.publish(0));
        VideoEncoderConfiguration conf = new VideoEncoderConfiguration(4, 2);
        IRtcStreamEventHandler handler = new IRtcStreamEventHandler();
        // Each row nulls or empties one argument of createVideoStream, and every row must throw
        // NullPointerException.
        for (Object[] args : new Object[][]{{null, new Host.Source(), handler, conf}, {"", new Host.Source(), handler, conf},
                {"s", null, handler, conf}, {"s", new Host.Source(), null, conf}, {"s", new Host.Source(), handler, null}}) {
            try {
                alice.createVideoStream((String) args[0], (Host.Source) args[1], 0, (IRtcStreamEventHandler) args[2], (VideoEncoderConfiguration) args[3]);
                fail("createVideoStream accepted " + Arrays.toString(args));
            } catch (NullPointerException expected) {
            }
        }
        // A source whose accept is false makes createVideoStream return null instead of throwing.
        Host.Source refusing = new Host.Source();
        refusing.accept = false;
        assertNull(alice.createVideoStream("s", refusing, 0, handler, conf));
    }

    @Test
    public void publishedVideoReachesTheRemotePlayerAndObeysRemoteMutes() {
        Host.Source source = new Host.Source();
        assertEquals(0, engine.setLocalVideoSource(source, 0));
        joinBoth();
        Host.Sink sink = new Host.Sink();
        assertEquals(0, bob.setupRemoteVideo("alice", null, new VideoCanvas(Host.renderView(8, 8), 2, 0)));
        assertEquals(0, bob.setRemoteVideoSink("alice", null, sink));
        assertEquals(0, alice.publish(0));
        assertTrue(aliceEvents.lines.contains("videoPublish 3"));

        // The last argument is a rising timestamp, so each call is a new frame.
        source.consumer.consumeVideoData(Host.i420(4, 2, 1), 0, 4, 2, 1);
        assertTrue(bobEvents.lines.contains("firstRemote alice/ 4x2"));
        assertEquals(1, sink.frames.size());

        // Of the frames stamped 2 to 5, only 5 arrives: the remote mute, the mute-all and the
        // local mute each block one frame, which leaves 2 frames in the sink.
        bob.muteRemoteVideoStream("alice", null, true);
        source.consumer.consumeVideoData(Host.i420(4, 2, 1), 0, 4, 2, 2);
        bob.muteRemoteVideoStream("alice", null, false);
        bob.muteAllRemoteVideoStreams(true);
        source.consumer.consumeVideoData(Host.i420(4, 2, 1), 0, 4, 2, 3);
        bob.muteAllRemoteVideoStreams(false);
        engine.muteLocalVideoStream(true);
        source.consumer.consumeVideoData(Host.i420(4, 2, 1), 0, 4, 2, 4);
        engine.muteLocalVideoStream(false);
        source.consumer.consumeVideoData(Host.i420(4, 2, 1), 0, 4, 2, 5);
        assertEquals(2, sink.frames.size());

        // The default mute applies to a stream that appears later: alice's stream "extra".
        bob.setDefaultMuteAllRemoteVideoStreams(true);
        Host.Sink extraSink = new Host.Sink();
        bob.setRemoteVideoSink("alice", "extra", extraSink);
        Host.Source extra = new Host.Source();
        IRtcStream stream = alice.createVideoStream("extra", extra, 0, new IRtcStreamEventHandler(), new VideoEncoderConfiguration(4, 2));
        stream.publish();
        // The default mute set earlier drops this first frame of the new stream, so its sink stays
        // empty.
        extra.consumer.consumeVideoData(Host.i420(4, 2, 1), 0, 4, 2, 6);
        assertEquals(0, extraSink.frames.size());
        // Unpublishing reports state 1, where publishing reported 3.
        assertEquals(0, alice.unPublish(0));
        assertTrue(aliceEvents.lines.contains("videoPublish 1"));
    }

    @Test
    public void lowStreamGoesToSubscribersThatAskForIt() {
        Host.Source source = new Host.Source();
        engine.setLocalVideoSource(source, 0);
        joinBoth();
        alice.publish(0);
        Host.Sink sink = new Host.Sink();
        bob.setRemoteVideoSink("alice", "", sink);
        // Type 1 asks for the low stream; with dual mode still off, the normal stream is
        // delivered.
        bob.setRemoteVideoStreamType("alice", "", 1);
        source.consumer.consumeVideoData(Host.i420(4, 2, 9), 0, 4, 2, 1);
        assertEquals("without a low stream the normal one is delivered", 1, sink.frames.size());

        assertEquals(0, engine.enableDualStreamMode(true));
        source.consumer.consumeVideoData(Host.i420(4, 2, 9), 0, 4, 2, 2);
        // With dual mode on, bob gets only the low frame for timestamp 2, so the count is 2 and
        // the newest frame starts with 7.
        source.lowConsumer.consumeVideoData(Host.i420(2, 2, 7), 0, 2, 2, 2);
        assertEquals(2, sink.frames.size());
        assertEquals(7, sink.frames.get(1)[0]);

        // After switching back to type 0, low frames are no longer delivered.
        bob.setRemoteVideoStreamType("alice", "", 0);
        source.lowConsumer.consumeVideoData(Host.i420(2, 2, 7), 0, 2, 2, 3);
        assertEquals(2, sink.frames.size());
    }

    @Test
    public void customSourceFeedsLocalSinkRemoteSinkPacketsAndPrivateData() {
        Host.Source source = new Host.Source();
        assertEquals(0, engine.setLocalVideoSource(source, 0));
        // startPreview starts the source, so a local sink set afterwards is initialised and
        // started at once.
        assertEquals(0, engine.startPreview());
        assertTrue(source.events.contains("start"));
        Host.Sink local = new Host.Sink();
        assertEquals(0, engine.setLocalVideoSink(local));
        assertEquals(Arrays.asList("init", "start"), local.events);
        joinBoth();
        alice.publish(0);
        Host.Sink remote = new Host.Sink();
        bob.setRemoteVideoSink("alice", "", remote);
        List<PrivateDataEvent> events = new ArrayList<>();
        bob.setPrivateDataListener(events::add);

        byte[] frame = Host.i420(4, 2, 5);
        source.consumer.consumeVideoData(frame, 0, 4, 2, 100);
        source.consumer.consumeVideoData(frame, 0, 4, 2, 200);
        byte[] packet = {1, 2, 3};
        // The packet reaches bob's sink byte for byte.
        source.consumer.consumeVideoPacket(packet, 1, 0, false, 300);

        assertEquals(2, local.frames.size());
        assertArrayEquals(frame, remote.frames.get(0));
        assertArrayEquals(packet, remote.packets.get(0));
        // The raw frames give two private data events; the second carries index 1, timestamp 200
        // and alice's id.
        assertEquals(2, events.size());
        assertEquals(1, events.get(1).frameIndex);
        assertEquals(200, events.get(1).timestamp);
        assertEquals("alice", events.get(1).userId);

        Host.Sink refusing = new Host.Sink();
        refusing.accept = false;
        // A refusing sink returns -1, gets no frames, and the sinks it replaces are stopped and
        // disposed.
        assertEquals(-1, engine.setLocalVideoSink(refusing));
        assertEquals(-1, bob.setRemoteVideoSink("alice", "", refusing));
        source.consumer.consumeVideoData(frame, 0, 4, 2, 400);
        assertTrue(refusing.frames.isEmpty());
        assertEquals(Arrays.asList("init", "start", "stop", "dispose"), local.events);
        assertEquals(Arrays.asList("init", "start", "stop", "dispose"), remote.events);

        // A null source stops and disposes the previous source.
        assertEquals(0, engine.setLocalVideoSource(null, 0));
        assertEquals(Arrays.asList("init", "start", "stop", "dispose"), source.events);
        Host.Sink remoteAtRelease = new Host.Sink();
        Host.Sink localAtDestroy = new Host.Sink();
        assertEquals(0, bob.setRemoteVideoSink("alice", "", remoteAtRelease));
        assertEquals(0, engine.setLocalVideoSink(localAtDestroy));
        // Releasing the channel tears down its remote sinks; releasing the engine tears down the
        // local sink.
        bob.release();
        assertEquals(Arrays.asList("init", "start", "stop", "dispose"), remoteAtRelease.events);
        RtcEngine.release(true);
        assertEquals(Arrays.asList("init", "start", "stop", "dispose"), localAtDestroy.events);
    }

    @Test
    public void extraStreamPublishesMutesDualStreamAndReleases() {
        joinBoth();
        List<Integer> states = new ArrayList<>();
        Host.Source source = new Host.Source();
        // Collects each publish state so the order 3, then 1, can be checked.
        IRtcStream stream = alice.createVideoStream("screen", source, 0, new IRtcStreamEventHandler() {
            @Override
            public void onVideoPublishStateChanged(IRtcStream rtcStream, int state, int error, int elapsed) {
                states.add(state);
            }
        }, new VideoEncoderConfiguration(4, 2));
        Host.Sink sink = new Host.Sink();
        bob.setRemoteVideoSink("alice", "screen", sink);

        assertEquals(0, stream.publish());
        source.consumer.consumeVideoData(Host.i420(4, 2, 1), 0, 4, 2, 1);
        assertEquals(0, stream.muteVideoStream(true));
        // The muted frame is dropped, and the low frame after dual mode and type 1 arrives, so the
        // sink ends with frames 1 and 3.
        source.consumer.consumeVideoData(Host.i420(4, 2, 1), 0, 4, 2, 2);
        stream.muteVideoStream(false);
        // A null configuration gives -2.
        assertEquals(-2, stream.setVideoEncoderConfiguration(null));
        assertEquals(0, stream.enableDualStreamMode(true));
        bob.setRemoteVideoStreamType("alice", "screen", 1);
        source.lowConsumer.consumeVideoData(Host.i420(2, 2, 3), 0, 2, 2, 3);
        assertEquals(2, sink.frames.size());

        assertEquals(0, stream.unPublish());
        assertEquals(Arrays.asList(3, 1), states);
        // Release stops and disposes the source, and the stream then answers -4.
        assertEquals(0, stream.release());
        assertEquals(Arrays.asList("init", "start", "stop", "dispose"), source.events);
        assertEquals(-4, stream.publish());
    }
}
