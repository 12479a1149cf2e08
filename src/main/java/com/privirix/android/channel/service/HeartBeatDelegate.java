/*
 * Singleton that starts and stops the heartbeat in one of two ways: through the HeartJobTask loop
 * on the main thread, or by launching a Service class such as HeartBeatService. The class-based
 * overloads first ask ActivityManager whether a service with that class name is running and skip a
 * redundant start or stop. All four start and stop methods synchronize on the singleton.
 */
package com.privirix.android.channel.service;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.util.List;

public class HeartBeatDelegate {

  private static final String TAG = HeartBeatDelegate.class.getSimpleName();

  private ActivityManager activityManager = null;

  private static HeartBeatDelegate sInstance = new HeartBeatDelegate();

  public static HeartBeatDelegate getInstance() {
    return sInstance;
  }

  private HeartBeatDelegate() {
  }

  /**
   * Cached on first use from whichever context is passed first; later contexts are not used for
   * the lookup.
   */
  public ActivityManager getActivityManager(Context context) {
    if (activityManager == null) {
      activityManager = (ActivityManager) context
          .getSystemService(Context.ACTIVITY_SERVICE);
    }
    return activityManager;
  }

  /**
   * Returns false for a null or empty name. From API 26, getRunningServices lists only the
   * caller's own services.
   */
  public boolean isServiceRunning(Context context, String serviceClassName) {
    if (TextUtils.isEmpty(serviceClassName)) {
      return false;
    }
    final List<RunningServiceInfo> services = getActivityManager(context)
        .getRunningServices(Integer.MAX_VALUE);
    for (final RunningServiceInfo runningServiceInfo : services) {
      // Compares binary class names, as Class.getName gives them.
      if (runningServiceInfo.service.getClassName().equals(serviceClassName)) {
        return true;
      }
    }
    return false;
  }

  /**
   * The guard stops a repeated call from resetting the loop's 60 s first delay.
   */
  public void startService(Context context) {
    synchronized (this) {
      Log.d(TAG, "startService");
      if (!HeartJobTask.getInstance().isTaskRunning()) {
        HeartJobTask.getInstance().onStart(context);
      }
    }
  }

  public void startService(Context context, Class<? extends Service> clazz) {
    synchronized (this) {
      if (context != null && clazz != null) {
        if (!isServiceRunning(context, clazz.getName())) {
          try {
            // From API 26 this path relies on AbsHeartBeatService.onCreate calling startForeground
            // in time.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
              context.startForegroundService(new Intent(context, clazz));
              Log.d(TAG, "start Service method:startForegroundService");
            } else {
              context.startService(new Intent(context, clazz));
              Log.d(TAG, "start Service method:startService");
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
    }
  }

  /**
   * Only a loop that is marked running is torn down.
   */
  public void stopService(Context context) {
    synchronized (this) {
      Log.d(TAG, "stopService");
      if (HeartJobTask.getInstance() != null) {
        if (HeartJobTask.getInstance().isTaskRunning()) {
          HeartJobTask.getInstance().onDestroy();
        }
      }
    }
  }

  public void stopService(Context context, Class<? extends Service> clazz) {
    synchronized (this) {
      if (context != null && clazz != null) {
        // Stopping is skipped when ActivityManager does not report the class as running.
        if (isServiceRunning(context, clazz.getName())) {
          try {
            context.stopService(new Intent(context, clazz));
            Log.d(TAG, "stop Service method");
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
    }
  }
}
