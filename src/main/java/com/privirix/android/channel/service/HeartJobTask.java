/*
 * Runs the heartbeat without a Service: a Runnable on the main looper calls reqReportHeart and
 * reposts itself, starting 60 s after onStart. onStart clears pending callbacks first, so calling
 * it twice still leaves one loop. onDestroy removes them and clears the running flag, which is
 * read and written under the instance lock.
 */
package com.privirix.android.channel.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.privirix.android.channel.impl.ChannelAPIBaseImpl;

public class HeartJobTask {

  public static final String TAG = "HeartJobTask";

  /**
   * Created lazily under the lock and bound to the main looper, so heartbeats run on the main
   * thread.
   */
  private Handler threadHandler;
  private Context mContext;
  /**
   * Set by onStart and cleared by onDestroy; HeartBeatDelegate reads it to decide whether to start
   * or stop.
   */
  private boolean isRunning = false;

  public HeartJobTask() {
  }

  private static final class SInstanceHolder {

    static final HeartJobTask sInstance = new HeartJobTask();
  }

  public static HeartJobTask getInstance() {
    return SInstanceHolder.sInstance;
  }

  private final Runnable heartBeatRunnable = new Runnable() {
    @Override
    public void run() {
      try {
        ChannelAPIBaseImpl.reqReportHeart();
      } catch (Exception e) {
        e.printStackTrace();
        Log.e(TAG,
            "The game is called regularly the heart method\uff0cException:  " + e.getMessage());
      } finally {
        // heart_second is re-read each round, so changes apply from the next beat. A report that
        // throws does not end the loop.
        getThreadHandler().postDelayed(this, ChannelAPIBaseImpl.heart_second * 1000L);
      }
    }
  };

  public Handler getThreadHandler() {
    synchronized (this) {
      if (threadHandler == null) {
        threadHandler = new Handler(Looper.getMainLooper());
      }
      return threadHandler;
    }
  }

  public boolean isTaskRunning() {
    synchronized (this) {
      return this.isRunning;
    }
  }

  public void onDestroy() {
    synchronized (this) {
      Log.i(TAG, "onDestroy");
      getThreadHandler().removeCallbacks(heartBeatRunnable);
      // Passing null removes every callback and message on this handler, not only the heartbeat
      // runnable.
      getThreadHandler().removeCallbacksAndMessages(null);
      this.isRunning = false;
    }
  }

  public void onStart(Context context) {
    synchronized (this) {
      Log.i(TAG, "onStart");
      this.mContext = context;
      this.isRunning = true;
      // Clearing before posting keeps exactly one pending beat, even if onStart runs while the
      // loop is active.
      getThreadHandler().removeCallbacks(heartBeatRunnable);
      getThreadHandler().removeCallbacksAndMessages(null);
      // The first beat comes 60000 ms after onStart; later beats follow heart_second.
      getThreadHandler().postDelayed(heartBeatRunnable, 1000 * 60 * 1);
    }
  }
}
