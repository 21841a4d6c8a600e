/*
 * Groups a last-mile probe's state and round-trip time with the uplink and downlink one-way
 * results, all set by the constructor marked @CalledByNative.
 */
package com.rz.paas.stats;

import com.rz.paas.annotation.CalledByNative;

public class LastmileProbeResult {

    public short state; //探测状态值
    public int rtt;// RTT数值
    /**
     * The constructor overwrites this initializer with its argument, so a null argument leaves the
     * field null.
     */
    public LastmileProbeOneWayResult uplinkReport = new LastmileProbeOneWayResult();//上行网络质量结果
    public LastmileProbeOneWayResult downlinkReport = new LastmileProbeOneWayResult(); //下行网络质量结果

    @CalledByNative
    public LastmileProbeResult(short state, int rtt, LastmileProbeOneWayResult uplinkReport, LastmileProbeOneWayResult downlinkReport) {
        this.state = state;
        this.rtt = rtt;
        this.uplinkReport = uplinkReport;
        this.downlinkReport = downlinkReport;
    }

    @Override
    public String toString() {
        // The nested reports print through their own toString, or as "null".
        return "LastmileProbeResult{" +
                "state=" + state +
                ", rtt=" + rtt +
                ", uplinkReport=" + uplinkReport +
                ", downlinkReport=" + downlinkReport +
                '}';
    }
}
