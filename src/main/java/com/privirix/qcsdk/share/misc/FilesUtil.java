/*
 * Naming and writing are separate steps: getImageSavePath only builds a path, and
 * saveImageToGallery creates the file and then hands it to the media scanner.
 */
package com.privirix.qcsdk.share.misc;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Saves the decorated screenshot into the public Pictures folder, where the gallery and, through
 * the FileProvider, the share apps find it.
 */
public class FilesUtil {

    /**
     * A new file path for each call; the folder is created if missing.
     */
    public static String getImageSavePath(Context context) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The result of mkdirs is ignored, so a folder that cannot be created shows up later as a
        // failed write in saveImageToGallery.
        dir.mkdirs();
        return new File(dir, "qcshare_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
    }

    /**
     * Writes the bitmap as JPEG and asks the media scanner to add it to the gallery. False when the
     * bitmap is missing or the file cannot be written.
     */
    public static boolean saveImageToGallery(Context context, Bitmap bitmap, File file) {
        if (bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // 100 is JPEG's highest quality; compress returns false when encoding fails, and that
            // is reported as false too.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // scanFile works asynchronously and has no callback here, so true means the file is
        // written, not that the gallery already lists it.
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, new String[]{"image/jpeg"}, null);
        return true;
    }
}
