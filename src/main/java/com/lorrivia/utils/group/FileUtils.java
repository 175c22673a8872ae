package com.lorrivia.utils.group;

import com.lorrivia.utils.NXLog;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {
    private final String TAG = "FileUtils";

    private static FileUtils sInstance = new FileUtils();
    public static FileUtils getInstance() { return sInstance; }

    /**
     * Closes and ignores a failure to close; null is allowed.
     */
    public void closeQuietly(Closeable closeable) {
        if (closeable == null)
            return;
        try {
            closeable.close();
        } catch (IOException e) {
            NXLog.w(TAG, "closeQuietly\n%s", e);
        }
    }

    /**
     * Replaces the file's content with the bytes.
     */
    public void writeBytesToFile(File file, byte[] bytes) {
        FileOutputStream os = null;
        try {
            os = new FileOutputStream(file);
            os.write(bytes);
            os.flush();
        } catch (IOException e) {
            e.printStackTrace();
            NXLog.w(TAG, "writeBytesToFile\n%s", e);
        } finally {
            closeQuietly(os);
        }
    }

    /**
     * Creates the missing parent folders, then the empty file if it does not exist.
     */
    public void createNewFileAndParentDir(File file) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            NXLog.w(TAG, "createNewFileAndParentDir\n%s", e);
        }
    }

}
