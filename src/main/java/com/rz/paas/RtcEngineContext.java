/*
 * Holds the settings RtcEngine.create reads, with getters tagged @CalledByNative so native code
 * can fetch them. The constructor fills only context, apppId and handler; envConfig, regionCode
 * and codecPriority are public fields that stay null, 0 and 0 until the caller assigns them.
 */
package com.rz.paas;

import android.content.Context;

import com.rz.paas.annotation.CalledByNative;

public class RtcEngineContext {
    public Context context;
    public String apppId;
    public IRtcEngineEventHandler handler;
    public String envConfig;
    public int regionCode;
    public int codecPriority;

    /**
     * RtcEngine.create returns null when context is null, so a real Android Context is needed
     * here.
     */
    public RtcEngineContext(Context context, String appId, IRtcEngineEventHandler handler) {
        this.context = context;
        this.apppId = appId;
        this.handler = handler;
    }

    @CalledByNative
    public Context getContext() {
        return context;
    }

    @CalledByNative
    public String getApppId() {
        return apppId;
    }

    @CalledByNative
    public IRtcEngineEventHandler getHandler() {
        return handler;
    }

    @CalledByNative
    public String getEnvConfig() {
        return envConfig;
    }

    @CalledByNative
    public int getRegionCode() {
        return regionCode;
    }

    @CalledByNative
    public int getCodecPriority() {
        return codecPriority;
    }

    @Override
    public String toString() {
        return "RtcEngineContext{" +
                "context=" + context +
                ", apppId='" + apppId + '\'' +
                ", handler=" + handler +
                ", envConfig='" + envConfig + '\'' +
                ", regionCode=" + regionCode +
                ", codecPriority=" + codecPriority +
                '}';
    }
}
