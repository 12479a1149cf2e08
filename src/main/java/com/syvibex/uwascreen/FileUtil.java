/*
 * Two file helpers with no shared state; each logs its failure and returns null or false instead
 * of throwing.
 */
package com.syvibex.uwascreen;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {

    private static final String TAG = "FileUtil";

    /**
     * Creates the directory (with its parents) and an empty file in it, unless they exist.
     * Returns the file, or null when it can't be created.
     */
    public static File createFile(String dir, String fileName) {
        File folder = new File(dir);
        // If dir names an existing plain file, mkdirs fails and null is returned.
        if (!folder.isDirectory() && !folder.mkdirs()) {
            Log.e(TAG, "can't create directory " + dir);
            return null;
        }
        File file = new File(folder, fileName);
        try {
            // The false result for an existing file is ignored, so an existing file is returned
            // untouched.
            file.createNewFile();
            return file;
        } catch (IOException e) {
            Log.e(TAG, "can't create file " + file, e);
            return null;
        }
    }

    /**
     * Compresses the bitmap into the file at fullPath, replacing it: format "PNG" (any case) as
     * PNG, anything else such as "JPG" as JPEG, with quality 0..100. Returns whether it was written.
     */
    public static boolean saveBitmap(String fullPath, Bitmap bitmap, String format, int quality) {
        // A null format also falls to JPEG, since equalsIgnoreCase on the literal returns false
        // for null.
        Bitmap.CompressFormat compressFormat = "PNG".equalsIgnoreCase(format)
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (FileOutputStream out = new FileOutputStream(fullPath)) {
            // PNG is lossless and ignores quality. A false result from compress is passed through
            // as the return value.
            return bitmap.compress(compressFormat, quality, out);
        } catch (IOException e) {
            Log.e(TAG, "can't save bitmap to " + fullPath, e);
            return false;
        }
    }
}
