/*
 * Plays PCM that native code pushes in packets. startPlayer builds a streaming AudioTrack and
 * starts a PlayAudioThread; addAudioData puts each packet in a bounded queue and wakes that
 * thread, which takes packets in order and writes them to the track, waiting on a lock while the
 * queue is empty. stopPlayer sets the exit flag, interrupts the thread, empties the queue, then
 * stops and releases the track. The queue and the track are shared between the caller's thread and
 * the playback thread.
 */
package com.rz.paas.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Process;

import com.rz.paas.annotation.CalledByNative;
import com.rz.paas.log.RZLog;
import com.rz.paas.utils.Constant;

import java.util.concurrent.ArrayBlockingQueue;

public class DBAudioPlayer {
    private static final String TAG = "DBAudioPlayer";
    private AudioTrack mAudioTrack;
    private static final int DEFAULT_MODE_TYPE = AudioManager.STREAM_MUSIC;
    private static final int DEFAULT_SAMPLE_RATE = 16000;
    private static final int DEFAULT_CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_STEREO;
    private static final int DEFAULT_AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
    private int defaultStreamType = AudioManager.STREAM_VOICE_CALL;
    private static final int DEFAULT_PLAY_MODE = AudioTrack.MODE_STREAM;
    private boolean mIsPlayStarted = false;
    /**
     * startPlayer replaces this with the AudioTrack.getMinBufferSize result before it is used.
     */
    private int mMinBufferSize = 640;//采样率16000/50
    /**
     * Declared before audioQueue so the queue initializer reads 20 as its capacity; the overflow
     * check in addAudioData uses the same value.
     */
    private int audioLength = 20;// 播放队列的缓存大小



    private ArrayBlockingQueue<byte[]> audioQueue = new ArrayBlockingQueue<>(audioLength);
    private PlayAudioThread mPlayAudioThread;
    /**
     * volatile so the playback loop sees a stop request made on another thread.
     */
    private volatile boolean mPlayThreadExitFlag = false;

    @CalledByNative
    private int  startPlayer(int streamType, int sampleRate, int audioChannel,int audioFormat) {
        // A second start while playing returns 0 without touching the existing track or thread.
        if (mIsPlayStarted) {
            return 0;
        }

        mMinBufferSize = AudioTrack.getMinBufferSize(sampleRate, audioChannel, audioFormat);
        if (mMinBufferSize == AudioTrack.ERROR_BAD_VALUE) {
            return Constant.ERR_ADM_PLAYBACK_UNKNOWN_ERROR;
        }

        try {
            // The track gets twice the minimum buffer; a minimum of 640 bytes gives 1280.
            mAudioTrack = new AudioTrack(streamType, sampleRate, audioChannel, audioFormat,
                    mMinBufferSize*2, DEFAULT_PLAY_MODE);
            if (mAudioTrack.getState() == AudioTrack.STATE_UNINITIALIZED) {
                mAudioTrack.release();
                mAudioTrack = null;
                return Constant.ERR_ADM_START_PLAYBACK;
            }
            // The thread starts only after a usable track exists, because run returns at once if
            // mAudioTrack is null.
            if (mPlayAudioThread == null) {
                mPlayThreadExitFlag = false;
                mPlayAudioThread = new PlayAudioThread();
                mPlayAudioThread.start();
            }
        }catch (Exception e)
        {
            RZLog.e(TAG, "startPlayer hasException" + e.getMessage());
            return Constant.ERR_ADM_START_PLAYBACK;
        }

        mIsPlayStarted = true;

        return 0;
    }

    @CalledByNative
    public void stopPlayer() {
        if (!mIsPlayStarted) {
            return;
        }
        if (mPlayAudioThread != null) {
            // The flag is set before the interrupt so the loop ends whether it is blocked in wait
            // or between writes.
            mPlayThreadExitFlag = true;
           mPlayAudioThread.interrupt();
            mPlayAudioThread = null;
        }

        // Queued packets are dropped so a later start does not play stale audio.
        audioQueue.clear();
        if (mAudioTrack != null) {
            if (mAudioTrack.getState() != AudioTrack.STATE_UNINITIALIZED) {
                /**
                 * 未处于停止状态时先调用 stop() 再 release()
                 */
                if (mAudioTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
                    try {
                        mAudioTrack.stop();
                    } catch (IllegalStateException e) {
                        mAudioTrack.release();
                        e.printStackTrace();
                    }
                }
                mAudioTrack.release();
                mAudioTrack = null;
                mIsPlayStarted = false;
            }
        }
    }


    @CalledByNative
    public int addAudioData(byte[] data)
    {
        //队列满时清空队列的数据
        if(audioQueue.size()>=audioLength){
            audioQueue.clear();
        }
        audioQueue.add(data);
        if (null != mPlayAudioThread) {
            mPlayAudioThread.notifyNewDataArrive();
        }
        return audioQueue.size();

    }

    @CalledByNative
    public void clearAudioqueue()
    {
        // Only a backlog of more than 3 packets is dropped; with 3 or fewer the queue is left as
        // is.
        if(null!=audioQueue&&audioQueue.size()>3){
            audioQueue.clear();
        }


    }

    public void setBalance(int max, int percent) {
        // max must be nonzero; for max 100 and percent 25 the balance is 0.25, giving left volume
        // 0.75 and right volume 0.25.
        float balance = (float) percent / max;
        if (null != mAudioTrack) {
            mAudioTrack.setStereoVolume(1.0f - balance, balance);
        }
    }

    class PlayAudioThread extends Thread {
        /**
         * Monitor that notifyNewDataArrive signals and run waits on.
         */
        private final Object SYNC = new Object();
        public void notifyNewDataArrive(){
            synchronized (SYNC){
                SYNC.notify();
            }
        }
        @Override
        public void run() {
            if  (mAudioTrack == null) {
                return;
            }
            try {
                // 提升播放线程优先级
                Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
            } catch (Exception e) {
                RZLog.e(TAG, "Set PlayAudioThread thread priority failed: " + e.getMessage());
            }

            try {
                mAudioTrack.play();
            }catch (Exception e)
            {
                RZLog.e(TAG, "mAudioTrack play hasExecption: " + e.getMessage());
                e.printStackTrace();
            }
            while (!mPlayThreadExitFlag) {
                try {
                    //取出一包数据
                    byte [] data=audioQueue.poll();
                    if(null!=data) {
                        // In stream mode this write blocks until the track has room for the
                        // packet.
                        mAudioTrack.write(data, 0, data.length);
                    }else{
                        synchronized (SYNC){
                            // A packet added since the poll has already notified, so it is not
                            // waited for.
                            if (audioQueue.isEmpty()) {
                                SYNC.wait();
                            }
                        }
                    }
                }catch (Exception e){
                    // Any exception, including the InterruptedException that stopPlayer's
                    // interrupt raises during wait, ends the thread.
                    break;
                }
            }
        }
    }


}
