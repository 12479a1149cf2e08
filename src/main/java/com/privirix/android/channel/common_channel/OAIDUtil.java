/*
 * Waits for a device OAID, then runs the caller's continuation once. The public entry starts
 * checking on a new thread. While DeviceInfo reports no OAID, it schedules retries one second
 * apart on a shared Handler. Each retry first asks an optional OaidAdapter, found by reflection,
 * to fetch the ID, and then checks again.
 */
package com.privirix.android.channel.common_channel;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.privirix.android.channel.util.DeviceInfo;

import java.lang.reflect.Method;

public class OAIDUtil {
    private static final String TAG = "OAIDUtil";

    private static final Handler mHandler = new Handler();

    /**
     * A null activity skips every lookup and runs the continuation at once, on the calling thread.
     */
    public static void getOaid(final Activity activity, final Runnable mRunnable) {
        if (activity == null) {
            Log.e(TAG, "activity is null");
            if (mRunnable != null) {
                mRunnable.run();
            }
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "get oaid start");
                getOaid(activity, 3, mRunnable);
            }
        }).start();
    }

    /**
     * maxCount is the number of adapter attempts left. Starting at 3, a missing OAID leads to
     * attempts with 3, 2 and 1 left. If the check with 0 left still finds nothing, the
     * continuation runs after one more one-second delay, so there are four checks in all.
     */
    private static void getOaid(final Activity activity, final int maxCount, final Runnable mRunnable) {
        String oaid = DeviceInfo.getInstance().getOaid();
        if (!TextUtils.isEmpty(oaid)) {
            Log.i(TAG, "get oaid success");
            if (mRunnable != null) {
                mRunnable.run();
            }
        } else {
            Log.i(TAG, "no yet found oaid");
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    int finalRetryCount = maxCount - 1;
                    if (maxCount > 0) {
                        OAIDUtil.tryGetOAID(activity, new Runnable() {
                            public void run() {
                                OAIDUtil.getOaid(activity, finalRetryCount, mRunnable);
                            }
                        });
                    } else if (mRunnable != null) {
                        mRunnable.run();
                    }

                }
            }, 1000L);
        }

    }

    /**
     * Synchronized, so concurrent attempts call the adapter one at a time. The continuation runs
     * right after the reflective call returns or fails, not from the adapter's own completion
     * callback.
     */
    private static synchronized void tryGetOAID(Activity activity, Runnable runnable) {
        Log.i(TAG, "tryGetOAID");
        try {
            Class adapterClass = Class.forName("com.privirix.android.channel.data.adapter.oaid.OaidAdapter");
            Method tryGetOAID = adapterClass.getMethod("tryGetOAID", Context.class, Runnable.class);
            tryGetOAID.invoke(null, activity, new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "tryGetOAID finish");
                }
            });
        } catch (ClassNotFoundException e) {
            Log.w(TAG, "OaidAdapter not found, ignore OAID");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (runnable != null) {
            runnable.run();
            Log.i(TAG, "tryGetOAID back");
        }
    }
}
