package com.rz.paas.capture;

/**
 * EGL context holder used by the capture path; create() gives the EGL14 implementation.
 */
public interface EglBase {
  /**
   * Wraps the raw EGL context so it can be shared with another EglBase.
   */
  interface Context {
  }

  /**
   * A context that shares with no other.
   */
  static EglBase create() {
    return new EglBase14Impl(null);
  }

  /**
   * sharedContext must come from an EglBase14, or the cast throws ClassCastException.
   */
  static EglBase create(Context sharedContext) {
    return new EglBase14Impl((EglBase14.Context) sharedContext);
  }

  Context getEglBaseContext();

  void createDummyPbufferSurface();

  void makeCurrent();

  void release();
}
