/*
 * Concrete heartbeat service: on each timer tick, onHeartBeat posts a message to a main-thread
 * Handler, which calls ChannelAPIBaseImpl.reqReportHeart. Reports therefore run on the main
 * thread, and a report that throws is logged without stopping the timer.
 */
package com.privirix.android.channel.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.privirix.android.channel.impl.ChannelAPIBaseImpl;

public class HeartBeatService extends AbsHeartBeatService {

  /**
   * Main thread handler
   */
  private final Handler mainThreadHandler = new Handler(Looper.getMainLooper()) {
    @Override
    public void handleMessage(Message msg) {
      try {
        Log.i(TAG, "The game is called regularly the heart method\uff0cRun heart_beat_task");
        ChannelAPIBaseImpl.reqReportHeart();
      } catch (Exception e) {
        e.printStackTrace();
        Log.e(TAG,
            "The game is called regularly the heart method\uff0cException:  " + e.getMessage());
      }
    }
  };

  @Override
  public long getHeartBeatMillis() {
    // heart_second is read on each onStartCommand; for example 30 gives 30000 ms, while 0 makes
    // the base class schedule nothing.
    return ChannelAPIBaseImpl.heart_second * 1000L;
  }

  public HeartBeatService() {
    super();
  }

  @Override
  public void onStopService() {
  }

  @Override
  public void onHeartBeat() {
    // handleMessage does not check what, so every message sent here triggers one report.
    Message message = new Message();
    message.what = 1;
    mainThreadHandler.sendMessage(message);
  }

  @Override
  public void onStartService() {
  }

  @Override
  public long getDelayExecutedMillis() {
    // 60 s
    return 1000 * 60 * 1;
  }
}
