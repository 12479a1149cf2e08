// Stand-in: small replacement for the crash SDK's internal logger
// com.dravovik.crashsight.proguard.Logger (not served). Only what RoutineManager and
// CrashRoutine call: e(String), written to the Android log.
package com.dravovik.crashsight.proguard;

import android.util.Log;

public final class Logger {

    private static final String TAG = "CrashSight";

    public static void e(String message) {
        Log.e(TAG, message);
    }
}
