/*
 * Reports the notch height of an activity's screen as a decimal pixel string, through one shared
 * instance. The system property is read by reflection because android.os.SystemProperties is
 * hidden from apps, and only the value "1" leads to the status-bar dimension lookup.
 */
package com.LandeRex.sakura.Notch;

import android.app.Activity;
import android.content.res.Resources;

import java.lang.reflect.Method;

/**
 * Notch height for devices before API 28, which have no display cutout API. Xiaomi's notch
 * phones report the notch through the system property ro.miui.notch, and the notch is as tall as
 * the status bar. Other devices give "0".
 */
public class NotchScreenManager {
    private static final NotchScreenManager instance = new NotchScreenManager();

    private NotchScreenManager() {
    }

    public static NotchScreenManager getInstance() {
        return instance;
    }

    public String getNotchHight(Activity activity) {
        if (!"1".equals(systemProperty("ro.miui.notch"))) {
            return "0";
        }
        Resources res = activity.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        // When the dimension is missing, getIdentifier gives 0 and the answer is "0".
        return String.valueOf(id > 0 ? res.getDimensionPixelSize(id) : 0);
    }

    private static String systemProperty(String key) {
        try {
            // Any reflection failure, such as a missing class or method, returns the fallback,
            // which fails the "1" test in getNotchHight, so the result is "0".
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
            return (String) get.invoke(null, key);
        } catch (Exception e) {
            return "";
        }
    }
}
