package com.rz.stubs;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the native engine's file logger: each message is appended to the log file at once.
 */
@Implements(className = "com.rz.paas.log.FileLog")
public class ShadowFileLog {
    private static final AtomicLong nextHandle = new AtomicLong(1);
    private static final Map<Long, String> logPaths = new ConcurrentHashMap<>();

    @Resetter
    public static void reset() {
        logPaths.clear();
    }

    @Implementation
    protected static long initNative(String bufferPath, int bufferSize, String logPath, boolean compress) {
        long handle = nextHandle.getAndIncrement();
        logPaths.put(handle, logPath);
        return handle;
    }

    @Implementation
    protected void writeNative(long handle, String log) {
        String path = logPaths.get(handle);
        if (path == null) {
            return;
        }
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(log);
        } catch (IOException ignored) {
            // a log line that cannot be written is dropped, as the native logger does
        }
    }

    @Implementation
    protected void flushAsyncNative(long handle) {
        // every message is already in the file
    }

    @Implementation
    protected void releaseNative(long handle) {
        logPaths.remove(handle);
    }

    @Implementation
    protected void changeLogPathNative(long handle, String logPath) {
        if (logPaths.containsKey(handle)) {
            logPaths.put(handle, logPath);
        }
    }
}
