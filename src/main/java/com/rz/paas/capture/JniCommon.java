/*
 * Declares two native methods: one allocates a ByteBuffer of a given size and the other frees such
 * a buffer.
 */
package com.rz.paas.capture;

import java.nio.ByteBuffer;

//提供可被native层直接使用的ByteBuffer
public class JniCommon {

  public static native ByteBuffer nativeAllocateByteBuffer(int size);
  public static native void nativeFreeByteBuffer(ByteBuffer buffer);
}
