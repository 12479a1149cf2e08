/*
 * Keeps process-wide state in static fields: the Application, the main thread, the most recent
 * activity and a cached screen size. init(Activity) must run first. The metadata lookups and
 * getAppPackageName dereference sApp directly and throw NullPointerException before it, while the
 * resource getters go through getAppContext and return null or 0 instead. getMetrics fills the
 * screen size, which reads 0 until then. runOnUIThread decides whether a task runs at once, is
 * posted to the main looper or goes to the stored activity, and every showToast overload goes
 * through it. init and getMetrics lock on the class.
 */
package com.privirix.android.channel.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class CtxUtil
{
    private static final String TAG = "CtxUtil";

    /**
     * A weak reference, so holding it does not keep the activity alive; it starts empty, so get()
     * returns null before init.
     */
    private static WeakReference<Activity> activityRef = new WeakReference<Activity>(null);

    private static Application sApp;
    /**
     * Null before init, so until then runOnUIThread never takes its direct-run branch.
     */
    private static Thread sUIThread;

    /**
     * Filled by getMetrics; 0 until it succeeds.
     */
    private static int width;
    private static int height;

    public static Context getAppContext()
    {
        // Null until init has run.
        return sApp == null ? null : sApp.getApplicationContext();
    }

    /**
     * Boolean rather than boolean, so a missing metadata bundle reads as null; a bundle without
     * the key gives false.
     */
    public static Boolean getAppMetaDataBoolean(String key)
    {
        try
        {
            ApplicationInfo app = sApp.getPackageManager().getApplicationInfo(sApp.getPackageName(), PackageManager.GET_META_DATA);
            if (app.metaData == null)
            {
                return null;
            }

            return app.metaData.getBoolean(key);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            Log.e(TAG, "Metadata " + key + " not found");
        }

        return null;
    }

    /**
     * 0 covers a missing bundle, an absent key and a failed lookup alike.
     */
    public static int getAppMetaDataInt(String key)
    {
        try
        {
            ApplicationInfo app = sApp.getPackageManager().getApplicationInfo(sApp.getPackageName(), PackageManager.GET_META_DATA);
            if (app.metaData == null)
            {
                return 0;
            }

            return app.metaData.getInt(key);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            Log.e(TAG, "Metadata " + key + " not found");
        }

        return 0;
    }

    /**
     * Null for a missing bundle, an absent key, a non-string value or a failed lookup.
     */
    public static String getAppMetaDataString(String key)
    {
        try
        {
            ApplicationInfo app = sApp.getPackageManager().getApplicationInfo(sApp.getPackageName(), PackageManager.GET_META_DATA);
            if (app.metaData == null)
            {
                return null;
            }

            return app.metaData.getString(key);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            Log.e(TAG, "Metadata " + key + " not found");
        }

        return null;
    }

    public static String getAppPackageName()
    {
        return sApp.getPackageName();
    }

    public static int getColor(final int colorRes)
    {
        Context context = getAppContext();
        if (context == null)
        {
            return 0;
        }

        // Context.getColor exists from API 23 and resolves against the application theme.
        return context.getColor(colorRes);
    }

    public static String getCurrentProcessName(Context context)
    {
        int pid = android.os.Process.myPid();
        // Looks the pid up among the running app processes.
        return getProcessName(context, pid);
    }

    public static Drawable getDrawable(final int id)
    {
        Context context = getAppContext();
        if (null == context)
        {
            return null;
        }

        return context.getDrawable(id);
    }

    public static String getLocalizedString(final int id)
    {
        final Context context = getAppContext();
        if (context != null)
        {
            return context.getString(id);
        }

        return null;
    }

    public static void getMetrics(Context context)
    {
        synchronized (CtxUtil.class)
        {
            try
            {
                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                DisplayMetrics metrics = new DisplayMetrics();
                // getRealMetrics reports the full display size, including the areas used by system
                // bars.
                wm.getDefaultDisplay().getRealMetrics(metrics);

                width = metrics.widthPixels;
                height = metrics.heightPixels;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Read the process name of the given pid.
     */
    public static String getProcessName(final int pid)
    {
        BufferedReader reader = null;
        try
        {
            // cmdline holds the arguments separated by NUL bytes; trim drops trailing NULs because
            // they sort below space, so "com.app:push\0" becomes "com.app:push".
            File file = new File("/proc/" + pid + "/cmdline");
            reader = new BufferedReader(new FileReader(file));
            String processName = reader.readLine();
            return processName.trim();
        }
        catch (IOException e)
        {
            // An unreadable or missing entry, such as one for an exited process.
            return null;
        }
        finally
        {
            try
            {
                if (reader != null)
                {
                    reader.close();
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    public static String getProcessName(final Context context, final int pid)
    {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null)
        {
            return null;
        }

        // The first entry with a matching pid wins; null when none matches.
        for (ActivityManager.RunningAppProcessInfo processInfo : am.getRunningAppProcesses())
        {
            if (processInfo.pid == pid)
            {
                return processInfo.processName;
            }
        }

        return null;
    }

    public static int getScreenHeight()
    {
        return height;
    }

    public static int getScreenWidth()
    {
        return width;
    }

    public static int getVersionCode(Context context)
    {
        // Stays 0 for a null context or a failed lookup.
        int versionCode = 0;

        if (context != null)
        {
            try
            {
                String pkgName = context.getPackageName();
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(pkgName, 0);
                versionCode = pInfo.versionCode;
            }
            catch (PackageManager.NameNotFoundException e)
            {
                e.printStackTrace();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return versionCode;
    }

    public static String getVersionName(Context context)
    {
        // Stays null for a null context or a failed lookup.
        String versionName = null;
        try
        {
            if (context != null)
            {
                String pkgName = context.getPackageName();
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(pkgName, 0);
                versionName = pInfo.versionName;
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return versionName;
    }

    public static void init(final Activity activity)
    {
        synchronized (CtxUtil.class)
        {
            try
            {
                // Each call replaces all three fields, so the latest activity wins.
                sApp = activity.getApplication();
                // Thread of the main looper, compared by identity in runOnUIThread.
                sUIThread = Looper.getMainLooper().getThread();
                activityRef = new WeakReference<>(activity);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    public static boolean isDebuggable(Context context)
    {
        int flag;
        try
        {
            // A null context throws here and yields false.
            flag = context.getApplicationInfo().flags;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }

        // Set when the manifest marks the app debuggable, as debug builds do.
        return (flag & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * Check current process is the main process.
     */
    public static boolean isMainProcess(Context context)
    {
        // The main process name equals the package name, while secondary processes get a suffix
        // such as pkg:remote; a failed name lookup gives null and so false.
        return TextUtils.equals(context.getPackageName(), getCurrentProcessName(context));
    }

    public static void runOnUIThread(Runnable r)
    {
        if (null == r)
        {
            return;
        }

        // Already on the main thread, so it runs synchronously, before this call returns.
        if (Thread.currentThread() == sUIThread)
        {
            r.run();
        }
        else
        {
            // Fallback when there is no main looper: the stored activity if it is still alive,
            // otherwise the calling thread.
            if (null == Looper.getMainLooper())
            {
                Activity act = activityRef.get();
                if (null != act)
                {
                    act.runOnUiThread(r);
                }
                else
                {
                    r.run();
                }
            }
            else
            {
                // Queued on the main looper and run asynchronously there.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(r);
            }
        }
    }

    public static void showToast(final int stringId)
    {
        // Routed through runOnUIThread because a toast has to be created and shown on a looper
        // thread; stringId is a string resource id.
        runOnUIThread(new Runnable()
        {
            @Override
            public void run()
            {
                Toast.makeText(CtxUtil.getAppContext(), stringId, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void showToast(final int stringId, final boolean longToast)
    {
        runOnUIThread(new Runnable()
        {
            @Override
            public void run()
            {
                Toast.makeText(CtxUtil.getAppContext(), stringId, longToast ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void showToast(final String msg)
    {
        runOnUIThread(new Runnable()
        {
            @Override
            public void run()
            {
                Toast.makeText(CtxUtil.getAppContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void showToast(final String msg, final int gravity, final boolean longToast)
    {
        runOnUIThread(new Runnable()
        {
            @Override
            public void run()
            {
                Toast v = Toast.makeText(CtxUtil.getAppContext(),
                        msg,
                        longToast ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);

                // Zero offsets place the toast exactly at the given gravity position.
                v.setGravity(gravity, 0, 0);
                v.show();
            }
        });
    }

    public static void showToast(final String msg, final boolean longToast)
    {
        runOnUIThread(new Runnable()
        {
            @Override
            public void run()
            {
                Toast.makeText(CtxUtil.getAppContext(),
                        msg,
                        longToast ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
            }
        });
    }
}
