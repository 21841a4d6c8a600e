package com.rz.paas.video;

import android.content.Context;
import android.opengl.GLSurfaceView;

import com.rz.paas.gl.GLFrameRenderer;

/**
 * Render view made by RtcEngine.createRenderView: a GLES 2 surface drawn by a GLFrameRenderer,
 * which requests each render when a frame arrives.
 */
public class GLFrameSurfaceView extends GLSurfaceView {
    private final GLFrameRenderer renderer;

    public GLFrameSurfaceView(Context context) {
        super(context);
        // GLSurfaceView needs the client version before setRenderer.
        setEGLContextClientVersion(2);
        renderer = new GLFrameRenderer(this, context.getResources().getDisplayMetrics());
        setRenderer(renderer);
        // Must follow setRenderer. It draws only when requestRender is called.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    public GLFrameRenderer getRender() {
        return renderer;
    }
}
