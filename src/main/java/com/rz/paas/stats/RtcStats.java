/*
 * Session-wide counters for a stay in a room: duration, byte totals, bit rates per direction and
 * per medium, user count, delays, loss rates, and CPU and memory usage. A no-argument constructor
 * leaves every field at 0. An all-field constructor marked @CalledByNative copies twenty-three
 * values in declaration order.
 */
package com.rz.paas.stats;

import com.rz.paas.annotation.CalledByNative;

public class RtcStats {

    /** 用户加入房间至离开房间之间通话耗时（秒）*/
    public int totalDuration;
    /** 发送字节数(Byte)*/
    public long txBytes;
    /** 接收字节数(Byte) */
    public long rxBytes;
    /** 发送音频字节数(Byte) */
    public long txAudioBytes;
    /**  发送视频字节数(Byte) */
    public long txVideoBytes;
    /**  接收音频字节数(Byte) */
    public long rxAudioBytes;
    /**  接收视频字节数(Byte) */
    public long rxVideoBytes;
    /** 发送码率（kbps）*/
    public int txKBitRate;
    /** 接收码率（kbps）*/
    public int rxKBitRate;
    /** 音频发送码率（kbps）*/
    public int txAudioKBitRate;
    /** 音频接收码率（kbps）*/
    public int rxAudioKBitRate;
    /**  视频发送码率（kbps）*/
    public int txVideoKBitRate;
    /**  视频接收码率（kbps）*/
    public int rxVideoKBitRate;
    /**  房间内用户总数*/
    public int users;
    /** 下行网络延时（ms）。
     * */
    public int lastmileDelay;
    /** 发送丢包率(%) */
    public int txPacketLossRate;
    /** 接收丢包率(%) */
    public int rxPacketLossRate;
    /**  操作系统和应用程序的整体CPU使用率(%)*/
    public float cpuTotalUsage;
    /**  应用程序的CPU使用率(%)*/
    public float cpuAppUsage;
    /**  网关延迟*/
    public int gatewayRtt;
    /**  应用程序的内存使用率*/
    public float memoryAppUsageRatio;
    /**  系统的内存使用率*/
    public float memoryTotalUsageRatio;
    /**  应用程序的内存占用（kbytes） */
    public int memoryAppUsageInKbytes;

    /**
     * Leaves every numeric field at Java's default of 0, so an instance made here looks the same
     * as a session with no traffic.
     */
    public RtcStats(){

    }

    @CalledByNative
    public RtcStats(int totalDuration, long txBytes, long rxBytes, long txAudioBytes, long txVideoBytes,
                    long rxAudioBytes, long rxVideoBytes, int txKBitRate, int rxKBitRate,
                    int txAudioKBitRate, int rxAudioKBitRate, int txVideoKBitRate, int rxVideoKBitRate,
                    int users, int lastmileDelay, int txPacketLossRate, int rxPacketLossRate, float cpuTotalUsage,
                    float cpuAppUsage, int gatewayRtt, float memoryAppUsageRatio, float memoryTotalUsageRatio,
                    int memoryAppUsageInKbytes){
        this.totalDuration = totalDuration;
        // Byte totals use long, so counts past 2,147,483,647 bytes fit, while the rates and the
        // other counters are int.
        this.txBytes = txBytes;
        this.rxBytes = rxBytes;
        this.txAudioBytes = txAudioBytes;

        this.txVideoBytes = txVideoBytes;
        this.rxAudioBytes = rxAudioBytes;
        this.rxVideoBytes = rxVideoBytes;
        // Rates are in kbps and totals are in bytes, and nothing here derives one from the other.
        // For example, 1,250,000 bytes sent in 10 s is 1000 kbps.
        this.txKBitRate = txKBitRate;

        this.rxKBitRate = rxKBitRate;
        this.txAudioKBitRate = txAudioKBitRate;
        this.rxAudioKBitRate = rxAudioKBitRate;
        this.txVideoKBitRate = txVideoKBitRate;

        this.rxVideoKBitRate = rxVideoKBitRate;
        this.users = users;
        this.lastmileDelay = lastmileDelay;
        this.txPacketLossRate = txPacketLossRate;

        this.rxPacketLossRate = rxPacketLossRate;
        // The CPU figures and memory ratios are floats, and memoryAppUsageInKbytes is the only
        // memory figure in absolute units.
        this.cpuTotalUsage = cpuTotalUsage;
        this.cpuAppUsage = cpuAppUsage;
        this.gatewayRtt = gatewayRtt;

        this.memoryAppUsageRatio = memoryAppUsageRatio;
        this.memoryTotalUsageRatio = memoryTotalUsageRatio;
        this.memoryAppUsageInKbytes = memoryAppUsageInKbytes;
    }

}
