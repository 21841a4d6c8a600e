/*
 * Ties the shared EGL context type to a javax.microedition EGLContext.
 */
package com.rz.paas.capture;

import javax.microedition.khronos.egl.EGLContext;

public interface EglBase10 extends EglBase {
  interface Context extends EglBase.Context {
    EGLContext getRawContext();
  }
}
