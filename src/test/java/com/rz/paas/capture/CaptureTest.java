/*
 * Tests local video capture under Robolectric at two levels. Through the engine, a preview frame
 * from ShadowCamera is rotated into the render view's frame queue. Directly, the tests exercise
 * CameraFactory, VideoSource, the Camera2 capturer, YuvHelper and the I420 buffer classes. The two
 * shadows in @Config extend the checks: CountingJniCommon counts native buffer frees and
 * TrackingCamera keeps each Camera opened, both in static fields that tests reset before use. The
 * engine handler logs errors, local video state changes and the first local frame's size into
 * events, compared in order.
 */
package com.rz.paas.capture;

import android.Manifest;
import android.content.Context;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

import com.rz.paas.Host;
import com.rz.paas.IRtcEngineEventHandler;
import com.rz.paas.RtcEngine;
import com.rz.paas.RtcEngineContext;
import com.rz.paas.gl.GLFrameRenderer;
import com.rz.paas.utils.Constant;
import com.rz.paas.video.GLFrameSurfaceView;
import com.rz.paas.video.VideoEncoderConfiguration;
import com.rz.paas.video.bean.VideoCanvas;
import com.rz.stubs.ShadowJniCommon;
import com.rz.stubs.StandinEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The local camera job and the capture rules under it: capturer choice, rotation, the I420
 * conversions and the buffers' lifetime.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {CaptureTest.CountingJniCommon.class, CaptureTest.TrackingCamera.class})
public class CaptureTest {
    private final List<String> events = new CopyOnWriteArrayList<>();

    private final IRtcEngineEventHandler handler = new IRtcEngineEventHandler() {
        @Override
        public void onError(int err, String msg) {
            events.add("error " + err);
        }

        @Override
        public void onLocalVideoStateChanged(int oldState, int newState) {
            events.add("state " + newState);
        }

        @Override
        public void onFirstLocalVideoFrame(int width, int height, int elapsed) {
            events.add("first " + width + "x" + height);
        }
    };

    // Empty callbacks for capturers built straight from CameraFactory, where camera events are not
    // checked.
    private static final CameraVideoCapturer.CameraEventsHandler NO_EVENTS = new CameraVideoCapturer.CameraEventsHandler() {
        @Override
        public void onCameraError(String errorDescription) {
        }

        @Override
        public void onCameraDisconnected() {
        }

        @Override
        public void onCameraFreezed(String errorDescription) {
        }

        @Override
        public void onCameraOpening(String cameraName) {
        }

        @Override
        public void onFirstFrameAvailable() {
        }

        @Override
        public void onCameraClosed() {
        }
    };

