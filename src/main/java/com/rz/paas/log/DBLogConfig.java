/*
 * Holds the settings for the file loggers and creates them through the nested Builder, whose
 * defaults cover any setter not called. Setters only store values; all checks happen in build,
 * which hands the builder to a private constructor that copies each field and then validates. The
 * resulting fields stay public and mutable: StatisticsLog.init fills in an empty filePath or
 * fileName on the object it receives, then reads the path, name, buffer size and interval to open
 * and schedule its log.
 */
package com.rz.paas.log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DBLogConfig {
    /**
     * 缓存区大小(单位：KB)
     */
    public int bufferSize;

    /**
     * 最多保存多少个日志文件 默认4个
     */
    public int maxFileCount;

    /**
     * 日志文件最多保留的时间 默认保留2天
     */
    public int maxFileSaveTime;

    /**
     * 单个文件大小
     */
    public int maxSingleFileSize;

    /**
     * 日志文件保存路径
     */
    public String filePath;
    /**
     * 日志文件名称
     */
    public String fileName;

    /**
     * 日志上传服务器地址
     */
    public String logServerUrl;

    /**
     * 日志上传的间隔(ms)
     */
    public int uploadInterval;

    /**
     * 开关：是否需要上传文件到服务器 默认不上传
     */
    public boolean shouldUpload;

    /**
     * Takes each value directly rather than from a Builder, and rejects a null or empty
     * logServerUrl when shouldUpload is true; filePath is not checked here.
     */
    private DBLogConfig(int bufferSize, int maxSingleFileSize, int maxFileCount, int maxFileSaveTime, int uploadInterval, boolean shouldUpload, String filePath, String fileName, String logServerUrl) {
        this.bufferSize = bufferSize;
        this.maxSingleFileSize = maxSingleFileSize;
        this.maxFileCount = maxFileCount;
        this.maxFileSaveTime = maxFileSaveTime;
        this.filePath = filePath;
        this.fileName = fileName;
        this.uploadInterval = uploadInterval;
        this.logServerUrl = logServerUrl;
        this.shouldUpload = shouldUpload;

        if (this.shouldUpload){
            if (logServerUrl == null || "".equals(this.logServerUrl)){
                throw new NullPointerException("DBLogConfig.logServerUrl can`t null when you set shouldUpload is true,please check!!!");
            }
        }
    }

    /**
     * Defaults are 5120 for bufferSize, 4 files, 2 for maxFileSaveTime, 10,485,760 (1024*1024*10)
     * for maxSingleFileSize, 60,000 ms between uploads, uploads off, no path or URL, and the
     * current date as the file name.
     */
    public static class Builder {

        /**
         * 缓存区大小(单位：KB)
         */
        private int bufferSize = 1024*5;

        /**
         * 最多保存多少个日志文件 默认4个
         */
        private int maxFileCount = 4;

        /**
         * 日志文件最多保留的时间 默认保留2天
         */
        private int maxFileSaveTime = 2;

        /**
         * 单个文件大小 默认大小为10M
         */
        private int maxSingleFileSize = 1024 * 1024 * 10;

        /**
         * 日志文件保存路径
         */
        private String filePath;

        /**
         * 日志文件名称
         */
        private String fileName = new SimpleDateFormat("yyyy_MM_dd", Locale.getDefault()).format(new Date());

        /**
         * 日志上传的间隔(ms)
         */
        private int uploadInterval = 1000 * 60;

        /**
         * 日志上传服务器地址
         */
        private String logServerUrl;

        /**
         * 开关：是否需要上传文件到服务器 默认不上传
         */
        private boolean shouldUpload = false;

        /**
         * The default fileName is formatted when the builder is created, so a builder made before
         * midnight and built after it keeps the earlier day's name.
         */
        public Builder() {
        }

        /**
         * 设置缓存大小
         *
         * @param bufferSize 传递的(单位：KB)
         */
        public Builder setBufferSize(int bufferSize) {
            // Stored without checks; StatisticsLog passes it to the native logger unchanged, while
            // FileLogImpl multiplies it by 1024, turning the default 5120 into 5,242,880.
            this.bufferSize = bufferSize;
            return this;
        }

        /**
         * 设置单个文件大小
         *
         * @param maxSingleFileSize 默认大小为10M
         */
        public Builder setMaxSingleFileSize(int maxSingleFileSize) {
            this.maxSingleFileSize = maxSingleFileSize;
            return this;
        }

        /**
         * 设置更新日志的个数
         *
         * @param maxFileCount 最多保存多少个日志文件 默认4个
         */
        public Builder setMaxFileCount(int maxFileCount) {
            this.maxFileCount = maxFileCount;
            return this;
        }

        /**
         * 设置更新日志的保存时间
         *
         * @param maxFileSaveTime 默认保存两天
         */
        public Builder setMaxFileSaveTime(int maxFileSaveTime) {
            this.maxFileSaveTime = maxFileSaveTime;
            return this;
        }

        /**
         * 设置日志文件保存路径
         */
        public Builder setFilePath(String filePath) {
            this.filePath = filePath;
            return this;
        }

        /**
         * 设置日志文件名称
         *
         * @param fileName 默认时间yyyy_MM_dd
         */
        public Builder setFileName(String fileName) {
            // Null or an empty string is accepted; StatisticsLog.init then replaces it with the
            // current date in year_month_day form.
            this.fileName = fileName;
            return this;
        }

        /**
         * 设置日志文件上传地址
         */
        public Builder setLogServerUrl(String logServerUrl) {
            this.logServerUrl = logServerUrl;
            return this;
        }

        /**
         * 设置日志上传间隔时间
         *
         * @param uploadInterval (单位毫秒)
         */
        public Builder setUploadInterval(int uploadInterval) {
            // StatisticsLog waits this long before the first collection and again after each one,
            // so 60,000 gives one upload pass per minute.
            this.uploadInterval = uploadInterval;
            return this;
        }

        /**
         * 是否需要上传文件
         */
        public Builder setShouldUpload(boolean shouldUpload) {
            this.shouldUpload = shouldUpload;
            return this;
        }

        /**
         * Each call validates and creates a new object from the builder's current values, so one
         * builder can produce several configs.
         */
        public DBLogConfig build() {
            return new DBLogConfig(this);
        }
    }

    @Override
    public String toString() {
        return "DBLogConfig{" +
                "bufferSize=" + bufferSize +
                ", maxSingleFileSize=" + maxSingleFileSize +
                ", maxFileCount=" + maxFileCount +
                ", maxFileSaveTime=" + maxFileSaveTime +
                ", uploadInterval=" + uploadInterval +
                ", shouldUpload=" + shouldUpload +
                ", filePath='" + filePath + '\'' +
                ", fileName='" + fileName + '\'' +
                ", logServerUrl='" + logServerUrl + '\'' +
                '}';
    }

    /**
     * Validation runs after all fields are copied, checking filePath before the upload URL, so a
     * missing path is reported first.
     */
    private DBLogConfig(Builder builder) {
        this.bufferSize = builder.bufferSize;
        this.maxSingleFileSize = builder.maxSingleFileSize;
        this.maxFileCount = builder.maxFileCount;
        this.maxFileSaveTime = builder.maxFileSaveTime;
        this.filePath = builder.filePath;
        this.fileName = builder.fileName;
        this.uploadInterval = builder.uploadInterval;
        this.logServerUrl = builder.logServerUrl;
        this.shouldUpload = builder.shouldUpload;

        if (filePath == null){
            throw new NullPointerException("DBLogConfig.filePath can`t null,please check!!!");
        }

        if (shouldUpload){
            // Only null is rejected here; an empty URL passes.
            if (logServerUrl == null){
                throw new NullPointerException("DBLogConfig.logServerUrl can`t null when you set shouldUpload is true,please check!!!");
            }
        }
    }
}
