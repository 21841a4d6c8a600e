/*
 * Enumerates camera2 devices by their CameraManager ids and answers every question from
 * CameraCharacteristics. getSupportedFormats pairs every YUV_420_888 output size with every AE
 * target fps range. Failures become values instead of exceptions: an empty id list, null
 * characteristics, a null format list, or a facing of −1 that matches neither front nor back.
 * Camera2Capturer reads the sensor orientation through getCharacteristics.
 */
package com.rz.paas.capture;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.util.Range;
import android.util.Size;

import java.util.ArrayList;
import java.util.List;

/**
 * Cameras of android.hardware.camera2, named by their camera id.
 */
public class Camera2Enumerator implements CameraEnumerator {
  private final Context context;
  private final CameraManager cameraManager;

  public Camera2Enumerator(Context context) {
    this.context = context;
    this.cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
  }

  @Override
  public String[] getDeviceNames() {
    try {
      return cameraManager.getCameraIdList();
    } catch (CameraAccessException e) {
      // On an access failure the list is empty, so CameraCapturer.switchCamera reports that there
      // is no camera to switch to.
      return new String[0];
    }
  }

  @Override
  public boolean isFrontFacing(String deviceName) {
    return getLensFacing(deviceName) == CameraCharacteristics.LENS_FACING_FRONT;
  }

  @Override
  public boolean isBackFacing(String deviceName) {
    return getLensFacing(deviceName) == CameraCharacteristics.LENS_FACING_BACK;
  }

  @Override
  public List<CameraEnumerationAndroid.CaptureFormat> getSupportedFormats(String deviceName) {
    CameraCharacteristics characteristics = getCharacteristics(deviceName);
    if (characteristics == null) {
      // An unknown device gives null rather than an empty list; getClosestSupportedFormat treats
      // either as nothing known and returns the request.
      return null;
    }
    List<int[]> sizes = new ArrayList<>();
    StreamConfigurationMap map =
        characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
    // Only YUV_420_888 sizes are listed, because that is the format of Camera2Capturer's
    // ImageReader.
    Size[] outputSizes = map == null ? null : map.getOutputSizes(ImageFormat.YUV_420_888);
    if (outputSizes != null) {
      for (Size size : outputSizes) {
        sizes.add(new int[] {size.getWidth(), size.getHeight()});
      }
    }
    List<int[]> ranges = new ArrayList<>();
    Range<Integer>[] fpsRanges =
        characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
    if (fpsRanges != null) {
      for (Range<Integer> range : fpsRanges) {
        ranges.add(new int[] {range.getLower(), range.getUpper()});
      }
    }
    // If either list is empty, the combination is empty, and getClosestSupportedFormat then
    // returns the requested format unchanged.
    return CameraEnumerationAndroid.combine(sizes, ranges);
  }

  @Override
  public CameraVideoCapturer createCapturer(String deviceName,
      CameraVideoCapturer.CameraEventsHandler eventsHandler) {
    return new Camera2Capturer(context, deviceName, eventsHandler, this);
  }

  CameraCharacteristics getCharacteristics(String deviceName) {
    try {
      return cameraManager.getCameraCharacteristics(deviceName);
    } catch (CameraAccessException | RuntimeException e) {
      return null;
    }
  }

  private int getLensFacing(String deviceName) {
    CameraCharacteristics characteristics = getCharacteristics(deviceName);
    Integer facing = characteristics == null ? null : characteristics.get(CameraCharacteristics.LENS_FACING);
    // −1 matches neither LENS_FACING_FRONT nor LENS_FACING_BACK, so an unknown device counts as
    // neither front- nor back-facing.
    return facing == null ? -1 : facing;
  }
}
