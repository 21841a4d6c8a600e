/*
 * Runs the SDK end to end under Robolectric's JUnit runner. The test first plays the host: it
 * grants permissions, registers two cameras with ShadowCamera and installs a microphone source
 * that makes a tone. It then creates an RtcEngine, starts a local preview, joins two channels of
 * one room, and has one user publish while the other renders that stream. One NV21 preview frame
 * is pushed through the camera that StandinEngine reports as opened, and the microphone then runs
 * for half a second. Teardown follows in reverse order. Every SDK call's int result is printed, so
 * the output reads as a transcript, with no assertions.
 */
package com.rz.paas.example;

import android.Manifest;
import android.app.Application;
import android.hardware.Camera;
import android.view.SurfaceView;

import com.rz.paas.IRtcChannel;
import com.rz.paas.IRtcChannelEventHandler;
import com.rz.paas.IRtcEngineEventHandler;
import com.rz.paas.RtcEngine;
import com.rz.paas.RtcEngineContext;
import com.rz.paas.stats.AudioVolumeInfo;
import com.rz.paas.utils.Constant;
import com.rz.paas.video.GLFrameSurfaceView;
import com.rz.paas.video.VideoEncoderConfiguration;
import com.rz.paas.video.bean.VideoCanvas;
import com.rz.stubs.StandinEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;

import static org.robolectric.Shadows.shadowOf;

