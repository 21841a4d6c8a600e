/*
 * Draws one YUV 4:2:0 planar frame with OpenGL ES 2.0 as three single-channel luminance textures:
 * Y at full size, U and V at half width and half height. A fragment shader samples all three and
 * converts them to RGB. buildTextures is the per-draw entry point. It rebuilds the transform
 * matrix through the base class when the video size, surface size, render mode or mirror mode
 * changes, and recreates the textures when the video size changes. It then uploads the planes and
 * draws a four-vertex strip. initShaderField looks up attribute and uniform locations in _program.
 * Every call needs the GL thread with a current context.
 */
package com.rz.paas.gl;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class GLProgram extends GLProgramBase {
    /**
     * -1 means no texture; textureY alone is tested to decide whether textures exist.
     */
    private int textureY = -1; // y texture handler
    private int textureU = -1; // u texture handler
    private int textureV = -1; // v texture handler

    private int textureShaderY = -1; // y texture shader handler
    private int textureShaderU = -1; // u texture shader handler
    private int textureShaderV = -1; // v texture shader handler

    /**
     * The index is only range-checked against 0 to 4 and is not stored; any other value throws.
     */
    public GLProgram(int index) {
        if (index >= 0 && index <= 4)
            setup();
        else
            throw new RuntimeException("Index can only be 0 to 4");
    }

    public void setup() {

    }

    /**
     * Reports whether textures exist and resets textureY to -1, so the next buildTextures
     * generates a fresh set of three handles.
     */
    @Override
    protected boolean isNeedRelease() {
        boolean ret = textureY != -1;
        if (ret)
            textureY = -1;
        return ret;
    }

    @Override
    protected String getVertexShader() {
        return VERTEX_SHADER;
    }

    @Override
    protected String getFragmentShader() {
        return FRAGMENT_SHADER;
    }

    @Override
    public void initShaderField() {
        // 获取shader中的变量
        _positionHandle = GLES20.glGetAttribLocation(_program, "vPosition");
        mVertexMatrixHandler  = GLES20.glGetUniformLocation(_program,      "uMatrix");

        // Only vPosition is checked; a missing uniform gives location -1, and glUniform calls on
        // -1 are ignored by GL.
        if (_positionHandle == -1) {
            throw new RuntimeException("Could not get attribute location for vPosition");
        }
        _coordHandle = GLES20.glGetAttribLocation(_program, "a_texCoord");
        textureShaderY = GLES20.glGetUniformLocation(_program,   "y_texture");
        textureShaderU = GLES20.glGetUniformLocation(_program,   "u_texture");
        textureShaderV = GLES20.glGetUniformLocation(_program,   "v_texture");
    }

    @Override
    public void buildTextures(ByteBuffer bufferY, ByteBuffer bufferU, ByteBuffer bufferV,
                              int videoWidth, int videoHeight, int worldWidth, int worldHeight) {
        // 如果视频宽高小于等于0则直接返回
        if (videoWidth <= 0 || videoHeight <= 0) return;

        GLES20.glUseProgram(_program);
        // Computed before the fields below are updated, so the texture step further down still
        // sees the size change.
        boolean videoSizeChanged = _video_width != videoWidth || _video_height != videoHeight;
        if (videoSizeChanged || mWorldWidth != worldWidth || mWorldHeight != worldHeight
        ||(oldRenderMode != renderMode || mirrorMode != oldMirrorMode)) {
            _video_width = videoWidth;
            _video_height = videoHeight;
            mWorldWidth = worldWidth;
            mWorldHeight = worldHeight;
            oldRenderMode = renderMode;
            oldMirrorMode = mirrorMode;
            // The base class rebuilds mMatrix from the new video size, surface size and modes.
            initDefMatrix();
        }
        if (textureY < 0 || videoSizeChanged) {
            // 如果没有纹理或视频宽高变化，则重新生成纹理
            if (textureY >= 0) {
                // The old textures are deleted before new handles are generated, so resizing does
                // not leave unused textures in the context.
                GLES20.glDeleteTextures(3, new int[]{textureY, textureU, textureV}, 0);
            }
            int[] textures = new int[3];
            // 生成3个纹理句柄
            GLES20.glGenTextures(3, textures, 0);
            textureY = textures[0];
            textureU = textures[1];
            textureV = textures[2];
        }

        // 传入顶点坐标，每个顶点2个float，步长 2 * 4 字节
        GLES20.glVertexAttribPointer(_positionHandle, 2, GLES20.GL_FLOAT, false, 2 * 4, _vertice_buffer);
        GLES20.glEnableVertexAttribArray(_positionHandle);

        // 设置顶点着色器总的矩阵
        GLES20.glUniformMatrix4fv(mVertexMatrixHandler, 1, false, mMatrix, 0);

        // 向着色器种传入纹理顶点的属性参数
        GLES20.glVertexAttribPointer(_coordHandle, 2, GLES20.GL_FLOAT, false, 2 * 4, _coord_buffer);
        GLES20.glEnableVertexAttribArray(_coordHandle);

        // 绑定第1纹理
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // Y is uploaded only when its length is exactly width*height, for example 307200 bytes for
        // 640x480; otherwise the texture keeps its previous contents.
        if (bufferY.limit() == videoWidth * videoHeight) {
            // 如果传入的y长度正确，则绑定，u v 同理
            bindTexture(textureY, bufferY, videoWidth, videoHeight);
        }
        // Each sampler uniform takes the texture unit number (0, 1, 2), not the texture handle.
        GLES20.glUniform1i(textureShaderY, 0);

        // 绑定第2纹理
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        // Chroma planes are a quarter of the luma size, so 640x480 needs 76800 bytes, uploaded as
        // a 320x240 texture.
        if (bufferU.limit() == videoWidth * videoHeight / 4) {
            bindTexture(textureU, bufferU, videoWidth / 2, videoHeight / 2);
        }
        GLES20.glUniform1i(textureShaderU, 1);

        // 绑定第3纹理
        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
        if (bufferV.limit() == videoWidth * videoHeight / 4) {
            bindTexture(textureV, bufferV, videoWidth / 2, videoHeight / 2);
        }
        GLES20.glUniform1i(textureShaderV, 2);

        // 以三角形带绘制4个顶点
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        // 绘制完成后禁用顶点属性数组
        GLES20.glDisableVertexAttribArray(_positionHandle);
        GLES20.glDisableVertexAttribArray(_coordHandle);
    }

    /**
     * Current handles, with -1 for any not yet generated.
     */
    @Override
    protected int[] getTextures() {
        return new int[]{textureY,textureU,textureV};
    }

    @Override
    public void release() {
        super.release();
    }

    private void bindTexture(int texture_handle, Buffer buffer, int width, int height) {
        // Picks the largest of 8, 4 or 1 that divides the row width, because one-byte texels make
        // the row length equal to the width. 320 gives 8, 324 gives 4, and 322 gives 1.
        if (width % 8 == 0) {
            GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 8);
        } else {
            if (width % 4 == 0) {
                GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 4);
            } else
                GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        }
        // 绑定纹理，后续调用都将作用于这个纹理
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture_handle);

        // 以亮度格式上传单通道数据
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, width, height, 0, GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, buffer);

        // 缩放时使用线性插值
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        // 超出边界时截取到边缘
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    }

    /**
     * Transforms each quad corner by uMatrix and passes its texture coordinate on unchanged.
     */
    private String VERTEX_SHADER = "attribute vec4 vPosition;\n" +
            "attribute vec2 a_texCoord;                         \n" +
            "uniform mat4 uMatrix;                              \n" +
            "varying vec2 v_texCoord;                           \n" +
            "void main(){                                       \n" +
            "   gl_Position = uMatrix*vPosition;                       \n" +
            "   v_texCoord = a_texCoord;                        \n" +
            "}                                                  \n";

    // 而且要注意在创建纹理是指定了GL_LUMINANCE 只有亮度分量，因此我们只能从texture中获取r分量作为GPU处理数据
    private String FRAGMENT_SHADER = "#ifdef GL_ES                                       \n" +
            "precision lowp float;                             \n" +
            "#endif                                             \n" +
            "varying lowp vec2 v_texCoord;                           \n" +
            "uniform sampler2D y_texture;                       \n" +
            "uniform sampler2D u_texture;                      \n" +
            "uniform sampler2D v_texture;                      \n" +
            "void main (void){                                  \n" +
            "mediump vec3 yuv;" +
            "lowp vec3 rgb;" +
            "yuv.x = texture2D(y_texture,v_texCoord).r;\n" +
            "yuv.y = texture2D(u_texture,v_texCoord).r - 0.5;" +
            "yuv.z = texture2D(v_texture,v_texCoord).r - 0.5;" +
            // yuv 转 rgb 的转换矩阵
            " rgb = mat3(1.0,     1.0,    1.0, " +
            "0.0,-0.39465,2.03211, " +
            "1.13983,-0.58060,0.0)*yuv;" +
            "gl_FragColor = vec4(rgb, 1.0);}                                                  \n";

}
