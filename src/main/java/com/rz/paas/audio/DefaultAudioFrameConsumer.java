/*
 * Forwards audio frames to the native audio source whose handle it was built with, passing only
 * the first buffer and first length of the arrays; with a zero handle frames are dropped.
 */
package com.rz.paas.audio;

public class DefaultAudioFrameConsumer implements IAudioFrameConsumer{
    private long nativeAudioSourceInstance = 0;

    public DefaultAudioFrameConsumer(long nativeAudioSourceInstance) {
        this.nativeAudioSourceInstance = nativeAudioSourceInstance;
    }

    public static native void nativeConsumeAudioData(long nativeAudioSourceInstance,byte[] buffer,int length,int streamtype,int samplePerChannel,int chanelnum,int samplespersec,long rawtimestamp);
    @Override
    public void consumeAudioData(byte[][] data, int[] length, int streamtype, int samplePerChannel, int chanelnum, int samplespersec, long rawtimestamp) {
        if(nativeAudioSourceInstance!=0){
            nativeConsumeAudioData(nativeAudioSourceInstance,data[0],length[0],streamtype,samplePerChannel,chanelnum,samplespersec,rawtimestamp);
        }

    }

}
