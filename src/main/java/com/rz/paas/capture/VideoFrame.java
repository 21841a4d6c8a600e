/*
 * Pairs a ref-counted buffer with a rotation and a timestamp, and forwards retain and release to
 * that buffer, so holding the frame is the same as holding its buffer.
 */
package com.rz.paas.capture;

import java.nio.ByteBuffer;

/**
 * One captured frame: a ref-counted buffer, its clockwise rotation in degrees and its timestamp.
 */
public class VideoFrame implements RefCounted {

  public interface Buffer extends RefCounted {
    int getWidth();
    int getHeight();
    /**
     * The buffer as I420; the caller releases the result.
     */
    I420Buffer toI420();
  }

  public interface I420Buffer extends Buffer {
    ByteBuffer getDataY();
    ByteBuffer getDataU();
    ByteBuffer getDataV();
    int getStrideY();
    int getStrideU();
    int getStrideV();
  }

  private final Buffer buffer;
  private final int rotation;
  private final long timestampNs;

  public VideoFrame(Buffer buffer, int rotation, long timestampNs) {
    this.buffer = buffer;
    this.rotation = rotation;
    this.timestampNs = timestampNs;
  }

  public Buffer getBuffer() {
    return buffer;
  }

  public int getRotation() {
    return rotation;
  }

  public long getTimestampNs() {
    return timestampNs;
  }

  public int getRotatedWidth() {
    // Rotations of 90 and 270 swap the sides: a 640x480 buffer at 90 gives rotated width 480,
    // while 0 and 180 keep 640.
    return rotation % 180 == 0 ? buffer.getWidth() : buffer.getHeight();
  }

  public int getRotatedHeight() {
    return rotation % 180 == 0 ? buffer.getHeight() : buffer.getWidth();
  }

  @Override
  public void retain() {
    buffer.retain();
  }

  @Override
  public void release() {
    buffer.release();
  }
}
