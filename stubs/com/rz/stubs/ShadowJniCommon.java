package com.rz.stubs;

import com.rz.paas.capture.JniCommon;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;

/**
 * Stand-in for the native capture utilities (libdb_capture_utils_lib): direct buffers from the JVM.
 */
@Implements(JniCommon.class)
public class ShadowJniCommon {

    @Implementation
    protected static ByteBuffer nativeAllocateByteBuffer(int size) {
        return ByteBuffer.allocateDirect(size);
    }

    @Implementation
    protected static void nativeFreeByteBuffer(ByteBuffer buffer) {
        // the garbage collector takes direct buffers back
    }
}
