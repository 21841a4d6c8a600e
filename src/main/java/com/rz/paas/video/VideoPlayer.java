/*
 * Draws Y, U and V planes delivered by native code through the renderer of a GLFrameSurfaceView.
 * Render and mirror modes are kept here and pushed to the renderer whenever one is attached or a
 * mode changes. A native sink handle set by setNativeVideoSink gets a single first-frame
 * notification, since setting a sink resets the flag. destroy clears the handle and the flag and
 * releases the renderer.
 */
package com.rz.paas.video;

import com.rz.paas.annotation.CalledByNative;
import com.rz.paas.gl.GLFrameRenderer;
import com.rz.paas.utils.Constant;

import java.nio.ByteBuffer;

public class VideoPlayer {
    private GLFrameSurfaceView surfaceView;
    private GLFrameRenderer renderer;
    private boolean isFirstFrameRender;
    /**
     * Zero means no sink; first-frame callbacks are skipped then.
     */
    private volatile long nativeVideoSink;
    protected int renderMode = Constant.RENDER_MODE_FIT;
    protected int mirrorMode = Constant.VIDEO_MIRROR_MODE_AUTO;

    @CalledByNative
    public VideoPlayer() {

    }

    @CalledByNative
    private void setNativeVideoSink(long nativeInstance) {
        // Resetting the flag lets the new sink get its own first-frame notification.
        isFirstFrameRender = false;
        nativeVideoSink = nativeInstance;
    }

    @CalledByNative
    private void setVideoRenderMode(int mode) {
        // Non-positive modes fall back to the fit mode.
        if (mode <= 0) {
            this.renderMode = Constant.RENDER_MODE_FIT;
        } else {
            renderMode = mode;
            this.mirrorMode = this.mirrorMode;
        }

        // The mode is stored even without a renderer; setSurfaceView applies it later.
        if (renderer != null) {
            renderer.setMode(renderMode, mirrorMode);
        }
    }

    @CalledByNative
    private void setMirrorMode(int mode) {
        // A negative mode resets the mirror mode to auto without pushing it to the renderer.
        if (mode < 0) {
            this.mirrorMode = Constant.VIDEO_MIRROR_MODE_AUTO;
        } else {
            this.mirrorMode = mode;
            if (renderer != null) {
                renderer.setMode(this.renderMode, this.mirrorMode);
            }
        }
    }

    @CalledByNative
    private void setSurfaceView(GLFrameSurfaceView view) {
        // A null view is ignored, keeping any earlier view and renderer.
        if (view == null) {
            return;
        }
        surfaceView = view;
        renderer = surfaceView.getRender();
        if (renderer != null) {
            renderer.setMode(this.renderMode, this.mirrorMode);
        }

    }

    @CalledByNative
    private void playVideoData(ByteBuffer y, ByteBuffer u, ByteBuffer v, int width, int height) {
        // Frames arriving before a renderer exists or has initialized are dropped and do not count
        // as the first frame.
        if (renderer == null) {
            return;
        }
        if (!renderer.isInitSuccess()) {
            return;
        }
        // On a size change, say 640x360 to 1280x720, the renderer is resized before the planes are
        // drawn.
        if (renderer.getWidth() != width || renderer.getHeight() != height) {
            renderer.setWidth_Height(width, height);
            renderer.update(width, height);
        }
        // The flag is set even when the handle is zero, so a sink attached later only gets a
        // callback after setNativeVideoSink resets it.
        if (!isFirstFrameRender) {
            isFirstFrameRender = true;
            long sink = nativeVideoSink;
            if (sink != 0) {
                nativeOnFirstFrame(sink, width, height);
            }
        }
        renderer.update(y, u, v, null);
    }

    @CalledByNative
    private void destroy() {
        // Clearing the handle first stops any further first-frame callbacks to the released sink.
        nativeVideoSink = 0;
        isFirstFrameRender = false;
        if (renderer != null) {
            renderer.releaseFinal();
        }
        if (surfaceView != null) {
            surfaceView=null;
        }

    }


    private native void nativeOnFirstFrame(long nativeInstance, int width, int height);
}
