/*
 * Builds one settings intent for the current package and starts it; if starting it throws, for
 * example because no activity handles the action, the general settings screen is opened instead.
 */
package com.privirix.qcsdk.share.misc;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

/**
 * Opens the settings page where the user grants the share screens' storage access.
 */
public class PermissionPageUtil {

    /**
     * Devices that need all-files access (Samsung, HarmonyOS) get that page on Android 11 and up,
     * every other case the app's own details page.
     */
    public static void goToSetting(Activity activity) {
        Uri uri = Uri.parse("package:" + activity.getPackageName());
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
        // isExternalStorageManager exists only from API 30, so the SDK check must come first; the
        // short-circuit keeps older devices from calling it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()
                && (isSamsungPhone(activity) || CommonUtil.isHarmonyOs())) {
            intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, uri);
        }
        // NEW_TASK is set on the chosen intent and again on the fallback.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            // The fallback is started without its own catch, so an exception here reaches the
            // caller.
            activity.startActivity(new Intent(Settings.ACTION_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    public static boolean isSamsungPhone(Activity activity) {
        // The answer rests on Build.MANUFACTURER alone, compared without regard to case.
        return "samsung".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
