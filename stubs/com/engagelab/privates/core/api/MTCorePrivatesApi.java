/*
 * Part of the small working replacement for EngageLab's private push client (com.engagelab.privates,
 * not served): settings, and the registration id made once per install and kept in
 * SharedPreferences. The connection to the push server is a plain stand-in that connects at once.
 */
package com.engagelab.privates.core.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public final class MTCorePrivatesApi {
    private static final String TAG = "MTCorePrivatesApi";
    private static final String KEY_ID = "registration_id";
    private static final String KEY_USER = "user_id";
    private static Address address = new Address();
    private static long heartbeatInterval;
    private static boolean debug;

    private MTCorePrivatesApi() { }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("engagelab_privates_core", Context.MODE_PRIVATE);
    }

    public static void configAddress(Context context, Address serverAddress) {
        address = serverAddress;
    }

    public static void configHeartbeatInterval(Context context, long millis) {
        heartbeatInterval = millis;
    }

    public static void configDebugMode(Context context, boolean enabled) {
        debug = enabled;
    }

    /** "" until the push client's init has registered this install. */
    public static String getRegistrationId(Context context) {
        return prefs(context).getString(KEY_ID, "");
    }

    /** 0 until registered. */
    public static long getUserId(Context context) {
        return prefs(context).getLong(KEY_USER, 0);
    }

    /** Used by the push client's init: makes the registration id on the first call, then keeps it. */
    public static String register(Context context) {
        String id = getRegistrationId(context);
        if (id.isEmpty()) {
            UUID uuid = UUID.randomUUID();
            id = uuid.toString().replace("-", "");
            prefs(context).edit().putString(KEY_ID, id)
                    .putLong(KEY_USER, uuid.getLeastSignificantBits() >>> 1).apply();
        }
        return id;
    }

    /** The connection stand-in: reaches no server and connects at once. */
    public static boolean connect(Context context) {
        if (debug) {
            Log.d(TAG, "connected to " + address + ", heartbeat " + heartbeatInterval + " ms");
        }
        return true;
    }
}
