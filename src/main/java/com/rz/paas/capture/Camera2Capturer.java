/*
 * Captures through camera2, asynchronously. openCamera creates a YUV_420_888 ImageReader and asks
 * CameraManager to open the device. onOpened then creates a capture session on the reader's
 * surface, and SessionCallback.onConfigured starts a repeating TEMPLATE_RECORD request with the
 * chosen fps range. Success is reported through onOpenDone only at that point. All callbacks run
 * on the helper's handler, so they are serialized with CameraCapturer's work on that thread. Each
 * image is copied plane by plane into a new I420 buffer that carries the image's timestamp.
 * closeCamera clears the session, device and reader, and a null cameraDevice tells late callbacks
 * that capture has ended.
 */
package com.rz.paas.capture;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.media.Image;
import android.media.ImageReader;
import android.util.Range;

import java.nio.ByteBuffer;
import java.util.Collections;

/**
 * Capturer on android.hardware.camera2: a repeating request into a YUV_420_888 ImageReader, each
 * image copied into an I420 buffer.
 */
class Camera2Capturer extends CameraCapturer {
  private final CameraManager cameraManager;
  private final Camera2Enumerator enumerator;
  private ImageReader imageReader;
  private CameraDevice cameraDevice;
  private CameraCaptureSession captureSession;

  Camera2Capturer(Context context, String cameraName, CameraEventsHandler eventsHandler,
      Camera2Enumerator enumerator) {
    super(cameraName, eventsHandler, enumerator);
    this.cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
    this.enumerator = enumerator;
  }

  @Override
  protected void openCamera(final CameraEnumerationAndroid.CaptureFormat format) throws Exception {
    // Two images let one be held while the next arrives; acquireLatestImage then skips any older
    // queued image.
    imageReader = ImageReader.newInstance(format.width, format.height, ImageFormat.YUV_420_888, 2);
    imageReader.setOnImageAvailableListener(reader -> {
      // Takes only the newest image, so a slow consumer drops frames instead of falling behind;
      // the result is null when no image is ready.
      Image image = reader.acquireLatestImage();
      if (image != null) {
        onImage(image);
        // Closing returns the image's slot to the reader; otherwise the reader stops delivering
        // after two images.
        image.close();
      }
    }, surfaceTextureHelper.getHandler());
    cameraManager.openCamera(cameraName, new CameraDevice.StateCallback() {
      @Override
      public void onOpened(CameraDevice camera) {
        // Stored before the session is created, so onConfigured, onDisconnected and onError can
        // tell whether this device is the current one.
        cameraDevice = camera;
        try {
          camera.createCaptureSession(Collections.singletonList(imageReader.getSurface()),
              new SessionCallback(format), surfaceTextureHelper.getHandler());
        } catch (Exception e) {
          onOpenDone(false, "Failed to create capture session: " + e.getMessage());
        }
      }

      @Override
      public void onDisconnected(CameraDevice camera) {
        // Only the current device's disconnect is reported; a device from an earlier open is
        // ignored.
        if (camera == cameraDevice) {
          eventsHandler.onCameraDisconnected();
        }
      }

      @Override
      public void onError(CameraDevice camera, int error) {
        // A null cameraDevice means the error came before onOpened, that is, the open itself
        // failed, so it is also reported as a failed open.
        if (camera == cameraDevice || cameraDevice == null) {
          onOpenDone(false, "Camera device error " + error);
        }
      }
    }, surfaceTextureHelper.getHandler());
  }

  private class SessionCallback extends CameraCaptureSession.StateCallback {
    private final CameraEnumerationAndroid.CaptureFormat format;

    SessionCallback(CameraEnumerationAndroid.CaptureFormat format) {
      this.format = format;
    }

    @Override
    public void onConfigured(CameraCaptureSession session) {
      // closeCamera ran between the open and this configuration, so the late session is closed and
      // nothing is reported.
      if (cameraDevice == null) {
        session.close();
        return;
      }
      captureSession = session;
      try {
        CaptureRequest.Builder builder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);
        builder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE,
            new Range<>(format.minFramerate, format.maxFramerate));
        builder.addTarget(imageReader.getSurface());
        session.setRepeatingRequest(builder.build(), null, surfaceTextureHelper.getHandler());
      } catch (Exception e) {
        onOpenDone(false, "Failed to start capture request: " + e.getMessage());
        return;
      }
      // Success is reported only once the repeating request is running, not when the device opens.
      onOpenDone(true, null);
    }

    @Override
    public void onConfigureFailed(CameraCaptureSession session) {
      session.close();
      onOpenDone(false, "Failed to configure capture session.");
    }
  }

  private void onImage(Image image) {
    int width = image.getWidth();
    int height = image.getHeight();
    JavaI420Buffer buffer = JavaI420Buffer.allocate(width, height);
    Image.Plane[] planes = image.getPlanes();
    copy(planes[0], buffer.getDataY(), buffer.getStrideY(), width, height);
    // The chroma planes are half size rounded up: a 641x481 image has 321x241 U and V planes.
    copy(planes[1], buffer.getDataU(), buffer.getStrideU(), (width + 1) / 2, (height + 1) / 2);
    copy(planes[2], buffer.getDataV(), buffer.getStrideV(), (width + 1) / 2, (height + 1) / 2);
    onFrame(buffer, image.getTimestamp());
    buffer.release();
  }

  private static void copy(Image.Plane plane, ByteBuffer dst, int dstStride, int width,
      int height) {
    // Passes the plane's row and pixel stride, so interleaved chroma with pixel stride 2 is
    // gathered into the packed I420 plane.
    YuvHelper.copyPlane(plane.getBuffer(), 0, plane.getRowStride(), plane.getPixelStride(), dst,
        dstStride, width, height);
  }

  @Override
  protected void closeCamera() {
    // The objects are closed in reverse order of creation: session, then device, then reader.
    if (captureSession != null) {
      captureSession.close();
      captureSession = null;
    }
    if (cameraDevice != null) {
      cameraDevice.close();
      cameraDevice = null;
    }
    if (imageReader != null) {
      imageReader.close();
      imageReader = null;
    }
  }

  @Override
  protected int getSensorOrientation() {
    CameraCharacteristics characteristics = enumerator.getCharacteristics(cameraName);
    Integer orientation = characteristics == null ? null
        : characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
    // If the characteristics or the orientation key are missing, the orientation defaults to 0.
    return orientation == null ? 0 : orientation;
  }
}
