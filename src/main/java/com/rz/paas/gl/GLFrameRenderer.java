/*
 * Copies YUV planes handed in by a producer into fresh byte arrays, queues each copy as a
 * VideoBean, and asks the GLSurfaceView to render. onDrawFrame takes one queued frame per call, or
 * repeats the last drawn one when the queue is empty, and passes its planes to the GLProgram to
 * draw at the current surface size. The queue and lastVideoFrame are shared between the producer
 * thread and the GL thread. Frames are accepted only after setWidth_Height has given a positive
 * size and the program reports it is initialised, and update(int, int) supplies the video size
 * that is stamped onto each frame.
 */
package com.rz.paas.gl;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;

import java.nio.ByteBuffer;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLFrameRenderer implements GLSurfaceView.Renderer {
    private GLSurfaceView mTargetSurface;
    private GLProgramBase prog;
    /**
     * Surface size passed to buildTextures as the world size; seeded from the display metrics and
     * replaced in onSurfaceChanged.
     */
    private int mScreenWidth,  mScreenHeight;

    /**
     * Set only by setWidth_Height; while either value is below 1, update(ByteBuffer...) drops
     * every frame.
     */
    private int width, height;

    /**
     * Video size from update(int, int), copied onto each frame at queue time, so a frame keeps the
     * size it was captured with.
     */
    private int mVideoWidth, mVideoHeight;
    private ConcurrentLinkedQueue<VideoBean> byteBuffersQueue;

    public Context context;

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * 0xf is 15, so the queue is emptied once it holds 16 pending frames.
     */
    private final int MAX_STORE_FRAMES = 0xf;

    public GLFrameRenderer(GLSurfaceView surface, DisplayMetrics dm) {
        mTargetSurface = surface;
        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;
        byteBuffersQueue = new ConcurrentLinkedQueue<>();
        prog = new GLProgram(0);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // A new surface means a new GL context, so pending frames are dropped and the program is
        // released and rebuilt in it.
        release();
        prog.release();
        prog.buildProgram();
    }


    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        mScreenWidth = width;
        mScreenHeight = height;
        // Queues the last frame again so the resized surface shows a picture before a new frame
        // arrives.
        renderLastFrame(width, height);
    }

    public void setWidth_Height(int width, int height) {
        this.width = width;
        this.height = height;
        GLES20.glViewport(0, 0, width, height);
    }

    public void setMode(int render, int mirrorMode) {
        if (prog != null) prog.setMode(render, mirrorMode);
    }

    @Override
    public synchronized void onDrawFrame(GL10 gl) {
        VideoBean videoBean = byteBuffersQueue.poll();
        if (null != videoBean) {
            lastVideoFrame = videoBean;
        } else {
            // 这里videoBean为空 所以给个旧值
            videoBean = lastVideoFrame;
        }

        // Clearing to opaque black first means the surface is black when there is no frame to
        // draw.
        GLES20.glClearColor(0, 0, 0, 1);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        if (videoBean != null && videoBean.yBuffer != null && prog != null) {
            prog.buildTextures(videoBean.yBuffer, videoBean.uBuffer, videoBean.vBuffer, videoBean.width, videoBean.height, mScreenWidth, mScreenHeight);
        }
    }

    public void update(int w, int h) {
        // Acts only on a positive size that differs from the stored one, so repeating 640x480
        // after 640x480 does nothing.
        if (w > 0 && h > 0 && (mVideoWidth != w || mVideoHeight != h)) {
            if (mScreenWidth > 0 && mScreenHeight > 0) {
                // Program buffers are recreated only once the surface has a real size.
                prog.createBuffers();
            }
            if (w != mVideoWidth || h != mVideoHeight) {
                // 只有当宽高和上次不一样了就清空vbq
                mVideoWidth = w;
                mVideoHeight = h;
                // Queued frames carry the old size, so they are discarded rather than drawn at the
                // new one.
                byteBuffersQueue.clear();
            }
        }
    }

    /**
     * Lengths of the last arrays allocated; the arrays are set to null after each frame, so a new
     * set is allocated on every call.
     */
    private int olddatalengthY = 0;
    private int olddatalengthU = 0;
    private int olddatalengthV = 0;
    private byte[] yBytes;
    private byte[] uBytes;
    private byte[] vBytes;

    // 给队列上数据
    public void update(final ByteBuffer bufferY, final ByteBuffer bufferU, final ByteBuffer bufferV,
                       ByteBuffer toBGRATextureBuffer) {
        if (width < 1 || height < 1) return;
        // 判断prog初始化好了没初始化好就不往下走了
        if (!prog.initSuccess()) {
            return;
        }
        //clear data when it's too old
        if (byteBuffersQueue.size() > MAX_STORE_FRAMES) byteBuffersQueue.clear();

        // 数据长度变化时重新分配字节数组
        if (null == yBytes || olddatalengthY != bufferY.remaining()) {
            olddatalengthY = bufferY.remaining();
            yBytes = new byte[bufferY.remaining()];
        }

        if (null == uBytes || olddatalengthU != bufferU.remaining()) {
            olddatalengthU = bufferU.remaining();
            uBytes = new byte[bufferU.remaining()];
        }

        if (null == vBytes || olddatalengthV != bufferV.remaining()) {
            olddatalengthV = bufferV.remaining();
            vBytes = new byte[bufferV.remaining()];
        }

        // 将缓冲区中的数据复制到字节数组中
        bufferY.get(yBytes);
        bufferU.get(uBytes);
        bufferV.get(vBytes);

        VideoBean videoBean = new VideoBean();
        // The frame takes the arrays, and the next call allocates new ones, so later calls do not
        // change a queued frame.
        videoBean.yBuffer = ByteBuffer.wrap(yBytes);
        videoBean.uBuffer = ByteBuffer.wrap(uBytes);
        videoBean.vBuffer = ByteBuffer.wrap(vBytes);
        yBytes = uBytes = vBytes = null;
        videoBean.height = mVideoHeight;
        videoBean.width = mVideoWidth;
        // ConcurrentLinkedQueue is unbounded and its offer returns true, so the render request
        // below is reached.
        if (!byteBuffersQueue.offer(videoBean))
            return;
        mTargetSurface.requestRender();
    }

    public boolean isInitSuccess() {
        return prog.initSuccess();
    }

    /**
     * Drops pending and last frames but keeps the GL program; releaseFinal also releases the
     * program.
     */
    public void release() {
        if (byteBuffersQueue != null) {
            byteBuffersQueue.clear();
        }
        if (lastVideoFrame != null) {
            lastVideoFrame = null;
        }
    }
    public void releaseFinal()
    {
        if (lastVideoFrame != null) {
            // ByteBuffer.clear resets position and limit; it does not zero the bytes.
            lastVideoFrame.yBuffer.clear();
            lastVideoFrame.uBuffer.clear();
            lastVideoFrame.vBuffer.clear();
            lastVideoFrame = null;
        }

        if (prog != null) {
            prog.release();
        }
        if (byteBuffersQueue != null) {
            byteBuffersQueue.clear();
        }
    }

    private void renderLastFrame(int width, int height) {
        if (lastVideoFrame != null) {
            if (mTargetSurface != null)
                mTargetSurface.onResume();//立即重新渲染最后一帧画面
            update(lastVideoFrame.yBuffer, lastVideoFrame.uBuffer, lastVideoFrame.vBuffer, lastVideoFrame.rgbBuffer);
        }
        GLES20.glViewport(0, 0, width, height);
    }

    //保存最后一帧数据
    private VideoBean lastVideoFrame;

    /**
     * One frame's three planes plus the video size recorded when it was queued.
     */
    class VideoBean {
        public ByteBuffer yBuffer;
        public ByteBuffer uBuffer;
        public ByteBuffer vBuffer;
        public ByteBuffer rgbBuffer;
        public int width;
        public int height;
    }
}
