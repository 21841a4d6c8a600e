/*
 * Picks a camera and builds a capturer for it through either the Camera1 or the Camera2
 * enumerator. Every public entry point creates an enumerator and passes it to createCameraCapturer
 * with a facing preference. That method first tries each device facing the requested way, in list
 * order. It then tries each remaining device and returns the first non-null capturer, or null if
 * none works.
 */
package com.rz.paas.capture;

import android.content.Context;
import android.os.Build;

public class CameraFactory {

  private static boolean isAndroidM() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
  }

  /**
   * Ignores context and passes true for isFrontCamera to the Camera1 enumerator, without capture to
   * texture.
   */
  public static VideoCapturer createVideoCapture(Context context,
      CameraVideoCapturer.CameraEventsHandler eventsHandler) {
    return createCamera1Capturer(false, true, eventsHandler);
  }

  /**
   * Context is ignored here as well; this overload differs from the one above only in taking the
   * facing flag from the caller.
   */
  public static VideoCapturer createVideoCapture(Context context, boolean isFrontCamera,
      CameraVideoCapturer.CameraEventsHandler eventsHandler) {
    return createCamera1Capturer(false, isFrontCamera, eventsHandler);
  }

  /**
   * captureToTexture only configures the Camera1Enumerator; device choice is left to the shared
   * search below.
   */
  public static VideoCapturer createCamera1Capturer(boolean captureToTexture, boolean isFrontCamera,
      CameraVideoCapturer.CameraEventsHandler eventsHandler) {
    return createCameraCapturer(new Camera1Enumerator(captureToTexture), isFrontCamera, eventsHandler);
  }

  /**
   * The Camera2 path always prefers a front-facing device and falls back to the others.
   */
  public static VideoCapturer createCamera2Capturer(Context context,
      CameraVideoCapturer.CameraEventsHandler eventsHandler) {
    return createCameraCapturer(new Camera2Enumerator(context), true, eventsHandler);
  }

  /**
   * Two passes over one device list: the first takes devices that match the wanted facing, and the
   * second takes those that do not. For example, wanting front with devices [back0, front1] tries
   * front1 first, and tries back0 only if front1 gave null.
   */
  private static VideoCapturer createCameraCapturer(CameraEnumerator enumerator,
      boolean isFrontCamera, CameraVideoCapturer.CameraEventsHandler eventsHandler) {
    String[] deviceNames;
    VideoCapturer videoCapturer;
    deviceNames = enumerator.getDeviceNames();

    for (String deviceName : deviceNames) {
      if (isFrontCamera) {        //前置摄像头
        if (enumerator.isFrontFacing(deviceName)) {
          videoCapturer = enumerator.createCapturer(deviceName, eventsHandler);

          if (videoCapturer != null) {
            return videoCapturer;
          }
        }
      } else {                   //后置摄像头
        if (enumerator.isBackFacing(deviceName)) {
          videoCapturer = enumerator.createCapturer(deviceName, eventsHandler);

          if (videoCapturer != null) {
            return videoCapturer;
          }
        }
      }
    }

    //使用其他摄像头
    for (String deviceName : deviceNames) {
      // The conditions here negate those of the first pass, so devices already tried as preferred
      // are skipped.
      if (isFrontCamera) {        //前置摄像头
        if (!enumerator.isFrontFacing(deviceName)) {
          videoCapturer = enumerator.createCapturer(deviceName, eventsHandler);

          if (videoCapturer != null) {
            return videoCapturer;
          }
        }
      } else {                   //后置摄像头
        if (!enumerator.isBackFacing(deviceName)) {
          videoCapturer = enumerator.createCapturer(deviceName, eventsHandler);

          if (videoCapturer != null) {
            return videoCapturer;
          }
        }
      }
    }

    // Reached when the list is empty or every createCapturer call returned null; callers must
    // handle it, as VideoSource does.
    return null;
  }
}
