package com.rz.paas.capture;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.HandlerThread;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * Owns a camera thread with its own EGL context, one external OES texture and the SurfaceTexture
 * on it. Capturers run their camera calls on getHandler().
 */
public class SurfaceTextureHelper {
  private final HandlerThread thread;
  private final Handler handler;
  private EglBase eglBase;
  private int oesTextureId;
  private SurfaceTexture surfaceTexture;

  public static SurfaceTextureHelper create(String threadName, EglBase.Context sharedContext) {
    HandlerThread thread = new HandlerThread(threadName);
    thread.start();
    SurfaceTextureHelper helper = new SurfaceTextureHelper(thread);
    // init runs on the helper thread, so the EGL context is current on the thread where the
    // texture and SurfaceTexture are used.
    helper.invoke(() -> {
      helper.init(sharedContext);
      return null;
    });
    return helper;
  }

  private SurfaceTextureHelper(HandlerThread thread) {
    this.thread = thread;
    this.handler = new Handler(thread.getLooper());
  }

  private void init(EglBase.Context sharedContext) {
    eglBase = EglBase.create(sharedContext);
    // makeCurrent needs a surface, and this context has no window, so a dummy pbuffer stands in.
    eglBase.createDummyPbufferSurface();
    eglBase.makeCurrent();
    int[] textures = new int[1];
    GLES20.glGenTextures(1, textures, 0);
    oesTextureId = textures[0];
    GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, oesTextureId);
    // External OES textures take no mipmaps, so the filters are linear and the wrap is
    // clamp-to-edge.
    GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
    GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
    GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
    GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    surfaceTexture = new SurfaceTexture(oesTextureId);
  }

  /**
   * Runs callable on the helper's thread and waits for its result; on that thread it runs at once.
   */
  <T> T invoke(Callable<T> callable) {
    // On its own thread the callable runs directly; posting and then waiting there would block the
    // thread on itself.
    if (Thread.currentThread() == thread) {
      try {
        return callable.call();
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    }
    FutureTask<T> task = new FutureTask<>(callable);
    handler.post(task);
    try {
      return task.get();
    } catch (Exception e) {
      // Unwraps the ExecutionException, so the callable's own exception becomes the cause.
      throw new RuntimeException(e.getCause() != null ? e.getCause() : e);
    }
  }

  public SurfaceTexture getSurfaceTexture() {
    return surfaceTexture;
  }

  public Handler getHandler() {
    return handler;
  }

  /**
   * Releases the SurfaceTexture, the texture and the EGL context on the helper's thread, then
   * quits the thread.
   */
  public void dispose() {
    // The texture is deleted while the context is still current, so eglBase is released last.
    invoke(() -> {
      surfaceTexture.release();
      GLES20.glDeleteTextures(1, new int[] {oesTextureId}, 0);
      eglBase.release();
      return null;
    });
    // The thread quits only after invoke has returned. quitSafely still runs tasks that are
    // already queued.
    thread.quitSafely();
  }
}
