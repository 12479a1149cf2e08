/*
 * Runs named repeating callbacks on Android Handlers, with pause and resume that carry over the
 * part of an interval already spent. A static table maps each name to a TimerObj holding the
 * callback, its Handler and timing state, and every public method locks on the class before
 * touching it. registerTimer creates the entry, pauseTimer banks elapsed time and removes the
 * pending run, and resumeTimer reposts for the remainder. cancelTimer drops the entry, and a run
 * that finds no entry for its name returns without rescheduling.
 */
package com.privirix.android.channel.util;

import android.os.Handler;
import android.util.Log;

import java.util.Hashtable;

public class QCTimer {

    private static final String TAG = "QCTimer";
    private static Hashtable<String, TimerObj> timerMap = new Hashtable<>();

    private QCTimer() {
    }

    /**
     * timeUsed is the milliseconds of the current interval spent before pauses; loopBegin is when
     * the current wait started, or 0 when registration posted nothing.
     */
    private static class TimerObj {
        Runnable cb = null;
        Runnable resume = null;
        Handler timer = null;
        long timeUsed = 0;
        long loopBegin = 0;
        long interval = 0;
    }

    public static void cancelTimer(String name) {
        synchronized (QCTimer.class) {
            TimerObj obj = timerMap.get(name);
            if (obj != null) {
                if (obj.resume != null) {
                    obj.timer.removeCallbacks(obj.resume);
                }
                timerMap.remove(name);
            }
        }
    }

    public static void pauseTimer(String name) {
        synchronized (QCTimer.class) {
            TimerObj obj = timerMap.get(name);
            if (obj != null) {
                if (obj.resume != null && obj.timer.hasCallbacks(obj.resume)) {
                    long now = System.currentTimeMillis();
                    // Example: with interval 1000, pausing 400 ms after loopBegin adds 400 to
                    // timeUsed; an elapsed time of a full interval or more adds only 100.
                    long elapsed = now - obj.loopBegin;
                    if (elapsed >= obj.interval) {
                        elapsed = 100;
                    }
                    obj.timeUsed += elapsed;
                    obj.timer.removeCallbacks(obj.resume);
                }
            }
        }
    }

    public static void registerTimer(final String name, final long interval, final boolean runNow, final Runnable cb) {
        synchronized (QCTimer.class) {
            TimerObj timerobj = timerMap.get(name);
            // the handler only ever holds the resume runnable, so that is what has to be dropped
            if (timerobj != null
                    && timerobj.timer != null
                    && timerobj.resume != null
                    && timerobj.timer.hasCallbacks(timerobj.resume)) {
                Log.w(TAG, "Timer " + name + "had been registered, invalid and restart");
                timerobj.timer.removeCallbacks(timerobj.resume);
            }

            // Entry creation is handed to CtxUtil.runOnUIThread, so the map may not yet hold the
            // new entry when this method returns; the no-argument Handler binds to the looper of
            // the thread running this runnable.
            CtxUtil.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    TimerObj obj = new TimerObj();
                    obj.interval = interval;
                    obj.timeUsed = 0;
                    obj.resume = new Runnable() {
                        @Override
                        public void run() {
                            TimerObj obj = timerMap.get(name);
                            if (obj == null) {
                                return;
                            }
                            obj.cb.run();
                            obj.loopBegin = System.currentTimeMillis();
                            obj.timer.postDelayed(obj.resume, obj.interval);
                        }
                    };
                    obj.cb = cb;
                    obj.timer = new Handler();
                    timerMap.put(name, obj);
                    obj.loopBegin = System.currentTimeMillis();
                    // With runNow the first callback still waits one interval; without it nothing
                    // is posted and the timer stays idle until resumeTimer is called.
                    if (runNow) {
                        obj.timer.postDelayed(obj.resume, interval);
                    } else {
                        obj.loopBegin = 0;
                    }
                }
            });
        }
    }

    public static void resumeTimer(final String name) {
        synchronized (QCTimer.class) {
            TimerObj obj = timerMap.get(name);
            if (obj != null) {
                if (obj.timer != null) {
                    obj.loopBegin = System.currentTimeMillis();
                    if (obj.timer.hasCallbacks(obj.resume)) {
                        obj.timer.removeCallbacks(obj.resume);
                    }
                    // This replacement runnable clears timeUsed after each run, so a later pause
                    // counts only from the latest run.
                    obj.resume = new Runnable() {
                        @Override
                        public void run() {
                            TimerObj obj = timerMap.get(name);
                            if (obj == null) {
                                return;
                            }
                            obj.cb.run();
                            obj.loopBegin = System.currentTimeMillis();
                            obj.timeUsed = 0;
                            obj.timer.postDelayed(this, obj.interval);
                        }
                    };

                    // With interval 1000 and 400 banked, the next run comes in 600 ms; if the
                    // banked time reaches the interval, a full interval is used instead.
                    long delay = obj.interval - obj.timeUsed;
                    if (delay <= 0) {
                        delay = obj.interval;
                    }
                    obj.timer.postDelayed(obj.resume, delay);
                }
            }
        }
    }
}
