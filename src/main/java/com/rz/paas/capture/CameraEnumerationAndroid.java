package com.rz.paas.capture;

import java.util.ArrayList;
import java.util.List;

/**
 * Capture formats of a camera, and the choice of the one closest to a request.
 */
public class CameraEnumerationAndroid {

  public static class CaptureFormat {
    public final int width;
    public final int height;
    public final int minFramerate;
    public final int maxFramerate;

    public CaptureFormat(int width, int height, int minFramerate, int maxFramerate) {
      this.width = width;
      this.height = height;
      this.minFramerate = minFramerate;
      this.maxFramerate = maxFramerate;
    }

    @Override
    public String toString() {
      return width + "x" + height + "@[" + minFramerate + ":" + maxFramerate + "]";
    }
  }

  /**
   * Every size with every frame rate range; sizes are {width, height}, ranges {min, max} in fps.
   */
  static List<CaptureFormat> combine(List<int[]> sizes, List<int[]> framerateRanges) {
    // Empty when either list is empty; 3 sizes with 2 ranges give 6 formats.
    List<CaptureFormat> formats = new ArrayList<>();
    for (int[] size : sizes) {
      for (int[] range : framerateRanges) {
        formats.add(new CaptureFormat(size[0], size[1], range[0], range[1]));
      }
    }
    return formats;
  }

  /**
   * The supported format nearest in size to width x height, preferring ranges that hold
   * framerate; the request itself when nothing is known of the camera.
   */
  static CaptureFormat getClosestSupportedFormat(List<CaptureFormat> formats, int width,
      int height, int framerate) {
    CaptureFormat closest = new CaptureFormat(width, height, framerate, framerate);
    long bestScore = Long.MAX_VALUE;
    // A null list, like an empty one, leaves the request itself as the answer.
    if (formats == null) {
      return closest;
    }
    for (CaptureFormat format : formats) {
      long fpsMiss = Math.max(0, format.minFramerate - framerate)
          + Math.max(0, framerate - format.maxFramerate);
      // Each fps outside the range costs 10000, outweighing most size gaps. For 640x360@30,
      // 640x480@[15:30] scores 120, while 640x360@[15:24] scores 60000.
      long score = Math.abs(format.width - width) + Math.abs(format.height - height)
          + fpsMiss * 10000;
      // Strict less-than keeps the first of equal scores.
      if (score < bestScore) {
        bestScore = score;
        closest = format;
      }
    }
    return closest;
  }
}
