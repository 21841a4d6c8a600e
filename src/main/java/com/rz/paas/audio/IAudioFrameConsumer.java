package com.rz.paas.audio;

/**
 * data and length are parallel arrays. The default consumer reads only index 0.
 */
public interface  IAudioFrameConsumer {
    /**
     * 消费数据
     * @param data 数据
     * @param length 数据的长度
     * @param streamtype 流类型
     * @param samplespersec 采样率
     * @param rawtimestamp 时间戳
     */
    void consumeAudioData(byte[][] data,int[] length,int streamtype,int samplePerChannel,int chanelnum,int samplespersec,long rawtimestamp);
}
