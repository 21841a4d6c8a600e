/*
 * Ties the shared EGL context type to an android.opengl EGLContext.
 */
package com.rz.paas.capture;

import android.opengl.EGLContext;

public interface EglBase14 extends EglBase {

  interface Context extends EglBase.Context {
    EGLContext getRawContext();
  }
}
