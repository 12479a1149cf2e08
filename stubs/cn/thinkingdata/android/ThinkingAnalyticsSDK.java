/*
 * Part of the ThinkingData replacement (see TDConfig): keeps a distinct id made once per install
 * and the account id from login, builds the preset properties from the device and the app, and
 * sends each event (name, properties, ids, time) as JSON to the configured server URL on a
 * background thread. First-only events are recorded once per install.
 */
package cn.thinkingdata.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThinkingAnalyticsSDK {
    public enum AutoTrackEventType { APP_START, APP_INSTALL, APP_END, APP_CRASH }

    private static final String TAG = "ThinkingAnalytics";
    private static final Map<String, ThinkingAnalyticsSDK> instances = new HashMap<>();

    private final TDConfig config;
    private final SharedPreferences prefs;
    private final TDPresetProperties preset;
    private final Map<String, Long> timedEvents = new HashMap<>();

    private ThinkingAnalyticsSDK(TDConfig config) {
        this.config = config;
        this.prefs = config.context.getSharedPreferences("td_" + config.appId, Context.MODE_PRIVATE);
        if (!prefs.contains("distinct_id")) {
            prefs.edit().putString("distinct_id", UUID.randomUUID().toString()).apply();
        }
        this.preset = new TDPresetProperties(readPreset(config.context));
    }

    public static synchronized ThinkingAnalyticsSDK sharedInstance(TDConfig config) {
        ThinkingAnalyticsSDK instance = instances.get(config.appId);
        if (instance == null) {
            instance = new ThinkingAnalyticsSDK(config);
            instances.put(config.appId, instance);
        }
        return instance;
    }

    private static JSONObject readPreset(Context context) {
        JSONObject json = new JSONObject();
        try {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            json.put("#os", "Android");
            json.put("#os_version", Build.VERSION.RELEASE);
            json.put("#manufacturer", Build.MANUFACTURER);
            json.put("#device_model", Build.MODEL);
            json.put("#screen_width", metrics.widthPixels);
            json.put("#screen_height", metrics.heightPixels);
            json.put("#system_language", Locale.getDefault().getLanguage());
            json.put("#bundle_id", context.getPackageName());
            json.put("#app_version", info.versionName);
            json.put("#zone_offset", TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000.0);
        } catch (Exception e) {
            Log.e(TAG, "preset properties: " + e);
        }
        return json;
    }

    public void identify(String distinctId) {
        prefs.edit().putString("distinct_id", distinctId).apply();
    }

    public String getDistinctId() {
        return prefs.getString("distinct_id", "");
    }

    public void login(String accountId) {
        prefs.edit().putString("account_id", accountId).apply();
    }

    public void logout() {
        prefs.edit().remove("account_id").apply();
    }

    public TDPresetProperties getPresetProperties() {
        return preset;
    }

    public void timeEvent(String eventName) {
        synchronized (timedEvents) {
            timedEvents.put(eventName, System.currentTimeMillis());
        }
    }

    public void track(String eventName) {
        track(eventName, null);
    }

    public void track(String eventName, JSONObject properties) {
        track(eventName, properties, new Date(), TimeZone.getDefault());
    }

    public void track(String eventName, JSONObject properties, Date time) {
        track(eventName, properties, time, TimeZone.getDefault());
    }

    public void track(String eventName, JSONObject properties, Date time, TimeZone zone) {
        JSONObject all = preset.toEventPresetProperties();
        try {
            Long start;
            synchronized (timedEvents) {
                start = timedEvents.remove(eventName);
            }
            if (start != null) {
                all.put("#duration", (System.currentTimeMillis() - start) / 1000.0);
            }
            all.put("#zone_offset", zone.getOffset(time.getTime()) / 3600000.0);
            merge(all, properties);
        } catch (JSONException e) {
            Log.e(TAG, "track " + eventName + ": " + e);
        }
        send("track", eventName, all, time, zone);
    }

    public void track(TDFirstEvent event) {
        String key = "first_" + event.eventName;
        if (prefs.getBoolean(key, false)) {
            return;
        }
        prefs.edit().putBoolean(key, true).apply();
        track(event.eventName, event.properties);
    }

    public void user_set(JSONObject properties) {
        send("user_set", null, properties, new Date(), TimeZone.getDefault());
    }

    public void enableAutoTrack(List<AutoTrackEventType> types) {
        if (types.contains(AutoTrackEventType.APP_INSTALL)) {
            track(new TDFirstEvent("ta_app_install", null));
        }
        if (types.contains(AutoTrackEventType.APP_START)) {
            track("ta_app_start");
        }
        if (types.contains(AutoTrackEventType.APP_START) || types.contains(AutoTrackEventType.APP_END)) {
            ((Application) config.context).registerActivityLifecycleCallbacks(new Foreground(types));
        }
        if (types.contains(AutoTrackEventType.APP_CRASH)) {
            final Thread.UncaughtExceptionHandler next = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
                try {
                    post(record("track", "ta_app_crash",
                            new JSONObject().put("#app_crashed_reason", Log.getStackTraceString(error)),
                            new Date(), TimeZone.getDefault()));
                } catch (Exception e) {
                    Log.e(TAG, "crash event: " + e);
                }
                if (next != null) {
                    next.uncaughtException(thread, error);
                }
            });
        }
    }

    /**
     * Tracks ta_app_end when the last started activity stops and ta_app_start when one starts
     * again. The SDK starts from a foreground activity, so one activity counts as started.
     */
    private final class Foreground implements Application.ActivityLifecycleCallbacks {
        private final List<AutoTrackEventType> types;
        private int started = 1;

        Foreground(List<AutoTrackEventType> types) {
            this.types = types;
        }

        @Override
        public void onActivityStarted(Activity activity) {
            if (started++ == 0 && types.contains(AutoTrackEventType.APP_START)) {
                track("ta_app_start");
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (--started == 0 && types.contains(AutoTrackEventType.APP_END)) {
                track("ta_app_end");
            }
        }

        @Override public void onActivityCreated(Activity activity, Bundle state) { }
        @Override public void onActivityResumed(Activity activity) { }
        @Override public void onActivityPaused(Activity activity) { }
        @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
        @Override public void onActivityDestroyed(Activity activity) { }
    }

    private static void merge(JSONObject into, JSONObject from) throws JSONException {
        if (from == null) {
            return;
        }
        for (Iterator<String> keys = from.keys(); keys.hasNext(); ) {
            String key = keys.next();
            into.put(key, from.get(key));
        }
    }

    private JSONObject record(String type, String eventName, JSONObject properties, Date time, TimeZone zone)
            throws JSONException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
        format.setTimeZone(zone);
        JSONObject record = new JSONObject();
        record.put("#type", type);
        if (eventName != null) {
            record.put("#event_name", eventName);
        }
        record.put("#time", format.format(time));
        record.put("#distinct_id", getDistinctId());
        if (prefs.contains("account_id")) {
            record.put("#account_id", prefs.getString("account_id", ""));
        }
        record.put("properties", properties == null ? new JSONObject() : properties);
        return record;
    }

    private void send(String type, String eventName, JSONObject properties, Date time, TimeZone zone) {
        final JSONObject record;
        try {
            record = record(type, eventName, properties, time, zone);
        } catch (JSONException e) {
            Log.e(TAG, "event " + eventName + ": " + e);
            return;
        }
        if (config.mode == TDConfig.ModeEnum.DEBUG) {
            Log.d(TAG, "event " + record);
        }
        // Each event is posted once on its own new thread, with no local store and no retry, so a
        // failed upload is only logged and the event is dropped. ThinkingData's SDK, by contrast,
        // keeps events in a local database and uploads them in batches.
        new Thread(() -> post(record), "td-upload").start();
    }

    private void post(JSONObject record) {
        try {
            JSONObject body = new JSONObject().put("#app_id", config.appId).put("data", new JSONArray().put(record));
            HttpURLConnection conn = (HttpURLConnection) new URL(config.serverUrl + "/sync").openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setDoOutput(true);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            int status = conn.getResponseCode();
            conn.disconnect();
            if (status != 200) {
                Log.e(TAG, "upload answered " + status);
            }
        } catch (Exception e) {
            Log.e(TAG, "upload failed: " + e);
        }
    }
}
