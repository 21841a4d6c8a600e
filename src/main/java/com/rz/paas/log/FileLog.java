package com.rz.paas.log;

/**
 * Holds one native logger handle; prt is 0 until init succeeds, and every wrapper returns quietly
 * while it is 0.
 */
class FileLog {

    protected long prt = 0;

    /**
     * A second call is ignored while a handle exists, so new paths or sizes need releaseNative
     * first.
     */
    void nativeInit(String bufferPath, int bufferSize, String logPath, boolean compress) {
        if (prt != 0) {
            return;
        }
        prt = initNative(bufferPath, bufferSize, logPath, compress);
    }

    void printFile(String msg){
        if (prt == 0){
            return;
        }
        writeNative(prt,msg);
    }

    void flushAsyncNative() {
        if (prt == 0) {
            return;
        }
        flushAsyncNative(prt);
    }

    /**
     * Releases native memory and clears prt, so later calls return quietly until nativeInit runs
     * again.
     */
    void releaseNative() {
        if (prt == 0) {
            return;
        }
        releaseNative(prt);
        prt = 0;
    }

    void changeLogPathNative(String logpath) {
        if (prt == 0) {
            return;
        }
        changeLogPathNative(prt, logpath);
    }

    private static native long initNative(String bufferPath,int bufferSize,String logPath,boolean compress);
    private native void writeNative(long prt,String log);
    private native void flushAsyncNative(long prt);
    private native void releaseNative(long prt);
    private native void changeLogPathNative(long prt,String logpath);
}
