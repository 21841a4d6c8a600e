package com.rz.paas.log;

/**
 * Holds one native logger handle; ptr is 0 until init succeeds, and every wrapper returns quietly
 * while it is 0.
 */
class FileLog {

    protected long ptr = 0;

    /**
     * A second call is ignored while a handle exists, so new paths or sizes need releaseNative
     * first.
     */
    void nativeInit(String bufferPath, int bufferSize, String logPath, boolean compress) {
        if (ptr != 0) {
            return;
        }
        ptr = initNative(bufferPath, bufferSize, logPath, compress);
    }

    void printFile(String msg){
        if (ptr == 0){
            return;
        }
        writeNative(ptr,msg);
    }

    void flushAsyncNative() {
        if (ptr == 0) {
            return;
        }
        flushAsyncNative(ptr);
    }

    /**
     * Releases native memory and clears ptr, so later calls return quietly until nativeInit runs
     * again.
     */
    void releaseNative() {
        if (ptr == 0) {
            return;
        }
        releaseNative(ptr);
        ptr = 0;
    }

    void changeLogPathNative(String logpath) {
        if (ptr == 0) {
            return;
        }
        changeLogPathNative(ptr, logpath);
    }

    private static native long initNative(String bufferPath,int bufferSize,String logPath,boolean compress);
    private native void writeNative(long ptr,String log);
    private native void flushAsyncNative(long ptr);
    private native void releaseNative(long ptr);
    private native void changeLogPathNative(long ptr,String logpath);
}
