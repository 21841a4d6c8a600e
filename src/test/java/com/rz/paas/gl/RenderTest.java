/*
 * Checks three rendering paths: the scale matrix that GLProgram builds for each render and mirror
 * mode, the size rules of GLFrameRenderer's frame queue, and how a local player reports first
 * frames and corrects a bad render mode. matrixFor sets the modes before building textures,
 * because the matrix read back comes from that build. Host supplies the views, the app context and
 * the custom video source.
 */
package com.rz.paas.gl;

import com.rz.paas.Host;
import com.rz.paas.IRtcEngineEventHandler;
import com.rz.paas.RtcEngine;
import com.rz.paas.RtcEngineContext;
import com.rz.paas.utils.Constant;
import com.rz.paas.video.GLFrameSurfaceView;
import com.rz.paas.video.bean.VideoCanvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rendering rules: the render-mode and mirror matrix, the renderer's frame queue, and the
 * player's first frame and mode fallbacks.
 */
@RunWith(RobolectricTestRunner.class)
public class RenderTest {

    /**
     * Sets the modes before buildTextures so the matrix is rebuilt with them. The frame is 640x360
     * in a 360x640 view. The Y plane has 640*360 bytes, and each chroma buffer has 160*90*4 =
     * 57600 bytes, which is one quarter of the Y plane, as in I420.
     */
    private static float[] matrixFor(GLProgram prog, int renderMode, int mirrorMode) {
        prog.setMode(renderMode, mirrorMode);
        prog.buildTextures(ByteBuffer.allocate(640 * 360), ByteBuffer.allocate(160 * 90 * 4),
                ByteBuffer.allocate(160 * 90 * 4), 640, 360, 360, 640);
        // Entries 0 and 5 are the diagonal x and y scales of the 4x4 matrix, so only the scaling
        // is compared and not the offsets.
        return new float[] {prog.mMatrix[0], prog.mMatrix[5]};
    }

    @Test
    public void matrixFitsHidesFillsAndMirrors() {
        GLProgram prog = new GLProgram(0);
        // buildProgram must run before initSuccess reports true, and release at the end turns it
        // back to false.
        prog.buildProgram();
        assertTrue(prog.initSuccess());
        // Frame aspect is about 1.778 and view aspect is 0.5625. The expected scales below are
        // built from these two ratios.
        float wide = 640f / 360f;
        float tall = 360f / 640f;
        // A 640x360 frame in a 360x640 view.
        assertScale(1, tall / wide, matrixFor(prog, Constant.RENDER_MODE_FIT, Constant.VIDEO_MIRROR_MODE_AUTO));
        // FIT keeps x at 1 and shrinks y to tall/wide (about 0.316), so the whole frame shows with
        // bars. HIDDEN keeps y at 1 and stretches x to wide/tall (about 3.16), cropping the sides.
        assertScale(wide / tall, 1, matrixFor(prog, Constant.RENDER_MODE_HIDDEN, Constant.VIDEO_MIRROR_MODE_DISABLED));
        // FILL stretches the frame to the view, so both scales are 1. AUTO mirror leaves x
        // positive here, while ENABLED below negates the x scale.
        assertScale(1, 1, matrixFor(prog, Constant.RENDER_MODE_FILL, Constant.VIDEO_MIRROR_MODE_AUTO));
        assertScale(-1, 1, matrixFor(prog, Constant.RENDER_MODE_FILL, Constant.VIDEO_MIRROR_MODE_ENABLED));
        prog.release();
        assertFalse(prog.initSuccess());
    }

    /**
     * Uses a 1e-4 tolerance because the scales are float ratios.
     */
    private static void assertScale(float x, float y, float[] actual) {
        assertEquals(x, actual[0], 1e-4);
        assertEquals(y, actual[1], 1e-4);
    }

    @Test
    public void rendererQueueDropsSizelessClearsOldAndResized() {
        GLFrameRenderer renderer = Host.renderView(8, 8).getRender();
        // Reads the private byteBuffersQueue by reflection to count the queued frames.
        Collection<?> queue = ReflectionHelpers.getField(renderer, "byteBuffersQueue");
        // The renderer has no frame size yet, so this frame is dropped and the queue stays empty.
        push(renderer);
        assertEquals("no size yet", 0, queue.size());

        // Gives the renderer a 4x2 size, after which pushed frames are queued.
        renderer.setWidth_Height(4, 2);
        renderer.update(4, 2);
        for (int i = 0; i < 16; i++) {
            push(renderer);
        }
        assertEquals(16, queue.size());
        // The 17th push finds more than 15 frames waiting. The old frames are cleared and only the
        // new frame stays, so the size is 1.
        push(renderer);
        assertEquals("more than 15 old frames are dropped", 1, queue.size());
        // A different size empties the queue, so no frame of the old size is drawn at the new
        // size.
        renderer.update(2, 2);
        assertEquals("a new size drops frames of the old one", 0, queue.size());
    }

    /**
     * The buffers fit a 4x2 I420 frame: 8 bytes of Y and 2 bytes each of U and V (4*2/4).
     */
    private static void push(GLFrameRenderer renderer) {
        renderer.update(ByteBuffer.allocate(8), ByteBuffer.allocate(2), ByteBuffer.allocate(2), null);
    }

    @Test
    public void playerReportsTheFirstFrameOncePerSinkAndFallsBackOnBadModes() {
        // The list is thread-safe because the engine callback may arrive off the test thread.
        List<String> firsts = new CopyOnWriteArrayList<>();
        RtcEngine engine = RtcEngine.create(new RtcEngineContext(Host.appWithAllPermissions(), "app", new IRtcEngineEventHandler() {
            @Override
            public void onFirstLocalVideoFrame(int width, int height, int elapsed) {
                firsts.add(width + "x" + height);
            }
        }));
        // setLocalVideoSource initializes the source, which fills source.consumer. Frames pushed
        // through that consumer reach the local player.
        Host.Source source = new Host.Source();
        engine.setLocalVideoSource(source, 0);
        GLFrameSurfaceView view = Host.renderView(8, 8);
        // Render mode 0 is not one of the render modes, yet setup still returns 0 and the player
        // uses FIT instead.
        assertEquals(0, engine.setupLocalVideo(new VideoCanvas(view, 0, Constant.VIDEO_MIRROR_MODE_ENABLED)));
        GLProgramBase prog = ReflectionHelpers.getField(view.getRender(), "prog");
        assertEquals("mode 0 falls back to fit", Constant.RENDER_MODE_FIT, prog.renderMode);
        assertEquals(Constant.VIDEO_MIRROR_MODE_ENABLED, prog.mirrorMode);

        // Two frames are pushed through the same sink, but only the first one raises
        // onFirstLocalVideoFrame.
        source.consumer.consumeVideoData(Host.i420(4, 2, 1), 0, 4, 2, 1);
        source.consumer.consumeVideoData(Host.i420(4, 2, 1), 0, 4, 2, 2);
        assertEquals(1, firsts.size());
        // A new setup on the same view starts a new sink, so its next frame is reported as a first
        // frame again. The same prog object now holds HIDDEN.
        assertEquals(0, engine.setupLocalVideo(new VideoCanvas(view, Constant.RENDER_MODE_HIDDEN, 0)));
        source.consumer.consumeVideoData(Host.i420(4, 2, 1), 0, 4, 2, 3);
        assertEquals(2, firsts.size());
        assertEquals(Constant.RENDER_MODE_HIDDEN, prog.renderMode);
    }
}
