/*
 * Base for the Camera1 and Camera2 capturers. startCapture, stopCapture, changeCaptureFormat and
 * switchCamera run their open and close work through surfaceTextureHelper.invoke on the helper's
 * thread. Subclasses supply openCamera, closeCamera and getSensorOrientation, and report back
 * through onOpenDone and onFrame. The capturing flag is set when an open begins and cleared on
 * close or failure; it gates frames and makes closing idempotent. Each frame's rotation comes from
 * the sensor orientation and facing, both fixed at open time, plus the current display rotation.
 * initialize must come first, because every path uses the helper, the context and the observer.
 */
package com.rz.paas.capture;

import android.content.Context;
import android.util.Log;
import android.view.Surface;
import android.view.WindowManager;

import java.util.Arrays;

/**
 * What the Camera1 and Camera2 capturers share: the VideoCapturer contract on the helper's
 * thread, the camera events, the frame rotation and the switch to the next camera.
 */
abstract class CameraCapturer implements CameraVideoCapturer {
  private static final String TAG = "CameraCapturer";

  private final CameraEnumerator enumerator;
  protected final CameraEventsHandler eventsHandler;
  protected String cameraName;
  protected Context applicationContext;
  protected SurfaceTextureHelper surfaceTextureHelper;
  private CapturerObserver capturerObserver;
  /**
   * The last requested size and rate; openOnCameraThread matches them against the camera's
   * formats.
   */
  private int width;
  private int height;
  private int framerate;
  // Touched on the helper's thread only.
  private boolean capturing;
  /**
   * Reset on each open, so onFirstFrameAvailable fires once per opened camera.
   */
  private boolean firstFrameReported;
  // Of the open camera; fixed while it stays open.
  private boolean frontFacing;
  private int sensorOrientation;

  CameraCapturer(String cameraName, CameraEventsHandler eventsHandler,
      CameraEnumerator enumerator) {
    this.cameraName = cameraName;
    this.eventsHandler = eventsHandler;
    this.enumerator = enumerator;
  }

  /**
   * Opens cameraName with the given format on the helper's thread; reports through onOpenDone.
   */
  protected abstract void openCamera(CameraEnumerationAndroid.CaptureFormat format) throws Exception;

  protected abstract void closeCamera();

  /**
   * The camera's mounting orientation in degrees.
   */
  protected abstract int getSensorOrientation();

  @Override
  public void initialize(SurfaceTextureHelper surfaceTextureHelper, Context context,
      CapturerObserver capturerObserver) {
    this.surfaceTextureHelper = surfaceTextureHelper;
    this.applicationContext = context;
    this.capturerObserver = capturerObserver;
  }

  @Override
  public void startCapture(int width, int height, int framerate) {
    // Stored before the hand-off, so openOnCameraThread reads them on the helper's thread.
    this.width = width;
    this.height = height;
    this.framerate = framerate;
    surfaceTextureHelper.invoke(() -> {
      openOnCameraThread();
      return null;
    });
  }

  @Override
  public void stopCapture() {
    surfaceTextureHelper.invoke(() -> {
      closeOnCameraThread();
      return null;
    });
  }

  @Override
  public void changeCaptureFormat(int width, int height, int framerate) {
    surfaceTextureHelper.invoke(() -> {
      // Reopens only if capture was running; a change while stopped opens nothing.
      boolean wasCapturing = capturing;
      closeOnCameraThread();
      this.width = width;
      this.height = height;
      this.framerate = framerate;
      if (wasCapturing) {
        openOnCameraThread();
      }
      return null;
    });
  }

  @Override
  public void dispose() {
    // Only stops capture; the helper and observer stay as initialize set them.
    stopCapture();
  }

