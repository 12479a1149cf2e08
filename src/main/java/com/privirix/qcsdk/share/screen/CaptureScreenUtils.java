/*
 * Turns media store change notifications into share screens. register attaches one observer per
 * table on the main thread, and each observer hands changed rows to the listener given to init.
 * change then looks the row up and picks the image or video screen by its table, path and size.
 * init has to come before register, because the observers take the listener when they are built.
 */
package com.privirix.qcsdk.share.screen;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.privirix.qcsdk.share.screen.ui.QCShareImageScreenActivity;
import com.privirix.qcsdk.share.screen.ui.QCShareVideoScreenActivity;

import java.io.File;
import java.util.Locale;

/**
 * Watches the media store for new screenshots and screen recordings and opens the share screen
 * for each: the image screen for a screenshot, the video screen for a finished recording.
 */
public class CaptureScreenUtils {
    /**
     * Created eagerly, so every caller shares the same observers and recording paths.
     */
    private static final CaptureScreenUtils sInstance = new CaptureScreenUtils();
    /** Path of the recording being written (seen with size 0). */
    public String screenVideoStart;
    /** Path of the finished recording shown in the video screen, which clears both on close. */
    public String screenVideoEnd;

    private UriObserver.UriChangeListener listener;
    private Context context;
    private UriObserver imageObserver;
    private UriObserver videoObserver;

    public static CaptureScreenUtils instance() {
        return sInstance;
    }

    public void init(UriObserver.UriChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Observes the external image and video tables; a second call replaces the observers.
     */
    public void register(Context context) {
        // Removing the previous pair first keeps a repeated register from leaving observers
        // attached to the old context.
        unregister();
        this.context = context;
        // Notifications are delivered on the main looper, so the listener is called on the UI
        // thread.
        Handler handler = new Handler(Looper.getMainLooper());
        imageObserver = new UriObserver(handler, listener);
        videoObserver = new UriObserver(handler, listener);
        // Descendants are included so that row URIs are reported, not only the table URI.
        context.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, imageObserver);
        context.getContentResolver().registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, videoObserver);
    }

    public void unregister() {
        if (context != null) {
            context.getContentResolver().unregisterContentObserver(imageObserver);
            context.getContentResolver().unregisterContentObserver(videoObserver);
            // Clearing the context makes a second unregister do nothing.
            context = null;
        }
    }

    /**
     * Looks the changed row up: an existing image whose path names a screenshot opens the image
     * screen; a recording opens the video screen once its file is complete.
     */
    public void change(Activity activity, Boolean selfChange, Uri uri) {
        String path = null;
        long size = 0;
        try (Cursor cursor = activity.getContentResolver().query(uri,
                new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.SIZE}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                path = cursor.getString(0);
                size = cursor.getLong(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A failed query, a missing row and a deleted file all end here.
        if (path == null || !new File(path).exists()) {
            return;
        }
        // Lower-casing in the root locale lets the markers match whatever the case, for example
        // ScreenRecord_01.mp4.
        String name = path.toLowerCase(Locale.ROOT);
        if (uri.toString().startsWith(MediaStore.Video.Media.EXTERNAL_CONTENT_URI.toString())) {
            if (!name.contains("screenrecord") && !name.contains("screen_record") && !name.contains("录屏")) {
                return;
            }
            // Size 0 means the file is still being written. A later change for the same path with
            // its size set, say 4194304, opens the screen once. Further changes for that path are
            // ignored because it already equals screenVideoEnd.
            if (size <= 0) {
                screenVideoStart = path;
            } else if (!path.equals(screenVideoEnd)) {
                screenVideoEnd = path;
                QCShareVideoScreenActivity.startActivity(activity, path);
            }
        } else if (name.contains("screenshot") || name.contains("截屏")) {
            QCShareImageScreenActivity.startActivity(activity, path);
        }
    }
}
