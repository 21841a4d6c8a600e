/*
 * Wraps one natively allocated block as three I420 planes and frees it through JniCommon when the
 * reference count reaches zero. allocate sizes the block for packed planes, and the constructor
 * cuts Y, U and V views from it at consecutive offsets. Each getter returns a fresh slice of one
 * view, so a caller moving its position does not affect other callers. toI420 returns this same
 * object with one more reference, so each result needs its own release.
 */
package com.rz.paas.capture;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * I420 planes packed in one buffer from JniCommon, handed back once the last reference is
 * released.
 */
public class JavaI420Buffer implements VideoFrame.I420Buffer {
  private final int width;
  private final int height;
  private final ByteBuffer memory;
  private final ByteBuffer dataY;
  private final ByteBuffer dataU;
  private final ByteBuffer dataV;
  private final int strideY;
  private final int strideUV;
  /**
   * Starts at 1 because the creator holds the first reference; the memory is freed only after that
   * reference is released too.
   */
  private final AtomicInteger refCount = new AtomicInteger(1);

  private JavaI420Buffer(int width, int height, ByteBuffer memory, int strideY, int strideUV) {
    this.width = width;
    this.height = height;
    this.memory = memory;
    this.strideY = strideY;
    this.strideUV = strideUV;
    // Chroma rows round up. Example: width 5, height 3 gives strideY 5, strideUV 3, chromaHeight
    // 2, sizeY 15 and sizeUV 6, so U is 15..21 and V is 21..27, which is the 27 bytes allocate
    // asks for (5*3 + 2*3*2).
    int chromaHeight = (height + 1) / 2;
    int sizeY = strideY * height;
    int sizeUV = strideUV * chromaHeight;
    dataY = slice(memory, 0, sizeY);
    dataU = slice(memory, sizeY, sizeUV);
    dataV = slice(memory, sizeY + sizeUV, sizeUV);
  }

  private static ByteBuffer slice(ByteBuffer memory, int offset, int size) {
    // Working on a duplicate leaves memory's own position and limit untouched; slice then makes
    // index 0 of the view fall on offset.
    ByteBuffer duplicate = memory.duplicate();
    duplicate.position(offset);
    duplicate.limit(offset + size);
    return duplicate.slice();
  }

  /**
   * A buffer of width x height with strides width and (width + 1) / 2.
   */
  public static JavaI420Buffer allocate(int width, int height) {
    int strideUV = (width + 1) / 2;
    int size = width * height + 2 * strideUV * ((height + 1) / 2);
    ByteBuffer memory = JniCommon.nativeAllocateByteBuffer(size);
    return new JavaI420Buffer(width, height, memory, width, strideUV);
  }

  @Override
  public int getWidth() {
    return width;
  }

  @Override
  public int getHeight() {
    return height;
  }

  @Override
  public ByteBuffer getDataY() {
    return dataY.slice();
  }

  @Override
  public ByteBuffer getDataU() {
    return dataU.slice();
  }

  @Override
  public ByteBuffer getDataV() {
    return dataV.slice();
  }

  @Override
  public int getStrideY() {
    return strideY;
  }

  @Override
  public int getStrideU() {
    return strideUV;
  }

  @Override
  public int getStrideV() {
    return strideUV;
  }

  @Override
  public VideoFrame.I420Buffer toI420() {
    retain();
    return this;
  }

  @Override
  public void retain() {
    refCount.incrementAndGet();
  }

  @Override
  public void release() {
    // Memory is freed only on the step from 1 to 0, so no plane may be read once the count has
    // reached zero.
    if (refCount.decrementAndGet() == 0) {
      JniCommon.nativeFreeByteBuffer(memory);
    }
  }
}