  @Override
  public void switchCamera(CameraSwitchHandler switchEventsHandler) {
    surfaceTextureHelper.invoke(() -> {
      String[] deviceNames = enumerator.getDeviceNames();
      // With fewer than two devices the switch is refused, and the current capture is left
      // untouched.
      if (deviceNames.length < 2) {
        if (switchEventsHandler != null) {
          switchEventsHandler.onCameraSwitchError("No camera to switch to.");
        }
        return null;
      }
      // If the current name is not in the list, indexOf gives −1 and (−1 + 1) % n picks the first
      // device. For example, with names {"0","1"} and current "1", the index is 1 and (1 + 1) % 2
      // = 0 selects "0".
      int index = Arrays.asList(deviceNames).indexOf(cameraName);
      boolean wasCapturing = capturing;
      closeOnCameraThread();
      cameraName = deviceNames[(index + 1) % deviceNames.length];
      if (wasCapturing) {
        openOnCameraThread();
      }
      if (switchEventsHandler != null) {
        // Reports the new camera's facing even when it was not capturing and so was not opened.
        switchEventsHandler.onCameraSwitchDone(enumerator.isFrontFacing(cameraName));
      }
      return null;
    });
  }

  private void openOnCameraThread() {
    // A null format list makes this the requested size and rate unchanged.
    CameraEnumerationAndroid.CaptureFormat format = CameraEnumerationAndroid.getClosestSupportedFormat(
        enumerator.getSupportedFormats(cameraName), width, height, framerate);
    Log.i(TAG, "Opening camera " + cameraName + " with " + format);
    eventsHandler.onCameraOpening(cameraName);
    // Set before openCamera, so frames arriving during the open pass onFrame's check, and a
    // failure in onOpenDone can clear it again.
    capturing = true;
    firstFrameReported = false;
    frontFacing = enumerator.isFrontFacing(cameraName);
    // Facing and orientation are read once per open, not once per frame.
    sensorOrientation = getSensorOrientation();
    try {
      openCamera(format);
    } catch (Exception e) {
      // A synchronous throw goes down the same failure path as an asynchronous report from the
      // subclass.
      onOpenDone(false, "Failed to open camera " + cameraName + ": " + e.getMessage());
    }
  }

  private void closeOnCameraThread() {
    // Makes closing idempotent: stopping after a failed open, or disposing after a stop, neither
    // calls closeCamera again nor notifies the observer again.
    if (!capturing) {
      return;
    }
    capturing = false;
    closeCamera();
    capturerObserver.onCapturerStopped();
    eventsHandler.onCameraClosed();
  }

  /**
   * Called on the helper's thread once the camera is delivering frames, or has failed to open.
   */
  protected void onOpenDone(boolean success, String errorDescription) {
    if (!success) {
      Log.e(TAG, errorDescription);
      capturing = false;
      // Releases whatever the subclass had opened so far; both subclasses' closeCamera methods
      // skip fields that are still null.
      closeCamera();
      eventsHandler.onCameraError(errorDescription);
    }
    // The observer hears the outcome whether the open succeeded or failed.
    capturerObserver.onCapturerStarted(success);
  }

  /**
   * Hands one captured I420 buffer on as a frame; the caller keeps and releases its reference.
   */
  protected void onFrame(VideoFrame.Buffer buffer, long timestampNs) {
    // Frames that arrive after a close or a failed open are dropped.
    if (!capturing) {
      return;
    }
    if (!firstFrameReported) {
      firstFrameReported = true;
      eventsHandler.onFirstFrameAvailable();
    }
    // The frame wraps the caller's buffer; the caller releases its own reference after this
    // returns.
    capturerObserver.onFrameCaptured(new VideoFrame(buffer, getFrameOrientation(), timestampNs));
  }

  private int getFrameOrientation() {
    int rotation = getDisplayRotation();
    if (!frontFacing) {
      // For a back camera the display rotation is subtracted; for a front camera it is added. For
      // example, a back sensor at 90 with the display at 90 gives (90 + 270) % 360 = 0, and a
      // front sensor at 270 with the display at 90 gives (270 + 90) % 360 = 0.
      rotation = 360 - rotation;
    }
    // The modulo keeps the result within 0–359; a back sensor at 90 with the display at 0 gives
    // (90 + 360) % 360 = 90.
    return (sensorOrientation + rotation) % 360;
  }

  private int getDisplayRotation() {
    WindowManager windowManager =
        (WindowManager) applicationContext.getSystemService(Context.WINDOW_SERVICE);
    // Surface rotation constants map to degrees; ROTATION_0 and any other value fall to 0.
    switch (windowManager.getDefaultDisplay().getRotation()) {
      case Surface.ROTATION_90:
        return 90;
      case Surface.ROTATION_180:
        return 180;
      case Surface.ROTATION_270:
        return 270;
      default:
        return 0;
    }
  }
}
