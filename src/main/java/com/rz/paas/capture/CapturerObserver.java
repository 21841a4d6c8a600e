/*
 * Callbacks a capturer uses to report start, stop and frames.
 */
package com.rz.paas.capture;

public interface CapturerObserver {

  void onCapturerStarted(boolean success);
  void onCapturerStopped();
  void onFrameCaptured(VideoFrame frame);
}
