/*
 * Singleton that opens the native logger in the configured directory, buffering in a hidden
 * .logCache file there and writing to the file name plus .txt.
 */
package com.rz.paas.log;

import java.io.File;

public class FileLogImpl extends FileLog {
    private FileLogImpl() {
    }

    public void init(DBLogConfig config) {
        if (config == null) {
            throw new NullPointerException("StatisticsLog.init parameter config can`t null;please check!!");
        }
        File logDir = new File(config.filePath);
        String buffer_path = config.filePath + File.separator + ".logCache";
        String log_path = config.filePath + File.separator + config.fileName + ".txt";
        // bufferSize is scaled from KB to bytes; compression is off.
        nativeInit(buffer_path, config.bufferSize * 1024, log_path, false);
    }

    private static class SingleFileLogImplHolder {
        private static FileLogImpl INSTANCE = new FileLogImpl();
    }

    public static FileLogImpl getInstance() {
        return SingleFileLogImplHolder.INSTANCE;
    }
}