    @Test
    public void localPreviewTurnsCameraFramesUpright() {
        // The list is static and outlives earlier tests, so it is cleared first.
        TrackingCamera.opened.clear();
        Context app = Host.appWithAllPermissions();
        // Front camera mounted at 270 degrees and back camera at 90; the engine opens the front
        // one first.
        Host.addCamera(0, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        Host.addCamera(1, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        RtcEngine engine = RtcEngine.create(new RtcEngineContext(app, "app", handler));
        // A portrait 720x1280 surface, sized as the GL thread would.
        GLFrameSurfaceView view = Host.renderView(720, 1280);
        assertEquals(0, engine.setupLocalVideo(new VideoCanvas(view, Constant.RENDER_MODE_FIT, 0)));
        assertEquals(0, engine.setVideoEncoderConfiguration(VideoEncoderConfiguration.VD_640x480));
        assertEquals(0, engine.startPreview());

        Camera camera = StandinEngine.openedCamera();
        // The preview width follows the 640x480 encoder configuration.
        assertEquals(640, camera.getParameters().getPreviewSize().width);
        int width = 640;
        int height = 480;
        byte[] nv21 = new byte[width * height * 3 / 2];
        // Fills only the Y plane with a position-dependent ramp; the chroma bytes stay zero.
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                nv21[y * width + x] = (byte) ((x + 3 * y) % 251);
            }
        }
        // Delivers one NV21 frame, as the camera's preview callback would, on the test thread.
        shadowOf(camera).invokePreviewCallback(nv21);

        // The 640x480 landscape frame, turned a quarter turn, is reported 480 wide and 640 high.
        assertTrue(events.toString(), events.contains("first 480x640"));
        GLFrameRenderer renderer = view.getRender();
        // Reads the renderer's private frame queue by reflection; its first entry is the frame
        // just delivered.
        Collection<?> queue = ReflectionHelpers.getField(renderer, "byteBuffersQueue");
        ByteBuffer planeY = ReflectionHelpers.getField(queue.iterator().next(), "yBuffer");
        // Turned by 270 degrees: the source pixel (x, y) lands at (y, width - 1 - x).
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Rotated rows are height = 480 bytes long, so source pixel (0, 0) lands at index
                // 639 * 480 and source pixel (639, 0) at index 0.
                assertEquals((byte) ((x + 3 * y) % 251), planeY.get((width - 1 - x) * height + y));
            }
        }

        assertEquals(0, engine.setLocalRenderMode(Constant.RENDER_MODE_HIDDEN, Constant.VIDEO_MIRROR_MODE_ENABLED));
        // Switching releases the front camera and opens camera 1, the back one.
        assertEquals(0, engine.switchCamera());
        assertTrue(shadowOf(camera).isReleased());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertEquals(0, engine.stopPreview());
        // Every camera opened in the test, the first and the switched-to one, must be released
        // after stopPreview.
        for (Camera opened : TrackingCamera.opened) {
            assertTrue(shadowOf(opened).isReleased());
        }
        // The render-mode change and the camera switch raise no events of their own.
        assertEquals("[state 1, first 480x640, state 0]", events.toString());
    }

    @Test
    public void startPreviewReportsMissingPermissionAndMissingCamera() {
        TrackingCamera.opened.clear();
        // Host.app() with no arguments grants no permission.
        RtcEngine engine = RtcEngine.create(new RtcEngineContext(Host.app(), "app", handler));
        // No camera is registered yet, so starting fails with the capture error.
        assertEquals(Constant.ERR_VDM_CAPTURE_FAILED, engine.startPreview());
        Host.addCamera(0, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        assertEquals(0, engine.setVideoEncoderConfiguration(VideoEncoderConfiguration.VD_640x480));
        // With a camera but no permission, start fails without ever opening it, as the empty
        // opened list shows.
        assertEquals(Constant.ERR_VDM_CAMERA_NO_PERMISSION, engine.startPreview());
        assertTrue(TrackingCamera.opened.isEmpty());
        // Both failures are also reported through onError, in the same order.
        assertEquals("[error -1504, error -1502]", events.toString());
    }

    @Test
    public void factoryPrefersTheAskedFacingThenFallsBack() {
        Context app = Host.app();
        // With no cameras registered the factory answers null.
        assertNull(CameraFactory.createVideoCapture(app, NO_EVENTS));
        Host.addCamera(0, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        // With only the front camera present, the call with false still returns camera "0".
        assertEquals("0", ((CameraCapturer) CameraFactory.createVideoCapture(app, false, NO_EVENTS)).cameraName);
        Host.addCamera(1, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        // Once a back camera exists, the camera1 factory with both flags false picks it.
        assertEquals("1", ((CameraCapturer) CameraFactory.createCamera1Capturer(false, false, NO_EVENTS)).cameraName);
        // The two-argument form picks the front camera, "0", when both exist.
        assertEquals("0", ((CameraCapturer) CameraFactory.createVideoCapture(app, NO_EVENTS)).cameraName);
    }

    @Test
    public void eachVideoSourceReleasesItsOwnEglBase() {
        Host.addCamera(0, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        VideoSource[] sources = new VideoSource[2];
        for (int i = 0; i < sources.length; i++) {
            // Each source is built by reflection from a context and true.
            sources[i] = ReflectionHelpers.callConstructor(VideoSource.class,
                    ClassParameter.from(Context.class, Host.app()), ClassParameter.from(boolean.class, true));
        }
        // The root EGL base belongs to the most recently built source.
        EglBase latest = VideoSource.getRootEglBase();
        ReflectionHelpers.callInstanceMethod(sources[0], "destroy");
        // Destroying the first source leaves the shared root in place; only destroying the last
        // one clears it.
        assertSame(latest, VideoSource.getRootEglBase());
        ReflectionHelpers.callInstanceMethod(sources[1], "destroy");
        assertNull(VideoSource.getRootEglBase());
    }

    @Test
    public void camera2CapturerStarts() throws Exception {
        Context app = Host.app(Manifest.permission.CAMERA);
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_FRONT);
        // Registers a front-facing camera2 device under id "7", the only one the factory can find.
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera("7", characteristics);
        VideoCapturer capturer = CameraFactory.createCamera2Capturer(app, NO_EVENTS);
        assertNotNull(capturer);

        List<Boolean> started = new CopyOnWriteArrayList<>();
        SurfaceTextureHelper helper = SurfaceTextureHelper.create("camera2", null);
        capturer.initialize(helper, app, new CapturerObserver() {
            @Override
            public void onCapturerStarted(boolean success) {
                started.add(success);
            }

            @Override
            public void onCapturerStopped() {
            }

            @Override
            public void onFrameCaptured(VideoFrame frame) {
            }
        });
        capturer.startCapture(640, 480, 15);
        // onCapturerStarted may arrive on another thread, so the test polls.
        Host.await(() -> !started.isEmpty());
        assertEquals(true, started.get(0));
        // The capturer is disposed before the helper it was given.
        capturer.dispose();
        helper.dispose();
    }

    /** A 4x2 I420 image turned by each rotation; U and V are 2x1. */
    @Test
    public void i420RotateTurnsClockwise() {
        // At 90 degrees the 4x2 plane becomes 2 wide and 4 high, and the bottom-left 5 moves to
        // the top-left, so the rows read 5 1, 6 2, 7 3, 8 4.
        byte[] y = {1, 2, 3, 4, 5, 6, 7, 8};
        int[][] expected = {{1, 2, 3, 4, 5, 6, 7, 8}, {5, 1, 6, 2, 7, 3, 8, 4},
                {8, 7, 6, 5, 4, 3, 2, 1}, {4, 8, 3, 7, 2, 6, 1, 5}};
        for (int rotation = 0; rotation < 360; rotation += 90) {
            // For 90 and 270 the destination strides shrink to the rotated widths, 2 for Y and 1
            // for chroma.
            int dstWidth = rotation % 180 == 0 ? 4 : 2;
            int dstChroma = rotation % 180 == 0 ? 2 : 1;
            ByteBuffer dstY = ByteBuffer.allocate(8);
            ByteBuffer dstU = ByteBuffer.allocate(2);
            ByteBuffer dstV = ByteBuffer.allocate(2);
            YuvHelper.I420Rotate(ByteBuffer.wrap(y), 4, ByteBuffer.wrap(new byte[] {10, 11}), 2,
                    ByteBuffer.wrap(new byte[] {20, 21}), 2, dstY, dstWidth, dstU, dstChroma, dstV, dstChroma, 4, 2, rotation);
            byte[] want = new byte[8];
            for (int i = 0; i < 8; i++) {
                want[i] = (byte) expected[rotation / 90][i];
            }
            assertArrayEquals("rotation " + rotation, want, dstY.array());
            // The two chroma samples keep their order at 0 and 90 degrees and swap at 180 and 270;
            // at 90 the 2x1 row becomes a column read top to bottom as 10, 11.
            assertArrayEquals("rotation " + rotation, rotation >= 180
                    ? new byte[] {11, 10} : new byte[] {10, 11}, dstU.array());
        }
    }

    @Test
    public void cameraImagesBecomeI420() {
        // NV21: a 4x2 Y plane, then V and U interleaved.
        JavaI420Buffer fromNv21 = JavaI420Buffer.allocate(4, 2);
        // After the 8 Y bytes, the pairs run V 40 U 30, V 41 U 31, so U receives 30, 31 and V
        // receives 40, 41.
        YuvHelper.NV21ToI420(new byte[] {1, 2, 3, 4, 5, 6, 7, 8, 40, 30, 41, 31}, 4, 2, fromNv21);
        assertArrayEquals(new byte[] {30, 31}, bytes(fromNv21.getDataU()));
        assertArrayEquals(new byte[] {40, 41}, bytes(fromNv21.getDataV()));
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5, 6, 7, 8}, bytes(fromNv21.getDataY()));

        // A YUV_420_888 chroma plane with pixel stride 2 and rows padded to 6 bytes.
        ByteBuffer packed = ByteBuffer.allocate(4);
        // Rows start at bytes 0 and 6 and samples lie 2 bytes apart, so bytes 0, 2, 6 and 8 give
        // 1, 2, 3, 4, and the padding 9s are skipped.
        YuvHelper.copyPlane(ByteBuffer.wrap(new byte[] {1, 0, 2, 0, 9, 9, 3, 0, 4}), 0, 6, 2, packed, 2, 2, 2);
        assertArrayEquals(new byte[] {1, 2, 3, 4}, packed.array());
    }

    @Test
    public void javaI420BufferIsFreedOnceWithTheLastReference() {
        // The counter is static and survives earlier tests, so it is reset.
        CountingJniCommon.frees = 0;
        JavaI420Buffer buffer = JavaI420Buffer.allocate(4, 2);
        VideoFrame frame = new VideoFrame(buffer, 90, 0);
        // Rotation 90 swaps width and height, so the 4x2 buffer reports a rotated width of 2.
        assertEquals(2, frame.getRotatedWidth());
        VideoFrame.I420Buffer i420 = frame.getBuffer().toI420();
        // The buffer from toI420 holds its own reference: releasing it frees nothing while the
        // frame still holds another.
        i420.release();
        assertEquals(0, CountingJniCommon.frees);
        frame.release();
        // The frame's release drops the last reference, and the memory is freed exactly once.
        assertEquals(1, CountingJniCommon.frees);
    }

    // Copies the bytes that remain and advances the buffer's position, so each buffer can be read
    // this way only once.
    private static byte[] bytes(ByteBuffer buffer) {
        byte[] out = new byte[buffer.remaining()];
        buffer.get(out);
        return out;
    }

    @Implements(JniCommon.class)
    public static class CountingJniCommon extends ShadowJniCommon {
        static int frees;

        @Implementation
        protected static void nativeFreeByteBuffer(ByteBuffer buffer) {
            frees++;
        }
    }

    /** Robolectric's camera, keeping each camera that is opened. */
    @Implements(Camera.class)
    public static class TrackingCamera extends ShadowCamera {
        static final List<Camera> opened = new CopyOnWriteArrayList<>();

        /**
         * Opens through Robolectric's camera as usual, then records the result.
         */
        @Implementation
        protected static Camera open(int cameraId) {
            Camera camera = ShadowCamera.open(cameraId);
            opened.add(camera);
            return camera;
        }
    }
}
