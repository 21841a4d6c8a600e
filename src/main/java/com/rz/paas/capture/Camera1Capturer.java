/*
 * Captures from android.hardware.Camera. openCamera sets the preview size, frame-rate range and
 * NV21 format, hands the camera three buffers and starts the preview. Each preview callback
 * converts its filled buffer into a new I420 buffer, passes it to CameraCapturer.onFrame, then
 * returns the byte array to the camera for reuse. closeCamera detaches the callback before
 * stopping and releasing the camera. The camera field also lets callbacks from a camera that has
 * since been closed be ignored.
 */
package com.rz.paas.capture;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.SystemClock;

/**
 * Capturer on android.hardware.Camera: NV21 preview callbacks with callback buffers, turned into
 * I420 frames.
 */
class Camera1Capturer extends CameraCapturer {
  /**
   * Three buffers rotate through the camera; when all three are held, the camera drops frames
   * rather than allocating new ones.
   */
  private static final int NUMBER_OF_CAPTURE_BUFFERS = 3;

  private Camera camera;
  private int frameWidth;
  private int frameHeight;

  Camera1Capturer(String cameraName, CameraEventsHandler eventsHandler,
      CameraEnumerator enumerator) {
    super(cameraName, eventsHandler, enumerator);
  }

  @Override
  protected void openCamera(CameraEnumerationAndroid.CaptureFormat format) throws Exception {
    camera = Camera.open(Integer.parseInt(cameraName));
    // The preview needs a target even though frames come from the callback.
    camera.setPreviewTexture(surfaceTextureHelper.getSurfaceTexture());
    Camera.Parameters parameters = camera.getParameters();
    parameters.setPreviewSize(format.width, format.height);
    // Camera1 takes frame rates in thousandths of a frame per second, so a 15–30 fps format
    // becomes 15000–30000.
    parameters.setPreviewFpsRange(format.minFramerate * 1000, format.maxFramerate * 1000);
    parameters.setPreviewFormat(ImageFormat.NV21);
    camera.setParameters(parameters);
    frameWidth = format.width;
    frameHeight = format.height;
    // NV21 is 12 bits per pixel, so each buffer for 640x480 is 460800 bytes.
    int frameSize = frameWidth * frameHeight * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8;
    for (int i = 0; i < NUMBER_OF_CAPTURE_BUFFERS; i++) {
      camera.addCallbackBuffer(new byte[frameSize]);
    }
    camera.setPreviewCallbackWithBuffer(new Camera.PreviewCallback() {
      @Override
      public void onPreviewFrame(byte[] data, Camera callbackCamera) {
        onPreviewFrameData(data, callbackCamera);
      }
    });
    camera.startPreview();
    onOpenDone(true, null);
  }

  private void onPreviewFrameData(byte[] data, Camera callbackCamera) {
    // A callback from anything but the current camera, such as one arriving after closeCamera set
    // the field to null, is dropped without returning its buffer.
    if (callbackCamera != camera) {
      return;
    }
    JavaI420Buffer buffer = JavaI420Buffer.allocate(frameWidth, frameHeight);
    YuvHelper.NV21ToI420(data, frameWidth, frameHeight, buffer);
    onFrame(buffer, SystemClock.elapsedRealtimeNanos());
    // onFrame's caller keeps the reference, so it is released here once the frame has been handed
    // on.
    buffer.release();
    // Returning the array is what lets the camera fill it with a later frame.
    callbackCamera.addCallbackBuffer(data);
  }

  @Override
  protected void closeCamera() {
    if (camera == null) {
      return;
    }
    // The callback is removed first, so no frame arrives during stopPreview and release.
    camera.setPreviewCallbackWithBuffer(null);
    camera.stopPreview();
    camera.release();
    camera = null;
  }

  @Override
  protected int getSensorOrientation() {
    return Camera1Enumerator.getCameraInfo(cameraName).orientation;
  }
}
