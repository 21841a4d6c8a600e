package com.rz.paas.log;

import android.util.Log;

/**
 * SDK log: each line goes to logcat and, once FileLogImpl.init has run, to the SDK's log file.
 */
public class RZLog {
    private static final String TAG = "RZLog";

    public static void i(String msg) {
        Log.i(TAG, msg);
        // The file line copies the logcat form, "I/RZLog: msg", and ends with its own newline.
        FileLogImpl.getInstance().printFile("I/" + TAG + ": " + msg + "\n");
    }

    public static void e(String msg) {
        // Logs under the tag RZLog.
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
        FileLogImpl.getInstance().printFile("E/" + tag + ": " + msg + "\n");
    }
}
