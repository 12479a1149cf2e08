/*
 * Static helpers with no shared state: window cutout and fullscreen flags, dp/px conversion,
 * string, resource and manifest lookups, a reflective system-property read, a private preferences
 * file for permission-request values, an installed-package check and a toast posted to the main
 * thread. The helpers that touch reflection, packages, preferences or toasts catch their own
 * exceptions and fall back to a default value instead of throwing.
 */
package com.privirix.qcsdk.share.misc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import java.lang.reflect.Method;
import java.util.Map;

public class CommonUtil {
    private final static String TAG = "CommonUtil";

    public static void adjustCutout(Activity activity) {
        // Only from API 28; earlier versions leave the window unchanged. Lets the activity window
        // draw into the short-edge cutout.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.P){
            WindowManager.LayoutParams layoutParams=activity.getWindow().getAttributes();
            layoutParams.layoutInDisplayCutoutMode= WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            activity.getWindow().setAttributes(layoutParams);
        }
    }

    /**
     * Uses the system density rather than a context's; adding 0.5 rounds to nearest, e.g. 10 dp at
     * density 2.75 gives 27.5 + 0.5 = 28.
     */
    public static int dip2px(float dpValue) {
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Same rounding as dip2px but with the given context's density, e.g. 317 dp at 2.75 gives 872.
     */
    public static int dp2px(Context context,float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @SuppressLint("InlinedApi")
    public static void fullScreenMode(Activity activity)
    {
        // Above Honeycomb and below KitKat only the navigation and status bars are hidden; KitKat
        // and later add the sticky immersive and layout flags so the bars hide again after a swipe
        // shows them. Honeycomb and older are left unchanged.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
        {
            // 4.4以下使用hide方法
            View decorView = activity.getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
            decorView.setSystemUiVisibility(option);
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            // 4.4以上使用immersive方法
        {
            View decorView = activity.getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN;
            decorView.setSystemUiVisibility(option);
        }
    }

    /**
     * Joins entries as key=value pairs separated by '&', in the map's key iteration order and
     * without URL encoding; a null value becomes the text null. E.g. {a=1, b=2} gives a=1&b=2, and
     * an empty map gives an empty string.
     */
    public static String generateUrlParams(Map<String, Object> params) {
        StringBuilder paramStr = new StringBuilder();
        for (String pk : params.keySet()) {
            paramStr.append(pk).append("=").append(params.get(pk)).append("&");
        }
        // Drops the '&' appended after the last pair.
        if (paramStr.length() > 0 && paramStr.charAt(paramStr.length() - 1) == '&') {
            paramStr.deleteCharAt(paramStr.length() - 1);
        }
        return paramStr.toString();
    }

    public static String getAppString(Context context, String i18nKey) {

        // Looks up a string resource by name in the app's own package; the id is 0 when none
        // exists, and then the key itself is returned.
        int appNameId = context.getResources().getIdentifier(i18nKey, "string", context.getPackageName());

        if (appNameId != 0) {
            return context.getString(appNameId);
        } else
            return i18nKey;

    }

    /**
     * Empty string when the property is absent or cannot be read.
     */
    public static String getHarmonyVersion() {
        return getProp("hw_sc.build.platform.version", "");
    }

    /**
     * Returns null when no context is given, as when a weakly held activity is gone.
     */
    public static String getLocalizedString(Context c, int id) {
        if(c != null)
            return c.getString(id);
        return null;
    }

    public static String getManifestData(Context context, String dataKey) {
        try {
            PackageManager packageManager = context.getPackageManager();
            // Returns the meta-data value as text via toString, or null when the key is absent or
            // any step fails, including a missing meta-data bundle.
            ApplicationInfo appInfo = packageManager.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (appInfo.metaData.containsKey(dataKey)) {
                return appInfo.metaData.get(dataKey).toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String getProp(String property, String defaultValue) {
        String value = defaultValue;
        Class<?> spClz = null;
        try {
            // SystemProperties is reached by reflection; any failure or an empty result yields
            // defaultValue. The class is passed as receiver, which a static method ignores.
            spClz = Class.forName("android.os.SystemProperties");
            Method method = spClz.getDeclaredMethod("get", String.class);
            value = (String) method.invoke(spClz, property);
            if (TextUtils.isEmpty(value)) {
                value = defaultValue;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return value;
    }

    public static String getRequestPermissionValue(Context context, String key) {
        String result = "";
        try {
            // Values live in the private preferences file request_permission; a missing key or any
            // failure gives an empty string.
            SharedPreferences pref = context.getSharedPreferences("request_permission", Context.MODE_PRIVATE);
            result = pref.getString(key, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static boolean isAppPackageInstalled(Context context, String packageName) {
        boolean result = false;
        // False for a null context or empty name; a NameNotFoundException leaves pInfo null and
        // also gives false.
        if (context != null && !TextUtils.isEmpty(packageName)) {
            PackageInfo pInfo = null;
            try {
                PackageManager manager = context.getPackageManager();
                pInfo = manager.getPackageInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException exception) {
            }
            if (pInfo != null) {
                result = true;
            }
        }
        return result;
    }

    public static boolean isHarmonyOs() {
        try {
            // Reflects on a vendor build class, so any failure, including the class not existing,
            // returns false; true only when getOsBrand's text equals the literal ignoring case.
            Class<?> buildExClass = Class.forName("com.huawei.system.BuildEx");
            Object osBrand = buildExClass.getMethod("getOsBrand").invoke(buildExClass);
            return "Harmony".equalsIgnoreCase(osBrand.toString());
        } catch (Throwable e) {
        }
        return false;
    }

    /**
     * Divides by density and rounds to nearest, e.g. 1080 px at density 3.0 gives 360.
     */
    public static int px2dip(Context context, int px){
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (px / scale + 0.5f);
    }


    public static void setRequestPermissionValue(Context context, String key, String value) {
        try {
            SharedPreferences pref = context.getSharedPreferences("request_permission", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            // apply writes to disk in the background, while the new value is readable through
            // getRequestPermissionValue at once.
            editor.putString(key, value).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showMessage(final Context context, final String message){
        // Posting to the main looper makes this callable from any thread; failures while building
        // or showing the toast are ignored.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } catch (Exception ignored) {

                }
            }
        });
    }
}
