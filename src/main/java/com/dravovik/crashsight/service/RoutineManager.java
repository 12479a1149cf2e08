package com.dravovik.crashsight.service;

import android.content.Context;

import com.dravovik.crashsight.proguard.Logger;

/**
 * Holds at most one CrashRoutine per process. getInstance returns null until init has run.
 */
public final class RoutineManager {

    private static RoutineManager insatnce;
    private CrashRoutine         routine = null;

    public static RoutineManager getInstance() {
        return insatnce;
    }

    /**
     * Only the first call builds the routine, and later arguments are ignored. The lock stops two
     * concurrent first calls from both creating it.
     */
    public static void init(Context context, int appKey, int sdkVer, int delay, boolean isArm64) {
        synchronized (RoutineManager.class) {
            if (insatnce == null) {
                insatnce = new RoutineManager();
                insatnce.routine = new CrashRoutine(context, appKey, sdkVer, delay, isArm64);
            }
        }
    }

    public final void start() {
        if (routine != null) {
            routine.start();
        } else {
            Logger.e("routine start failed, routine is null");
        }
    }

}
