/*
 * Collects statistics records as JSON lines in a native-backed log file and uploads them
 * periodically. init resolves the directory and file name, creates a fresh InvokingPipeline and
 * opens the native logger; writeLog, collectAction and release all queue their work on that
 * pipeline. Each upload flushes the native buffer, copies the log to a numbered .copy file, posts
 * every non-empty .copy file in the directory through UploadLog, then truncates the log.
 * collectAction reschedules itself, so uploads repeat until release quits the pipeline.
 */
package com.rz.paas.log;

import android.content.Context;
import android.util.Log;

import com.rz.paas.annotation.CalledByNative;
import com.rz.paas.queue.impl.InvokingPipeline;
import com.rz.paas.utils.AndroidUniqueIdUtils;
import com.rz.paas.utils.JsonUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class StatisticsLog extends FileLog {

    /**
     * 统计日志文件名的后缀
     */
    private static final String FileSuffix = "_StatisticsLog";
    private Context context;
    private String log_path;
    private DBLogConfig config;
    /**
     * Next suffix for copy file names; reset to 0 by release.
     */
    private int index;
    /**
     * Replaced on each init; release compares against it to tell whether a newer init has taken
     * over.
     */
    private volatile InvokingPipeline writeSendLogPipeline;

    private StatisticsLog() {
    }


    private static class SingleStatisticsLogHolder {
        private static StatisticsLog INSTANCE = new StatisticsLog();
    }

    @CalledByNative
    public static StatisticsLog getInstance() {
        return SingleStatisticsLogHolder.INSTANCE;
    }

    /**
     * Mutates the passed config: an empty filePath becomes the app's log directory and an empty
     * fileName becomes today's date.
     */
    @CalledByNative
    public void init(Context context, DBLogConfig config) {
        this.context = context;
        this.config = config;

        if (this.config.filePath == null || "".equals(this.config.filePath)) {
            this.config.filePath = getLogDir(context);
        }

        if (config.fileName == null || "".equals(config.fileName)) {
            config.fileName = new SimpleDateFormat("yyyy_MM_dd", Locale.getDefault()).format(new Date());
        }
        // Must exist before init(config), since sendCollect queues onto it.
        writeSendLogPipeline = new InvokingPipeline("Live_Analysis");
        init(config);
    }

    @CalledByNative
    public void release() {
        // Queued behind pending writes so they reach the file before the final upload; the native
        // handle is dropped by zeroing ptr, not released. An init that comes before this runs keeps
        // its own state and pipeline.
        final InvokingPipeline pipeline = writeSendLogPipeline;
        pipeline.queueEvent(new InvokingPipeline.Action() {
            @Override
            public void run() {
                uploadFile();
                if (writeSendLogPipeline == pipeline) {
                    ptr = 0;
                    index = 0;
                    context = null;
                }
                pipeline.quit();
            }
        });
    }

    @CalledByNative
    public void updateLogNow() {
        sendCollect(0);
    }

    /**
     * The buffer goes in a sibling directory: filePath /a/logs and fileName x give buffer
     * /a/logs_StatisticsLog/.logCache and log /a/logs/x_StatisticsLog.txt; bufferSize is passed
     * unscaled.
     */
    void init(DBLogConfig config) {
        if (config == null) {
            throw new NullPointerException("StatisticsLog.init parameter config can`t null;please check!!");
        }
        File logDir = new File(config.filePath);
        String buffer_path = config.filePath + FileSuffix + File.separator + ".logCache";
        log_path = config.filePath + File.separator + config.fileName + FileSuffix + ".txt";
        nativeInit(buffer_path, config.bufferSize, log_path, false);
        sendCollect(config.uploadInterval);
    }

    private static String getLogDir(Context context) {
        // External app storage is tried first, falling back to internal storage when it is null.
        File file = context.getExternalFilesDir("rz_android_paas");
        // Possible if missing permissions/media is mounted etc.
        if (file == null) {
            file = new File(context.getFilesDir(), "rz_android_paas");
        }
        if (!file.exists()) {
            //不存在创建文件夹
            file.mkdir();
        }
        return file.getAbsolutePath();
    }

    @CalledByNative
    public void writeLog(final String content) {
        // Records are dropped before init sets context and after release clears it.
        if (context == null) {
            return;
        }
        writeSendLogPipeline.queueEvent(new InvokingPipeline.Action() {
            @Override
            public void run() {
                // The map is reused and cleared on each write, so every line carries exactly these
                // five keys.
                if (mObject == null) {
                    mObject = new HashMap<>();
                }
                mObject.clear();
                mObject.put("logType", 1);
                mObject.put("deviceId", AndroidUniqueIdUtils.getUniqueId(context));
                mObject.put("timestamp", System.currentTimeMillis());
                mObject.put("os", "android");
                mObject.put("content", content);
                // The trailing newline keeps one JSON record per line.
                printFile(JsonUtils.GsonString(mObject) + "\n");
            }
        });
    }

    private Map<String, Object> mObject = new HashMap<>();

    /**
     * 延迟delay毫秒后执行一次日志收集上传
     */
    public void sendCollect(int delay) {
        writeSendLogPipeline.queueEvent(collectAction, delay);
    }

    InvokingPipeline.Action collectAction = new InvokingPipeline.Action() {
        @Override
        public void run() {
            // uploadFile catches its own exceptions, so the next run is always scheduled even
            // after a failed upload.
            uploadFile();
            sendCollect(config.uploadInterval);
        }
    };

    /**
     * 把日志文件上传到日志服务器
     */
    public void uploadFile() {
        Log.e("StatisticsLog", "uploadFile: " + index);
        /**
         * 复制一份日志到其他文件，准备上传
         * 服务器返回上传成功后，才删除复制的文件
         */
        try {
            // Flushing first puts buffered native output into the file before its length is
            // checked and copied.
            flushAsyncNative();
            if (log_path == null) {
                return;
            }
            File sourceFile = new File(log_path);
            // A missing or empty log means nothing new to send.
            if (sourceFile.length() <= 0) {
                return;
            }

            // The counter makes each copy name unique, for example "x.txt0_StatisticsLog.copy" then
            // "x.txt1_StatisticsLog.copy"; it restarts at 0 after release, and names that still
            // hold an unsent copy are skipped.
            File copyFile;
            do {
                String copyLogPath = log_path + this.index + FileSuffix + ".copy";
                index += 1;
                copyFile = new File(copyLogPath);
            } while (copyFile.length() > 0);
            if (!copyFile.exists()) {
                copyFile.createNewFile();
            }
            copyFileByChannel(sourceFile, copyFile);

            // Scans the whole log directory, so copies left by earlier failed posts are sent
            // again; a copy is deleted only when the server reports success.
            File parentFile = sourceFile.getParentFile();
            if (parentFile.isDirectory()) {
                File[] logDirFiles = parentFile.listFiles();
                for (File file : logDirFiles) {
                    if (file.getName().contains(".copy") && file.length() > 0) {
                        UploadLog.updateLocalLogFile(config.logServerUrl, file);
                    }
                }
            }
            //先清空 避免文件一直很大
            clearInfoForFile(sourceFile);
        } catch (Exception e) {
            // Errors are printed and swallowed; the next scheduled run retries.
            e.printStackTrace();
        }
    }


    /**
     * 直接传送通道进行文件复制的方法
     *
     * @param source 原文件
     * @param dest   目标文件
     * @throws IOException
     */
    static void copyFileByChannel(File source, File dest) throws IOException {
        // The output stream starts the destination empty; size is read once, so bytes appended
        // later are not copied.
        try (
                FileChannel sourceChannel = new FileInputStream(source).getChannel();
                FileChannel targetChannel = new FileOutputStream(dest).getChannel();
        ) {
            for (long count = sourceChannel.size(); count > 0; ) {
                // transferTo may move fewer bytes than asked, so the loop advances the position
                // until all bytes are copied.
                long transferred = sourceChannel.transferTo(
                        sourceChannel.position(), count, targetChannel);
                sourceChannel.position(sourceChannel.position() + transferred);
                count -= transferred;
            }
        }
    }

    /**
     * 清空文件中的内容(不删除文件,清空文件内容)
     */
    static void clearInfoForFile(File file) {
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            // Opening without append truncates the file to zero length.
            FileWriter fileWriter = new FileWriter(file);
            fileWriter.write("");
            fileWriter.flush();
            fileWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
