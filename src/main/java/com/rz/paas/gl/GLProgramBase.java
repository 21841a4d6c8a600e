/*
 * Base for GL programs that draw frame planes onto a full-screen quad. buildProgram compiles the
 * subclass's two shaders and links them, then calls initShaderField to look up handles and fills
 * the quad buffers, and only then does initSuccess report true. Subclasses upload planes in
 * buildTextures and recompute the scale matrix with initDefMatrix. Every GLES20 call here needs
 * the thread whose EGL context is current.
 */
package com.rz.paas.gl;

import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import com.rz.paas.utils.Constant;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Shared part of a GL program: shader build, the quad buffers, the render-mode and mirror matrix,
 * and release.
 */
public abstract class GLProgramBase {
    private static final String TAG = "GLProgramBase";

    // 全屏四边形，以三角形带绘制
    private static final float[] SQUARE_VERTICES = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,
    };

    // 纹理坐标，第一行数据在画面上方
    private static final float[] COORD_VERTICES = {
            0.0f, 1.0f,
            1.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 0.0f,
    };

    /**
     * Zero means no program; release tests this before deleting.
     */
    protected int _program;
    /**
     * Stay -1 until a subclass's initShaderField fills them.
     */
    protected int _positionHandle = -1, _coordHandle = -1, mVertexMatrixHandler = -1;
    protected int _video_width, _video_height;
    protected int mWorldWidth, mWorldHeight;
    protected int renderMode = Constant.RENDER_MODE_FIT;
    protected int mirrorMode = Constant.VIDEO_MIRROR_MODE_AUTO;
    protected int oldRenderMode = -1;
    protected int oldMirrorMode = -1;
    /**
     * Column-major 4x4 matrix in android.opengl.Matrix layout; identity until initDefMatrix scales
     * it.
     */
    protected float[] mMatrix = new float[16];
    protected FloatBuffer _vertice_buffer;
    protected FloatBuffer _coord_buffer;

    private boolean isProgBuilt = false;

    protected GLProgramBase() {
        Matrix.setIdentityM(mMatrix, 0);
    }

    protected abstract boolean isNeedRelease();

    protected abstract String getVertexShader();

    protected abstract String getFragmentShader();

    public abstract void initShaderField();

    public abstract void buildTextures(ByteBuffer bufferY, ByteBuffer bufferU, ByteBuffer bufferV,
                                       int videoWidth, int videoHeight, int worldWidth, int worldHeight);

    protected abstract int[] getTextures();

    /**
     * Compiles and links both shaders; a failure is logged and leaves the program not initialised.
     */
    public void buildProgram() {
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, getVertexShader());
        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, getFragmentShader());
        // If either stage fails, _program and isProgBuilt stay as they were, so initSuccess keeps
        // its earlier answer.
        if (vertexShader == 0 || fragmentShader == 0) {
            return;
        }
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        int[] linkStatus = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
        // 着色器链接进程序后即可删除
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        if (linkStatus[0] != GLES20.GL_TRUE) {
            Log.e(TAG, "Could not link program: " + GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            return;
        }
        // Stored only after a successful link, so initShaderField looks up locations in a program
        // that links.
        _program = program;
        initShaderField();
        createBuffers();
        isProgBuilt = true;
    }

    private int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        // A zero status marks a failed compile; returning 0 is what buildProgram tests for.
        if (compiled[0] == 0) {
            Log.e(TAG, "Could not compile shader " + type + ": " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    public boolean initSuccess() {
        return isProgBuilt;
    }

    /**
     * (Re)fills the vertex and texture coordinate buffers.
     */
    public void createBuffers() {
        _vertice_buffer = toFloatBuffer(SQUARE_VERTICES);
        _coord_buffer = toFloatBuffer(COORD_VERTICES);
    }

    private static FloatBuffer toFloatBuffer(float[] values) {
        // Four bytes per float in a direct, native-order buffer that GL can read; the position
        // goes back to 0 so reads start at the first vertex.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values);
        buffer.position(0);
        return buffer;
    }

    /**
     * Stores the modes; buildTextures notices the change and rebuilds the matrix.
     */
    public void setMode(int renderMode, int mirrorMode) {
        this.renderMode = renderMode;
        this.mirrorMode = mirrorMode;
    }

    /**
     * FIT shows the whole frame with bars, HIDDEN fills the view and crops, FILL stretches; the
     * enabled mirror mode flips left and right.
     */
    protected void initDefMatrix() {
        float scaleX = 1.0f;
        float scaleY = 1.0f;
        // Any unknown size leaves both scales at 1, which also avoids dividing by a zero height.
        if (_video_width > 0 && _video_height > 0 && mWorldWidth > 0 && mWorldHeight > 0) {
            float videoRatio = (float) _video_width / _video_height;
            float worldRatio = (float) mWorldWidth / mWorldHeight;
            if (renderMode == Constant.RENDER_MODE_FIT) {
                // FIT example: a 640x360 video (ratio 1.778) in a 360x640 view (0.5625) gives
                // scaleY = 0.5625 / 1.778 ≈ 0.32, so the frame fills the width and about a third
                // of the height.
                if (videoRatio > worldRatio) {
                    scaleY = worldRatio / videoRatio;
                } else {
                    scaleX = videoRatio / worldRatio;
                }
            } else if (renderMode == Constant.RENDER_MODE_HIDDEN) {
                if (videoRatio > worldRatio) {
                    // HIDDEN with the same sizes gives scaleX ≈ 3.16, so the quad runs past both
                    // sides and they are cut off; any other mode keeps 1 and 1 and stretches.
                    scaleX = videoRatio / worldRatio;
                } else {
                    scaleY = worldRatio / videoRatio;
                }
            }
        }
        if (mirrorMode == Constant.VIDEO_MIRROR_MODE_ENABLED) {
            // Negating after the ratio step flips the image but keeps the fitted size.
            scaleX = -scaleX;
        }
        // Starting from identity each time keeps repeated calls from compounding the scale.
        Matrix.setIdentityM(mMatrix, 0);
        Matrix.scaleM(mMatrix, 0, scaleX, scaleY, 1.0f);
    }

    /**
     * The textures are read before isNeedRelease(), which resets them.
     */
    public void release() {
        int[] textures = getTextures();
        if (isNeedRelease()) {
            GLES20.glDeleteTextures(textures.length, textures, 0);
        }
        // Zeroing the handle makes a second release skip the delete; isProgBuilt is cleared so
        // buildProgram must run again.
        if (_program != 0) {
            GLES20.glDeleteProgram(_program);
            _program = 0;
        }
        isProgBuilt = false;
    }
}
