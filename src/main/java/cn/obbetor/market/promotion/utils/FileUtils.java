/*
 * File helpers built around one data root: the app's external folder when one is available,
 * otherwise internal storage. Crash logs and photo files are created under paths derived from that
 * root.
 */
package cn.obbetor.market.promotion.utils;

import android.content.Context;
import android.text.TextUtils;

import cn.obbetor.market.promotion.app.EDJApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 文件操作
 */
public class FileUtils {

    /**
     * The app's data root: its folder on external storage, or its private files folder when
     * there is none.
     */
    public static String getBaseDataDir(Context context) {
        // Null when shared storage is not available, hence the fallback to the internal files
        // directory.
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getPath();
    }

    public static boolean writeFile(String path, String content) {
        OutputStream out = null;
        try {
            out = new FileOutputStream(path);
            // Null content writes an empty file. Text is encoded as UTF-8, and any existing file
            // is truncated first.
            out.write(content == null ? new byte[0] : content.getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Only local files are deleted: an empty path or a photo address (http) is left alone.
     */
    public static boolean deleteFile(String path) {
        if (TextUtils.isEmpty(path) || path.contains("http")) {
            return false;
        }
        return deleteFile(new File(path));
    }

    public static boolean deleteFile(File file) {
        // False for null, and whenever File.delete fails, including for a missing file.
        return file != null && file.delete();
    }

    public static boolean isFileExist(String path) {
        // True only for an existing regular file, so a directory path gives false.
        return !TextUtils.isEmpty(path) && new File(path).isFile();
    }

    /**
     * Writes the report to crash/<time>.txt under the data root.
     */
    public static boolean saveCrashLog(String content) {
        File dir = new File(getBaseDataDir(EDJApp.getInstance()), "crash");
        // The mkdirs result is ignored. If the folder is still missing, writeFile fails and
        // returns false.
        dir.mkdirs();
        return writeFile(new File(dir, System.currentTimeMillis() + ".txt").getPath(), content);
    }

    /**
     * Creates dirPath/fileName, and the folder when it is missing.
     */
    public static File createPhotoFile(String dirPath, String fileName) throws IOException {
        File dir = new File(dirPath);
        // exists is checked first because mkdirs returns false for a folder that already exists.
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dirPath);
        }
        File file = new File(dir, fileName);
        // An existing file is returned as it is, without being emptied.
        if (!file.exists() && !file.createNewFile()) {
            throw new IOException("cannot create " + file);
        }
        return file;
    }
}
