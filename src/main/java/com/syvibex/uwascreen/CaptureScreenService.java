/*
 * Handles one capture start per command. It builds an ongoing low-importance notification,
 * promotes the service with it, and then passes the result code and data intent on. Binding is not
 * offered.
 */
package com.syvibex.uwascreen;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.telriro.mi.R;

/**
 * The foreground service of type mediaProjection that ScreenCaptureFrag starts (API 26+) with the
 * capture permission's result: extras "code" (int) and "data" (Intent). It goes to the
 * foreground first, as the projection requires, then hands the result to ScreenCaptureFrag.
 */
public class CaptureScreenService extends Service {

    private static final String TAG = "uwa_CaptureService";
    private static final String CHANNEL_ID = "uwascreen_capture";
    private static final int NOTIFICATION_ID = 1000;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "onStartCommand");
        NotificationManager manager = getSystemService(NotificationManager.class);
        // Creating a channel that already exists doesn't duplicate it, so doing this on every
        // start is harmless.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                getString(R.string.uwascreen_channel_name), NotificationManager.IMPORTANCE_LOW));
        Notification notification = new Notification.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.uwascreen_notification)
                .setContentTitle(getString(R.string.uwascreen_capture_title))
                .setOngoing(true)
                .build();
        // From Android 10 the foreground type must be passed and must match the manifest's
        // mediaProjection type; earlier releases take no type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
        } else {
            startForeground(NOTIFICATION_ID, notification);
        }
        // A missing code reads as 0 and missing data as null, and both reach start unchecked.
        ScreenCaptureFrag.getInstance().start(intent.getIntExtra("code", 0), intent.getParcelableExtra("data"));
        // Not sticky, because a sticky restart would deliver a null intent, which would fail at
        // the extras read above.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
