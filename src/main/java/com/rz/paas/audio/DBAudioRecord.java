/*
 * Captures microphone PCM and hands it to native code. Native code constructs the object, stores
 * its handle with setNativeAudioRecord, creates the recorder with initRecordIng and calls start,
 * which checks permission, begins recording and launches a worker that reads fixed-size chunks and
 * passes each to sendRecordData with a timestamp. stop clears the handle, ends the worker loop,
 * waits for the worker and releases the recorder; nativeAudioRecord and aloop are volatile because
 * the worker reads them.
 */
package com.rz.paas.audio;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Process;
import android.os.SystemClock;
import android.util.Log;

import com.rz.paas.annotation.CalledByNative;
import com.rz.paas.internal.PermissionsProcess;
import com.rz.paas.log.RZLog;
import com.rz.paas.utils.Constant;

public class DBAudioRecord {

    private static final String TAG = "DBAudioRecordlog";
    /**
     * Zero means no receiver; the worker copies it into a local once per chunk so the check and
     * the send use the same value.
     */
    private volatile long nativeAudioRecord = 0;
    private Thread aworker;
    private volatile boolean aloop = false;

    private AudioRecord mic;
    private static final int SAMPLERATE = 16000;
    private static final int CHANNEL = AudioFormat.CHANNEL_IN_MONO;
    private static final int AUDIOFORMAT = AudioFormat.ENCODING_PCM_16BIT;
    /**
     * Serves as both the recorder buffer size and the read size; at 16 kHz mono 16-bit that is 320
     * samples, or 20 ms.
     */
    private static final int PUSH_AUDIO_LENGTH = 640;//采样率16000/50
    private Context context;


    @CalledByNative
    private void setNativeAudioRecord(long _nativeAudioRecord) {
        this.nativeAudioRecord = _nativeAudioRecord;
    }

    @CalledByNative
    DBAudioRecord() {
        Log.e(TAG, "DBAudioRecord: ");
        RZLog.i("DBAudioRecord constr");
    }

    @CalledByNative
    private int initRecordIng(int samplerate,int channel,int audioFormat) {
        Log.e(TAG, "DBAudioRecord: initRecordIng");
        RZLog.i("DBAudioRecord initRecordIng");
        try {
            // The format argument is replaced by 16-bit PCM, so its zero fallback below never
            // applies; a zero rate or channel falls back to 16000 or mono.
            audioFormat =  AudioFormat.ENCODING_PCM_16BIT;
            mic = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION,
                    samplerate != 0 ? samplerate : SAMPLERATE,
                    channel != 0 ? channel : CHANNEL,
                    audioFormat != 0 ? audioFormat : AUDIOFORMAT,
                    PUSH_AUDIO_LENGTH);
            if (mic.getState() != AudioRecord.STATE_INITIALIZED) {
                mic.release();
                mic = null;
                return Constant.ERR_ADM_RECORD_UNKNOWN_ERROR;
            }
            return 0;
        } catch (Exception ex) {
            RZLog.e("DBAudioRecord initRecordIng fail " + ex.getMessage());
            return Constant.ERR_ADM_RECORD_UNKNOWN_ERROR;
        }
    }

    @CalledByNative
    private int start(Context context) {
        if (aloop) return 0;
        Log.e(TAG, "DBAudioRecord:  start");
        this.context = context;
        if (!PermissionsProcess.checkAudioPermission(context)) { //判断录音权限
            return Constant.ERR_ADM_NO_PERMISSION;
        }
        RZLog.i("DBAudioRecord start");
        try {
            mic.startRecording();
        } catch (Exception e) {
            e.printStackTrace();
            RZLog.e("DBAudioRecord start fail " + e.getLocalizedMessage());
            stopMic();
            return Constant.ERR_ADM_INIT_RECORDING;
        }
        aworker = new Thread(new Runnable() {
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
                startAudio();
            }
        });
        // aloop is set before the worker starts so its loop condition already holds.
        aloop = true;
        aworker.start();
        return 0;
    }

    @CalledByNative
    private void stop() {
        Log.e(TAG, "DBAudioRecord: stop");
        RZLog.i("DBAudioRecord stop");
        // Clearing the handle first stops forwarding even before the worker has exited.
        nativeAudioRecord = 0;
        stopPublishAudio();
    }

    /**
     * 录音线程的主体
     */
    private void startAudio() {
        if (mic == null) return;
        while (mic != null && mic.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) ;
        // Timestamps advance 20 per chunk sent: starting from 1000 the first chunk is stamped 1020
        // and the second 1040; chunks read while the handle is zero add nothing.
        long updateTime = SystemClock.elapsedRealtime();
        byte[] pcmBuffer = new byte[PUSH_AUDIO_LENGTH];
        while (aloop && !Thread.interrupted()) {
            int ret = mic.read(pcmBuffer, 0, pcmBuffer.length);
            // A read error releases the recorder and ends the worker.
            if ((ret == AudioRecord.ERROR_INVALID_OPERATION) || (ret == AudioRecord.ERROR_BAD_VALUE) || (ret == AudioRecord.ERROR)) {
                stopMic();
                RZLog.e("DBAudioRecord startAudio fail read ret=" + ret);
                return;
            }
            long record = nativeAudioRecord;
            if (record != 0) {
                updateTime += 20;
                sendRecordData(record, pcmBuffer, pcmBuffer.length, updateTime);
            }

        }
    }

    private native void sendRecordData(long nativeAudioRecord, byte[] buffer, int len, long ts);


    private void stopPublishAudio() {
        if (!aloop) return;
        RZLog.i("stopPublishAudio");
        aloop = false;
        // The worker finishes its read before the recorder is released under it.
        try {
            aworker.join();
        } catch (InterruptedException e) {
            // The interrupt flag is restored and the recorder is still released.
            Thread.currentThread().interrupt();
        }
        stopMic();
    }

    private void stopMic() {
        aloop = false;
        if (mic == null) return;
        mic.setRecordPositionUpdateListener(null);
        // stop can throw IllegalStateException when not recording; the release in finally runs
        // either way.
        try {
            mic.stop();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } finally {
            if (mic != null) {
                mic.release();
                mic = null;
            }
        }
    }
}
