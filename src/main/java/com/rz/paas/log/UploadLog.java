/*
 * Posts one log copy file to the server and deletes it only when the post succeeds; on failure the
 * file stays, so the next upload scan sends it again.
 */
package com.rz.paas.log;

import com.rz.paas.utils.FileUtil;
import com.rz.paas.utils.OkhttpUtils;

import java.io.File;

public class UploadLog {

    /**
     * 本地日志提交到服务器
     */
    public static void updateLocalLogFile(String url, File logDirFile) {
        if (logDirFile == null || !logDirFile.exists()) {
            return;
        }
        // The file's own name is sent as the upload name.
        OkhttpUtils.getInstance().postFile(
                url,
                logDirFile,
                logDirFile.getName(),
                new OkhttpUtils.ResultCallback<String>() {
                    @Override
                    public void onSuccess(String data) {
                        deleteLogFile(logDirFile);
                    }

                    @Override
                    public void onFail(Exception e) {

                    }
                }
        );
    }

    private static void deleteLogFile(File file) {
        //只删除文件，文件夹不处理
        if (file == null) {
            return;
        }
        // Only plain files are deleted; directories are left alone.
        if (file.isDirectory()) {
            return;
        }
        FileUtil.deleteFile(file.getAbsolutePath());
    }
}
