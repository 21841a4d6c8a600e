/*
 * Shared helpers for the Robolectric tests. They grant permissions on the one test application,
 * register cameras with ShadowCamera, size a render view's GL surface by hand, build I420 frames,
 * and block or poll across threads. Source and Sink implement the engine's custom media
 * interfaces, write each lifecycle callback into an events list, and let a test make
 * initialization or start fail through their accept flags. ChannelEvents turns channel callbacks
 * into short text lines that tests compare as a whole. The lists are copy-on-write so the test
 * thread can iterate them while callbacks on other threads append.
 */
package com.rz.paas;

import android.Manifest;
import android.app.Application;
import android.hardware.Camera;

import com.rz.paas.audio.IAudioFrameConsumer;
import com.rz.paas.audio.IAudioSource;
import com.rz.paas.stats.RtcStats;
import com.rz.paas.video.GLFrameSurfaceView;
import com.rz.paas.video.IVideoFrameConsumer;
import com.rz.paas.video.IVideoSink;
import com.rz.paas.video.IVideoSource;
import com.rz.paas.video.bean.VideoSinkConfig;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part in the tests: permissions, cameras, the GL thread of a render view, and a
 * custom source and sink as an app would write them.
 */
public final class Host {

    /**
     * Returns the single Robolectric application, not a new one; with no arguments nothing is
     * granted, which tests use to provoke permission errors.
     */
    public static Application app(String... permissions) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(permissions);
        return app;
    }

    /**
     * Grants the four permissions the tests treat as a fully permitted host.
     */
    public static Application appWithAllPermissions() {
        return app(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.INTERNET);
    }

    /**
     * Registers the camera under id with ShadowCamera so the camera API reports it; facing takes
     * Camera.CameraInfo constants and orientation is in degrees.
     */
    public static void addCamera(int id, int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
    }

    /** A render view whose GL surface has been made and sized, as the GL thread would. */
    public static GLFrameSurfaceView renderView(int width, int height) {
        // The cast holds only while createRenderView returns a GLFrameSurfaceView.
        GLFrameSurfaceView view = (GLFrameSurfaceView) RtcEngine.createRenderView(RuntimeEnvironment.getApplication());
        // No GL thread runs here, so the renderer's surface callbacks are called directly with
        // null GL objects; this works only if the renderer does not touch those arguments.
        view.getRender().onSurfaceCreated(null, null);
        view.getRender().onSurfaceChanged(null, width, height);
        return view;
    }

    /** A packed I420 frame of width x height whose bytes are all value. */
    public static byte[] i420(int width, int height, int value) {
        // The Y plane takes width*height bytes and U and V a quarter each, so a 4x2 frame needs 8
        // + 2 + 2 = 12 bytes.
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, (byte) value);
        return frame;
    }

    /** Holds a pipeline or device thread until the latch opens. */
    public static void hold(CountDownLatch latch) {
        try {
            latch.await();
        } catch (InterruptedException e) {
            // On interrupt the flag is restored and the method returns, so the held thread can go
            // on before the latch opens.
            Thread.currentThread().interrupt();
        }
    }

    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls at most 500 times with 10 ms sleeps, about 5 seconds, and stops as soon as the
        // condition holds.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        // Checks once more so that a condition met during the last sleep still passes.
        assertTrue("condition not met in 5 s", condition.getAsBoolean());
    }

    /** A custom video or audio source; accept is what onInitialize answers. */
    public static class Source implements IVideoSource, IAudioSource {
        /**
         * Kept so that a test can push frames through the consumer the engine handed over.
         */
        public IVideoFrameConsumer consumer;
        /**
         * Set only when the engine offers a low stream, which this source always accepts.
         */
        public IVideoFrameConsumer lowConsumer;
        public IAudioFrameConsumer audioConsumer;
        /**
         * The one flag answers both video and audio initialization.
         */
        public boolean accept = true;
        /**
         * Both onInitialize overloads log "init", so the list does not show which kind of media
         * was initialized.
         */
        public final List<String> events = new CopyOnWriteArrayList<>();

        @Override
        public boolean onInitialize(IVideoFrameConsumer consumer) {
            this.consumer = consumer;
            events.add("init");
            return accept;
        }

        @Override
        public boolean onInitialize(IAudioFrameConsumer consumer) {
            audioConsumer = consumer;
            events.add("init");
            return accept;
        }

        @Override
        public boolean onLowStreamReady(IVideoFrameConsumer consumer) {
            lowConsumer = consumer;
            return true;
        }

        @Override
        public void onDispose() {
            events.add("dispose");
        }

        @Override
        public int onStart() {
            events.add("start");
            return 0;
        }

        @Override
        public void onStop() {
            events.add("stop");
        }
    }

    public static class Sink implements IVideoSink {
        /**
         * Arrays are stored as they are passed in, without copying.
         */
        public final List<byte[]> frames = new CopyOnWriteArrayList<>();
        public final List<byte[]> packets = new CopyOnWriteArrayList<>();
        /**
         * Here accept decides onStart and onInitialize always succeeds, the reverse of Source.
         */
        public boolean accept = true;
        public final List<String> events = new CopyOnWriteArrayList<>();

        @Override
        public boolean onInitialize() {
            events.add("init");
            return true;
        }

        @Override
        public boolean onStart() {
            events.add("start");
            return accept;
        }

        @Override
        public void onStop() {
            events.add("stop");
        }

        @Override
        public void onDispose() {
            events.add("dispose");
        }

        @Override
        public VideoSinkConfig getSinkConfig() {
            // A new default config on each call.
            return new VideoSinkConfig();
        }

        @Override
        public void consumeVideoData(byte[] data, int format, int width, int height, long timeStamp) {
            frames.add(data);
        }

        @Override
        public void consumeVideoPacket(byte[] data, int format, int frameType, boolean isMinor, long timeStamp) {
            packets.add(data);
        }
    }

    /** Channel callbacks, each written down as a short line. */
    public static class ChannelEvents extends IRtcChannelEventHandler {
        /**
         * A role change from 1 to 2 is written as "role 1>2"; the tests compare the whole list, so
         * order matters.
         */
        public final List<String> lines = new CopyOnWriteArrayList<>();

        @Override
        public void onJoinChannelSuccess(IRtcChannel channel, String curUid, int errCode) {
            lines.add("joined " + curUid);
        }

        @Override
        public void onLeaveChannel(IRtcChannel channel, RtcStats rtcStats) {
            lines.add("left");
        }

        @Override
        public void onClientRoleChanged(IRtcChannel channel, int oldRole, int newRole, int errCode) {
            lines.add("role " + oldRole + ">" + newRole);
        }

        @Override
        public void onUserJoined(IRtcChannel channel, String uid, int elapsed) {
            lines.add("userJoined " + uid);
        }

        @Override
        public void onUserOffline(IRtcChannel channel, String uid, int reason) {
            lines.add("userOffline " + uid);
        }

        @Override
        public void onVideoPublishStateChanged(IRtcChannel channel, int state, int errCode) {
            lines.add("videoPublish " + state);
        }

        @Override
        public void onFirstRemoteVideoFrame(IRtcChannel channel, String uid, String streamName, int width, int height, int elapsed) {
            lines.add("firstRemote " + uid + "/" + streamName + " " + width + "x" + height);
        }
    }
}
