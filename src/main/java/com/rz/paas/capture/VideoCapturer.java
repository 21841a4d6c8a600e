/*
 * Frame source lifecycle, as VideoSource uses it: initialize with a texture helper, context and
 * observer, then start. Change the format as needed, and end with stop or dispose.
 */
package com.rz.paas.capture;

import android.content.Context;

public interface VideoCapturer {

  void initialize(SurfaceTextureHelper surfaceTextureHelper, Context context,
      CapturerObserver capturerObserver);

  void startCapture(int width, int height, int framerate);

  void stopCapture() throws InterruptedException;

  void changeCaptureFormat(int width, int height, int framerate);

  void dispose();
}
