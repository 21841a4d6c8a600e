package com.rz.paas.utils;

import java.io.File;

public class FileUtil {

    /**
     * Deletes the file at path; a missing file is left alone.
     */
    public static boolean deleteFile(String path) {
        File file = new File(path);
        // Returns false for a missing path or a directory; a directory is never deleted.
        return file.isFile() && file.delete();
    }
}
