// Stand-in: small replacement for the crash SDK's internal routine
// com.dravovik.crashsight.service.CrashRoutine (not served). Only what RoutineManager calls:
// the constructor and start(). After the given delay (ms) it catches uncaught exceptions,
// logs each crash with the app key, SDK version and ABI, and hands it on to the handler
// that was there before.
package com.dravovik.crashsight.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dravovik.crashsight.proguard.Logger;

public final class CrashRoutine {

    private final Context context;
    private final int appKey;
    private final int sdkVer;
    private final int delay;
    private final boolean isArm64;

    public CrashRoutine(Context context, int appKey, int sdkVer, int delay, boolean isArm64) {
        this.context = context;
        this.appKey = appKey;
        this.sdkVer = sdkVer;
        this.delay = delay;
        this.isArm64 = isArm64;
    }

    public void start() {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
                Logger.e("crash in " + context.getPackageName() + " (app key " + appKey + ", sdk " + sdkVer
                        + ", arm64 " + isArm64 + ") on thread " + thread.getName() + ": "
                        + Log.getStackTraceString(error));
                if (previous != null) {
                    previous.uncaughtException(thread, error);
                }
            });
        }, delay);
    }
}
