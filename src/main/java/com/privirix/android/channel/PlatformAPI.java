/*
 * Gives the host app one singleton entry point that forwards every call to the ChannelAPI
 * singleton. init stores the Activity it receives. Later calls that need an Activity
 * (callFunction, login, logout, purchase, report, getChannelMark, getGameId, onExitReact) pass
 * that stored one, so they must come after init or they hand on null. Application hooks are split
 * by process: the plain ChannelAPI hooks run only when CtxUtil reports the main process, while the
 * Pid variants run in every process.
 */
package com.privirix.android.channel;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;

import com.privirix.android.channel.util.CtxUtil;

public class PlatformAPI {
    private final static String TAG = "Plat";
    /**
     * Created eagerly during class initialization, so getInstance never returns null and takes no
     * lock.
     */
    private static PlatformAPI sInstance = new PlatformAPI();
    /**
     * Static and shared. Each registerActivityLifecycleCallback call replaces it with a new
     * handler, and unregisterActivityLifecycleCallbacks removes only the handler held here and
     * leaves the field set.
     */
    private static ActivityLifecycleHandler activityManager = null;

    public static PlatformAPI getInstance() {
        return sInstance;
    }

    /**
     * Set only by init and never cleared, so it keeps referring to the last Activity passed to
     * init.
     */
    private Activity mActivity = null;

    private PlatformAPI() {
    }

    public boolean callFunction(int function, String param) {
        return ChannelAPI.getInstance().callFunction(function, mActivity, param);
    }

    public void getPrivacyUrl(String param, AsyncCallback<Object> cb) {
        ChannelAPI.getInstance().getPrivacyUrl(param, cb);
    }

    public void onNewIntent(Activity activity, Intent intent) {
        ChannelAPI.getInstance().onNewIntent(activity, intent);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        ChannelAPI.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        ChannelAPI.getInstance().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }
    public void onCreate(Activity activity) {
        ChannelAPI.getInstance().onCreate(activity);
    }

    public void onStart(Activity activity) {
        ChannelAPI.getInstance().onStart(activity);
    }

    public void onResume(Activity activity) {
        ChannelAPI.getInstance().onResume(activity);
    }

    public void onPause(Activity activity) {
        ChannelAPI.getInstance().onPause(activity);
    }

    public void onStop(Activity activity) {
        ChannelAPI.getInstance().onStop(activity);
    }

    public void onDestroy(Activity activity) {
        ChannelAPI.getInstance().onDestroy(activity);
    }

    public void onRestart(Activity activity) { ChannelAPI.getInstance().onRestart(activity); }

    public void onConfigurationChanged(Activity activity, Configuration newConfig) { ChannelAPI.getInstance().onActivityConfigurationChanged(activity, newConfig);}

    public void onTerminate() {

    }

    public void onApplicationAttachBaseContext(Application application) {
        // Uses the base context the application was just attached to; the application context is
        // not set up yet while attachBaseContext runs.
        onApplicationAttachBaseContext(application, application.getBaseContext());
    }

    /**
     * The main-process hook runs first and only when CtxUtil.isMainProcess returns true. The Pid
     * hook runs afterwards in every process, the main one included.
     */
    public void onApplicationAttachBaseContext(Application application, Context base) {
        if (CtxUtil.isMainProcess(application)) {
            ChannelAPI.getInstance().onApplicationAttachBaseContext(application, base);
        }
        ChannelAPI.getInstance().onApplicationPidAttachBaseContext(application, base);
    }

    public void onApplicationCreate(Application application) {
        // Same split as attachBaseContext. The lifecycle handler is registered afterwards in every
        // process.
        if (CtxUtil.isMainProcess(application)) {
            ChannelAPI.getInstance().onApplicationCreate(application);
        }
        ChannelAPI.getInstance().onApplicationPidCreate(application);
        PlatformAPI.registerActivityLifecycleCallback(application);
    }

    public void onApplicationTerminate(Application application) {
        // Unlike the create and attach hooks, this one is not limited to the main process.
        ChannelAPI.getInstance().onApplicationTerminate(application);
        PlatformAPI.unregisterActivityLifecycleCallbacks(application);
    }

    public static void registerActivityLifecycleCallback(Application application) {
        if (application != null) {
            activityManager = new ActivityLifecycleHandler();
            application.registerActivityLifecycleCallbacks(activityManager);
        }
    }

    public static void unregisterActivityLifecycleCallbacks(Application application) {
        if (application != null && activityManager != null) {
            application.unregisterActivityLifecycleCallbacks(activityManager);
        }
    }

    public void init(final Activity activity, String param, final ChannelCallback cb) {
        mActivity = activity;
        CtxUtil.init(activity);
        // The wrapper passes result straight to cb with no null check, so a null cb throws only
        // when ChannelAPI invokes the wrapper, not here.
        ChannelAPI.getInstance().init(activity, param, new ChannelCallback() {
            @Override
            public void callback(String result) {
                cb.callback(result);
            }
        });
        // Logged as soon as ChannelAPI.init returns, which by itself does not show that the
        // callback has run.
        Log.d(TAG, "init return");
    }

    public boolean isFuncAvailable(int function) {
        return ChannelAPI.getInstance().isFuncAvailable(function);
    }

    public String getChannelName() {
        return ChannelAPI.getInstance().getChannelName();
    }

    public String getChannelMark() {
        return ChannelAPI.getInstance().getChannelMark(mActivity);
    }

    public String getGameId() {
        return ChannelAPI.getInstance().getGameId(mActivity);
    }

    public void onAppConfigurationChanged(Configuration newConfig) {
        ChannelAPI.getInstance().onAppConfigurationChanged(newConfig);
    }

    public void login(String param) {
        // Only login locks the singleton, so two login calls run one after the other, while
        // logout, purchase and the rest take no lock and can overlap with it.
        synchronized (this) {
            ChannelAPI.getInstance().login(mActivity, param);
        }
    }

    public void logout(String param) {
        ChannelAPI.getInstance().logout(mActivity, param);
    }

    public void purchase(String param) {
        ChannelAPI.getInstance().purchase(mActivity, param);
    }

    public void report(String param) {
        ChannelAPI.getInstance().report(mActivity, param);
    }

    public void onExitReact() {
        ChannelAPI.getInstance().onExitReact(mActivity);
    }
}
