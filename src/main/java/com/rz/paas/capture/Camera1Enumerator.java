/*
 * Lists android.hardware.Camera devices under the names "0" to count−1 and answers facing
 * questions from Camera.CameraInfo. To find the supported formats it opens the camera briefly,
 * reads its preview sizes and fps ranges, converts the rates from thousandths to whole frames per
 * second, and pairs every size with every range. The camera is released in a finally block.
 * Capturers made here are Camera1Capturer instances, which use getCameraInfo for the sensor
 * orientation.
 */
package com.rz.paas.capture;

import android.hardware.Camera;

import java.util.ArrayList;
import java.util.List;

/**
 * Cameras of android.hardware.Camera, named by their index.
 */
public class Camera1Enumerator implements CameraEnumerator {
  private final boolean captureToTexture;

  /**
   * Frames are NV21 preview callbacks either way; the flag is kept as given.
   */
  public Camera1Enumerator(boolean captureToTexture) {
    this.captureToTexture = captureToTexture;
  }

  @Override
  public String[] getDeviceNames() {
    // Names are decimal indices that other methods parse back with Integer.parseInt; a non-numeric
    // name throws NumberFormatException there.
    String[] names = new String[Camera.getNumberOfCameras()];
    for (int i = 0; i < names.length; i++) {
      names[i] = String.valueOf(i);
    }
    return names;
  }

  @Override
  public boolean isFrontFacing(String deviceName) {
    return getCameraInfo(deviceName).facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
  }

  @Override
  public boolean isBackFacing(String deviceName) {
    return getCameraInfo(deviceName).facing == Camera.CameraInfo.CAMERA_FACING_BACK;
  }

  @Override
  public List<CameraEnumerationAndroid.CaptureFormat> getSupportedFormats(String deviceName) {
    Camera camera = null;
    try {
      camera = Camera.open(Integer.parseInt(deviceName));
      Camera.Parameters parameters = camera.getParameters();
      List<int[]> sizes = new ArrayList<>();
      for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
        sizes.add(new int[] {size.width, size.height});
      }
      List<int[]> ranges = new ArrayList<>();
      List<int[]> fpsRanges = parameters.getSupportedPreviewFpsRange();
      if (fpsRanges != null) {
        // Camera1 gives frame rates in thousandths of a frame per second.
        for (int[] range : fpsRanges) {
          // The minimum is rounded up and the maximum down, so 7500–30000 becomes 8–30 and stays
          // within what the camera supports.
          ranges.add(new int[] {(range[Camera.Parameters.PREVIEW_FPS_MIN_INDEX] + 999) / 1000,
              range[Camera.Parameters.PREVIEW_FPS_MAX_INDEX] / 1000});
        }
      }
      return CameraEnumerationAndroid.combine(sizes, ranges);
    } catch (RuntimeException e) {
      // An open failure, including a NumberFormatException from a bad name, yields null;
      // getClosestSupportedFormat then falls back to the requested format.
      return null;
    } finally {
      if (camera != null) {
        camera.release();
      }
    }
  }

  @Override
  public CameraVideoCapturer createCapturer(String deviceName,
      CameraVideoCapturer.CameraEventsHandler eventsHandler) {
    return new Camera1Capturer(deviceName, eventsHandler, this);
  }

  static Camera.CameraInfo getCameraInfo(String deviceName) {
    Camera.CameraInfo info = new Camera.CameraInfo();
    Camera.getCameraInfo(Integer.parseInt(deviceName), info);
    return info;
  }
}
