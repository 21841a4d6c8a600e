package com.rz.paas.capture;

/**
 * A VideoCapturer on a camera device: reports camera events and can move to another camera.
 */
public interface CameraVideoCapturer extends VideoCapturer {

  /**
   * CameraCapturer calls these on the helper's thread.
   */
  interface CameraEventsHandler {
    void onCameraError(String errorDescription);
    void onCameraDisconnected();
    void onCameraFreezed(String errorDescription);
    void onCameraOpening(String cameraName);
    void onFirstFrameAvailable();
    void onCameraClosed();
  }

  /**
   * CameraCapturer calls exactly one of these per switchCamera; done carries whether the new
   * camera faces front.
   */
  interface CameraSwitchHandler {
    void onCameraSwitchDone(boolean isFrontCamera);
    void onCameraSwitchError(String errorDescription);
  }

  /**
   * Moves to the next camera of the same enumerator; the handler may be null.
   */
  void switchCamera(CameraSwitchHandler switchEventsHandler);
}
