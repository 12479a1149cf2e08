/*
 * Promotes the service to the foreground and fires a periodic heartbeat callback on a
 * java.util.Timer thread. onCreate first calls startService to go foreground, then calls the
 * subclass's onStartService hook. Each onStartCommand throws away any earlier timer and task and
 * schedules a new task. That task calls onHeartBeat after getDelayExecutedMillis and then every
 * getHeartBeatMillis. onDestroy calls onStopService and then cancels the current timer and task,
 * while subclasses supply the interval, the delay and the three hooks.
 */
package com.privirix.android.channel.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import java.util.Timer;
import java.util.TimerTask;

public abstract class AbsHeartBeatService extends Service {

  public static final String TAG = "HeartBeatService";

  /**
   * Notification id passed to startForeground on every branch, so each path posts the same
   * notification.
   */
  private static final int ID = 10;
  /**
   * Replaced in onStartCommand before anything is scheduled; onDestroy cancels whichever instance
   * is current.
   */
  private Timer timer = new Timer();
  private TimerTask timerTask = new TimerTask() {
    @Override
    public void run() {
      onHeartBeat();
    }
  };

  /**
   * From API 26, builds an ongoing, minimum-priority notification on a channel with
   * IMPORTANCE_NONE; from API 30 it also passes the data-sync foreground type. Below API 26 a bare
   * Notification is used. Any exception is printed and swallowed, so onCreate carries on even if
   * the promotion fails.
   */
  private void startService() {
    try {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        String CHANNEL_ONLY_ID = "service";
        String CHANNEL_ONLY_NAME = "service";
        NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ONLY_ID,
            CHANNEL_ONLY_NAME, NotificationManager.IMPORTANCE_NONE);
        notificationChannel.setLightColor(Color.BLUE);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager notificationManager = (NotificationManager) getSystemService(
            Context.NOTIFICATION_SERVICE);
        // The channel must be registered before a notification naming its id is posted.
        notificationManager.createNotificationChannel(notificationChannel);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ONLY_ID)
            .setOngoing(true)
            .setPriority(Notification.PRIORITY_MIN)
            .setCategory(CHANNEL_ONLY_ID);
        Notification notification = builder.build();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
          startForeground(ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
        } else {
          startForeground(ID, notification);
        }
      } else {
        Notification notification = new Notification();
        startForeground(ID, notification);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public IBinder onBind(Intent intent) {
    Log.d(TAG, "onBind()");
    return null;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // Runs before the subclass hook because a service launched with startForegroundService must
    // call startForeground soon after it is created.
    startService();
    Log.d(TAG, "onCreate()");
    onStartService();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    Log.i(TAG, "onDestroy()");
    onStopService();
    try {
      if (timer != null) {
        timer.cancel();
        timer.purge();
      }
      if (timerTask != null) {
        timerTask.cancel();
        timerTask = null;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Schedules the periodic heartbeat; the service is not restarted if it gets killed.
   */
  @Override
  public int onStartCommand(final Intent intent, int flags, int startId) {
    Log.d(TAG, "onStartCommand()");
    try {
      // An interval of zero or less schedules nothing, since Timer.schedule rejects a non-positive
      // period.
      if (getHeartBeatMillis() > 0) {
        Log.d(TAG, "Start monitoring heartbeat service");
        // A cancelled Timer throws IllegalStateException on schedule, so a new Timer is made on
        // every start command; cancelling the old one also stops beats from an earlier command.
        if (timer != null) {
          timer.cancel();
          timer.purge();
          timer = null;
        }
        if (timer == null) {
          timer = new Timer();
        }
        // A TimerTask can be scheduled only once, so a new instance is built each time.
        if (timerTask != null) {
          timerTask.cancel();
          timerTask = null;
        }
        timerTask = new TimerTask() {
          @Override
          public void run() {
            // Call the server to heartbeat
            onHeartBeat();
          }
        };

        // Fixed-delay scheduling: with a delay of 60000 and an interval of 30000, the first beat
        // comes at 60 s, then about every 30 s after the previous run.
        timer.schedule(timerTask, getDelayExecutedMillis(), getHeartBeatMillis());
      }
    } catch (IllegalStateException e) {
      e.printStackTrace();
      Log.e(TAG, "onStartCommand, error: " + e.getMessage());
    } catch (Exception e) {
      e.printStackTrace();
      Log.e(TAG, "onStartCommand, err: " + e.getMessage());
    }
    return START_NOT_STICKY;
  }

  /**
   * Heartbeat interval milliseconds
   */
  public abstract long getHeartBeatMillis();

  /**
   * When the service is stopped, the callback
   */
  public abstract void onStopService();

  /**
   * Call the server regularly
   */
  public abstract void onHeartBeat();

  /**
   * When the service is started, the callback
   */
  public abstract void onStartService();

  /**
   * Delay execution time
   */
  public abstract long getDelayExecutedMillis();
}
