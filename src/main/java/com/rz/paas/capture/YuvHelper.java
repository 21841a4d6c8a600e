package com.rz.paas.capture;

import java.nio.ByteBuffer;

/**
 * I420 rotation and the conversions of camera images to I420, in Java.
 */
public class YuvHelper {

  /**
   * Turns an I420 image clockwise by 0, 90, 180 or 270 degrees into the destination planes, which
   * have the rotated size.
   */
  public static void I420Rotate(ByteBuffer srcY, int srcStrideY, ByteBuffer srcU, int srcStrideU,
      ByteBuffer srcV, int srcStrideV, ByteBuffer dstY, int dstStrideY, ByteBuffer dstU,
      int dstStrideU, ByteBuffer dstV, int dstStrideV, int srcWidth, int srcHeight,
      int rotationMode) {
    // Only multiples of 90 are accepted; 45 throws.
    if (rotationMode % 90 != 0) {
      throw new IllegalArgumentException("Unsupported rotation " + rotationMode);
    }
    // Chroma planes are half size, rounded up: a 5x3 image has 3x2 chroma planes.
    int chromaWidth = (srcWidth + 1) / 2;
    int chromaHeight = (srcHeight + 1) / 2;
    rotatePlane(srcY, srcStrideY, dstY, dstStrideY, srcWidth, srcHeight, rotationMode);
    rotatePlane(srcU, srcStrideU, dstU, dstStrideU, chromaWidth, chromaHeight, rotationMode);
    rotatePlane(srcV, srcStrideV, dstV, dstStrideV, chromaWidth, chromaHeight, rotationMode);
  }

  private static void rotatePlane(ByteBuffer src, int srcStride, ByteBuffer dst, int dstStride,
      int width, int height, int rotationMode) {
    // Folds any multiple of 90 into 0..270, so -90 acts as 270 and 450 as 90.
    int rotation = ((rotationMode % 360) + 360) % 360;
    for (int y = 0; y < height; y++) {
      for (int x = 0; x < width; x++) {
        int dstX = x;
        int dstY = y;
        if (rotation == 90) {
          // At 90, source row y becomes destination column height-1-y. In a 4x2 plane, pixel (0,0)
          // lands at (1,0).
          dstX = height - 1 - y;
          dstY = x;
        } else if (rotation == 180) {
          dstX = width - 1 - x;
          dstY = height - 1 - y;
        } else if (rotation == 270) {
          dstX = y;
          dstY = width - 1 - x;
        }
        // Absolute get and put leave the buffer positions alone. dstStride must hold the rotated
        // width, which is the height for 90 and 270.
        dst.put(dstY * dstStride + dstX, src.get(y * srcStride + x));
      }
    }
  }

  /**
   * NV21 (a Y plane, then V and U interleaved) into the planes of dst, which has the same size.
   */
  public static void NV21ToI420(byte[] nv21, int width, int height, JavaI420Buffer dst) {
    ByteBuffer src = ByteBuffer.wrap(nv21);
    int chromaWidth = (width + 1) / 2;
    int chromaHeight = (height + 1) / 2;
    // NV21 chroma starts after width*height luma bytes as V,U pairs. U starts one byte later, and
    // both step by 2.
    int chromaOffset = width * height;
    copyPlane(src, 0, width, 1, dst.getDataY(), dst.getStrideY(), width, height);
    copyPlane(src, chromaOffset + 1, chromaWidth * 2, 2, dst.getDataU(), dst.getStrideU(),
        chromaWidth, chromaHeight);
    copyPlane(src, chromaOffset, chromaWidth * 2, 2, dst.getDataV(), dst.getStrideV(),
        chromaWidth, chromaHeight);
  }

  /**
   * Copies one plane whose samples are pixelStride bytes apart and whose rows are rowStride bytes
   * apart (as an android.media.Image plane gives them) into a packed destination plane.
   */
  public static void copyPlane(ByteBuffer src, int srcOffset, int rowStride, int pixelStride,
      ByteBuffer dst, int dstStride, int width, int height) {
    for (int y = 0; y < height; y++) {
      int srcRow = srcOffset + y * rowStride;
      for (int x = 0; x < width; x++) {
        // Absolute indexes; destination bytes past width in each row are left as they were.
        dst.put(y * dstStride + x, src.get(srcRow + x * pixelStride));
      }
    }
  }
}