/**
 * The SDK as an app uses it, on Robolectric's Android with the stand-in engine of stubs/: a local
 * camera preview, two users in one room, one publishing to the other, and local audio with volume
 * indication. Run: mvn -q test -Dtest=RtcEngineExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class RtcEngineExample {

    @Test
    public void run() throws Exception {
        // The host's part: permissions, two cameras, a microphone with a tone at a real pace.
        Application app = RuntimeEnvironment.getApplication();
        // Granted up front, so permission checks against this application find camera, microphone,
        // audio settings and network allowed without any prompt.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.INTERNET);
        // Registers a front camera at id 0 with orientation 270 and a back camera at id 1 with
        // orientation 90; Camera1Enumerator lists them by index as "0" and "1".
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        // Every AudioRecord read is served by this source, so the microphone yields a 440 Hz sine
        // at 16 kHz instead of silence.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // The sample index carries over from one read to the next, so the sine continues
            // across buffers without a jump.
            private int sample;

            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                // Writes two bytes per sample as little-endian 16-bit PCM; the i + 1 bound leaves
                // out a trailing odd byte, so no sample spills past the requested range.
                for (int i = offsetInBytes; i + 1 < offsetInBytes + sizeInBytes; i += 2, sample++) {
                    // The amplitude is 8000 of a possible 32767; for example, sample 10 gives 8000
                    // * sin(2π * 440 * 10 / 16000) ≈ 7901.
                    short value = (short) (8000 * Math.sin(2 * Math.PI * 440 * sample / 16000.0));
                    audioData[i] = (byte) value;
                    audioData[i + 1] = (byte) (value >> 8);
                }
                try {
                    Thread.sleep(sizeInBytes / 32); // 640 bytes of 16 kHz mono are 20 ms
                } catch (InterruptedException e) {
                    // Restores the interrupt flag, so the thread reading the microphone can still
                    // see that it was asked to stop.
                    Thread.currentThread().interrupt();
                }
                // Always reports the full requested size as read.
                return sizeInBytes;
            }
        });

        // The app's part.
        RtcEngine engine = RtcEngine.create(new RtcEngineContext(app, "example-app", new IRtcEngineEventHandler() {
            // Only these three engine events are printed; other callbacks keep whatever
            // IRtcEngineEventHandler does by default.
            @Override
            public void onFirstLocalVideoFrame(int width, int height, int elapsed) {
                System.out.println("onFirstLocalVideoFrame " + width + "x" + height);
            }

            @Override
            public void onAudioVolumeIndication(AudioVolumeInfo[] infos, int totalVolume) {
                System.out.println("onAudioVolumeIndication total " + totalVolume + ", " + infos.length + " speaker(s)");
            }

            @Override
            public void onError(int err, String msg) {
                System.out.println("onError " + err + " " + msg);
            }
        }));
        System.out.println("version " + RtcEngine.getVersion());

        // The result must be a GLFrameSurfaceView, because showOnScreen casts it.
        SurfaceView localView = RtcEngine.createRenderView(app);
        // Nothing draws to a real screen here, so the renderer's surface callbacks are called by
        // hand with a 720x1280 portrait size before the view is bound to the engine.
        showOnScreen(localView, 720, 1280);
        print("setupLocalVideo", engine.setupLocalVideo(new VideoCanvas(localView, Constant.RENDER_MODE_HIDDEN, Constant.VIDEO_MIRROR_MODE_AUTO)));
        print("setVideoEncoderConfiguration", engine.setVideoEncoderConfiguration(VideoEncoderConfiguration.VD_640x360));
        print("startPreview", engine.startPreview());

        // Both channel objects come from the same engine with the same room id, so both users live
        // in this one process.
        IRtcChannel alice = engine.createChannel(0, "example-room", new Events("alice"));
        IRtcChannel bob = engine.createChannel(0, "example-room", new Events("bob"));
        print("alice joinChannel", alice.joinChannel("alice"));
        print("bob joinChannel", bob.joinChannel("bob"));
        print("alice publish", alice.publish(0));
        SurfaceView remoteView = RtcEngine.createRenderView(app);
        showOnScreen(remoteView, 360, 640);
        // Bob renders alice's stream with RENDER_MODE_FIT in a 360x640 view, while the local view
        // uses RENDER_MODE_HIDDEN.
        print("bob setupRemoteVideo", bob.setupRemoteVideo("alice", null, new VideoCanvas(remoteView, Constant.RENDER_MODE_FIT, Constant.VIDEO_MIRROR_MODE_AUTO)));

        print("enableAudioVolumeIndication", engine.enableAudioVolumeIndication(200, 3, true));
        print("enableLocalAudio", engine.enableLocalAudio(true));

        // The camera delivers a frame: a made-up NV21 picture in the size the capturer chose.
        Camera camera = StandinEngine.openedCamera();
        // The size is read back from the opened camera because the capturer picks the closest
        // supported format, which need not match the 640x360 encoder setting.
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21 is a full-size Y plane followed by interleaved VU at quarter resolution, 12 bits
        // per pixel; for example, 640x480 gives 307200 + 153600 = 460800 bytes.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        for (int i = 0; i < nv21.length; i++) {
            // The Y bytes form a horizontal ramp of the column index, wrapping every 256 columns
            // when cast to byte. Every chroma byte is 128, the neutral value, so the picture is a
            // grey gradient.
            nv21[i] = (byte) (i < size.width * size.height ? i % size.width : 128);
        }
        // Calls the preview callback that the capturer installed; Camera1Capturer converts this
        // buffer to I420 and hands it on as one frame.
        shadowOf(camera).invokePreviewCallback(nv21);

        Thread.sleep(500); // the microphone runs for a while

        // Teardown mirrors setup: the microphone goes off, both channels leave and are released,
        // the preview stops, and the engine is released last.
        print("enableLocalAudio(false)", engine.enableLocalAudio(false));
        print("alice leaveChannel", alice.leaveChannel());
        print("bob leaveChannel", bob.leaveChannel());
        alice.release();
        bob.release();
        print("stopPreview", engine.stopPreview());
        RtcEngine.release(true);
    }

    /**
     * Registers the info with ShadowCamera under this id, so Camera.getNumberOfCameras and
     * Camera.getCameraInfo report it.
     */
    private static void addCamera(int id, int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
    }

    /** Plays the GL thread's part for a render view: its surface is made and sized. */
    private static void showOnScreen(SurfaceView view, int width, int height) {
        // Throws ClassCastException if createRenderView returned any other kind of SurfaceView.
        GLFrameSurfaceView glView = (GLFrameSurfaceView) view;
        // Null GL and config objects are passed because no real GL context exists in this test.
        glView.getRender().onSurfaceCreated(null, null);
        glView.getRender().onSurfaceChanged(null, width, height);
    }

    private static void print(String call, int result) {
        System.out.println(call + " -> " + result);
    }

    /**
     * One handler per user prefixes each line with that user's name, so the two channels' events
     * can be told apart in the shared output.
     */
    private static class Events extends IRtcChannelEventHandler {
        private final String user;

        Events(String user) {
            this.user = user;
        }

        @Override
        public void onJoinChannelSuccess(IRtcChannel channel, String uid, int errCode) {
            System.out.println(user + ": onJoinChannelSuccess " + channel.getChannelId() + " as " + uid);
        }

        @Override
        public void onUserJoined(IRtcChannel channel, String uid, int elapsed) {
            System.out.println(user + ": onUserJoined " + uid);
        }

        @Override
        public void onUserOffline(IRtcChannel channel, String uid, int reason) {
            System.out.println(user + ": onUserOffline " + uid);
        }

        @Override
        public void onFirstRemoteVideoFrame(IRtcChannel channel, String uid, String streamName, int width, int height, int elapsed) {
            System.out.println(user + ": onFirstRemoteVideoFrame from " + uid + " " + width + "x" + height);
        }
    }
}
