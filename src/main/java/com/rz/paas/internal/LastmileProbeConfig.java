package com.rz.paas.internal;

import com.rz.paas.annotation.CalledByNative;

/**
 * Last-mile probe settings; native code reads them through the getters below. The expected
 * bitrates are in bps.
 */
public class LastmileProbeConfig {
    /**
     * The app sets these fields. Native code calls the getters by name, so keep the getter names
     * and signatures.
     */
    public boolean probeUplink;
    public boolean probeDownlink;
    public int expectedUplinkBitrate;
    public int expectedDownlinkBitrate;

    @CalledByNative
    public boolean isProbeUplink() {
        return probeUplink;
    }

    @CalledByNative
    public boolean isProbeDownlink() {
        return probeDownlink;
    }

    @CalledByNative
    public int getExpectedUplinkBitrate() {
        return expectedUplinkBitrate;
    }

    @CalledByNative
    public int getExpectedDownlinkBitrate() {
        return expectedDownlinkBitrate;
    }
}
