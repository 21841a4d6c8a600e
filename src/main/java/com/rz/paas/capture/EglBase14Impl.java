/*
 * Sets up EGL14 in the constructor. It initializes the default display, chooses one config with
 * 8-bit RGB that is GLES 2 renderable and supports pbuffers, then creates a client-version-2
 * context, optionally sharing with another EglBase's raw context. Each failure throws
 * RuntimeException, with the EGL error code where one is read. createDummyPbufferSurface attaches
 * one 1x1 pbuffer, and makeCurrent binds that surface and the context to the calling thread.
 * release unbinds and destroys everything and terminates the display; any later call to release
 * does nothing.
 */
package com.rz.paas.capture;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;

/**
 * EglBase on android.opengl.EGL14: a GLES 2 context with an optional pbuffer surface.
 */
class EglBase14Impl implements EglBase14 {
  /**
   * Key/value pairs ended by EGL_NONE; no alpha or depth size is requested.
   */
  private static final int[] CONFIG_ATTRIBUTES = {
      EGL14.EGL_RED_SIZE, 8,
      EGL14.EGL_GREEN_SIZE, 8,
      EGL14.EGL_BLUE_SIZE, 8,
      EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
      EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT,
      EGL14.EGL_NONE
  };

  private EGLDisplay eglDisplay;
  private EGLConfig eglConfig;
  private EGLContext eglContext;
  /**
   * createDummyPbufferSurface checks this value to refuse a second surface.
   */
  private EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;

  EglBase14Impl(EglBase14.Context sharedContext) {
    eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
    int[] version = new int[2];
    // eglInitialize writes the major version into version[0] and the minor into version[1].
    if (!EGL14.eglInitialize(eglDisplay, version, 0, version, 1)) {
      throw new RuntimeException("Unable to initialize EGL14: 0x" + Integer.toHexString(EGL14.eglGetError()));
    }
    EGLConfig[] configs = new EGLConfig[1];
    int[] numConfigs = new int[1];
    // Asks for at most one config; a count of 0 means none matched.
    if (!EGL14.eglChooseConfig(eglDisplay, CONFIG_ATTRIBUTES, 0, configs, 0, 1, numConfigs, 0)
        || numConfigs[0] <= 0) {
      throw new RuntimeException("Unable to find any matching EGL config");
    }
    eglConfig = configs[0];
    // Sharing lets GL objects made in one context be used in the other.
    EGLContext shared = sharedContext == null ? EGL14.EGL_NO_CONTEXT : sharedContext.getRawContext();
    int[] contextAttributes = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
    eglContext = EGL14.eglCreateContext(eglDisplay, eglConfig, shared, contextAttributes, 0);
    if (eglContext == EGL14.EGL_NO_CONTEXT) {
      throw new RuntimeException("Failed to create EGL context");
    }
  }

  @Override
  public EglBase.Context getEglBaseContext() {
    // The context is captured in a local, so the returned wrapper keeps this handle even after
    // release resets the field.
    final EGLContext context = eglContext;
    return new EglBase14.Context() {
      @Override
      public EGLContext getRawContext() {
        return context;
      }
    };
  }

  @Override
  public void createDummyPbufferSurface() {
    if (eglSurface != EGL14.EGL_NO_SURFACE) {
      throw new RuntimeException("Already has an EGLSurface");
    }
    // 1x1 is enough, since the surface exists only to give makeCurrent something to bind.
    int[] surfaceAttributes = {EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE};
    eglSurface = EGL14.eglCreatePbufferSurface(eglDisplay, eglConfig, surfaceAttributes, 0);
    if (eglSurface == EGL14.EGL_NO_SURFACE) {
      throw new RuntimeException("Failed to create pixel buffer surface");
    }
  }

  @Override
  public void makeCurrent() {
    if (!EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)) {
      throw new RuntimeException("eglMakeCurrent failed: 0x" + Integer.toHexString(EGL14.eglGetError()));
    }
  }

  @Override
  public void release() {
    // A null display marks an earlier release, so a second call returns at once.
    if (eglDisplay == null) {
      return;
    }
    if (eglSurface != EGL14.EGL_NO_SURFACE) {
      EGL14.eglDestroySurface(eglDisplay, eglSurface);
      eglSurface = EGL14.EGL_NO_SURFACE;
    }
    // Unbinds the context from this thread before destroying it, so it is not destroyed while
    // still current.
    EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
    EGL14.eglDestroyContext(eglDisplay, eglContext);
    EGL14.eglReleaseThread();
    EGL14.eglTerminate(eglDisplay);
    eglContext = EGL14.EGL_NO_CONTEXT;
    eglDisplay = null;
  }
}
