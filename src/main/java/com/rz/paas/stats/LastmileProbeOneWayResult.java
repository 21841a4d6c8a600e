/*
 * Carries packet loss, jitter, available bandwidth and quality for one direction of a last-mile
 * probe. LastmileProbeResult holds one of these for uplink and one for downlink.
 */
package com.rz.paas.stats;

import com.rz.paas.annotation.CalledByNative;

public class LastmileProbeOneWayResult {
    public int packetLossRate;//丢包率
    public int jitter;//抖动
    public int availableBandwidth;//可用带宽
    public int quality;//质量

    /**
     * Leaves every field at 0, and LastmileProbeResult uses it for its default reports.
     */
    public LastmileProbeOneWayResult() {
    }

    @CalledByNative
    public LastmileProbeOneWayResult(int packetLossRate, int jitter, int availableBandwidth, int quality) {
        this.packetLossRate = packetLossRate;
        this.jitter = jitter;
        this.availableBandwidth = availableBandwidth;
        this.quality = quality;
    }

    @Override
    public String toString() {
        // Lists all four values as bare integers with no units.
        return "LastmileProbeOneWayResult{" +
                "packetLossRate=" + packetLossRate +
                ", jitter=" + jitter +
                ", availableBandwidth=" + availableBandwidth +
                ", quality=" + quality +
                '}';
    }
}
