/*
 * Keeps a name-keyed registry of IPushAdapter implementations and fans each call out to all of
 * them. registerServiceImpls loads one plugin class by name through reflection, then calls its
 * static getInstance and that instance's register method. Adapters enter the map through register,
 * keyed by getPushChannelName. init and onAppCreate catch each adapter's exception so the others
 * still run, while every other fan-out lets an exception end the loop and reach the caller. The
 * two getters answer from the first adapter in map order, or return an empty string when none is
 * registered.
 */
package com.privirix.android.channel;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.privirix.android.channel.util.DeviceInfo;

import java.lang.reflect.Method;
import java.util.HashMap;

public class PushDelegate {
    private static final String TAG = "PushDelegate";

    public static PushDelegate getInstance() {
        return sInstance;
    }

    /**
     * A HashMap, so iteration order is unspecified, access is unsynchronized, a repeated name
     * replaces the earlier adapter, and one null name key is allowed.
     */
    private HashMap<String, IPushAdapter> mImplList = new HashMap<>();
    private PushDelegate() { }

    // Registers the JPush plugin via reflection when it is bundled
    public void registerServiceImpls() {
        String name = "com.privirix.qcsdk.plugin.jpush.JPushDelegateImpl";
        try {
            Class<?> clazz = Class.forName(name);
            Method getInstance = clazz.getMethod("getInstance");
            // Invoked with a null receiver, so getInstance must be a static no-argument method,
            // and getMethod finds public methods only.
            Object obj = getInstance.invoke(null);
            // A null result skips register without any log output.
            if (obj != null) {
                Method register = clazz.getMethod("register");
                register.invoke(obj);
            }
        } catch (ClassNotFoundException e) {
            // A missing class is the expected case when the plugin is not bundled, so it only logs
            // a warning. Any other reflection failure is printed and ignored, including exceptions
            // thrown inside getInstance or register and wrapped by invoke.
            Log.w(TAG, name + " not found");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void register(IPushAdapter adapter) {
        // A null adapter throws here. An existing entry with the same name is overwritten, so only
        // the last-registered adapter for a name receives calls.
        mImplList.put(adapter.getPushChannelName(), adapter);
    }


    public void init(Context application) {
        for (IPushAdapter adapter : mImplList.values()) {
            try {
                Log.i(TAG, "init: " + adapter.getPushChannelName());
                adapter.init(application);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Log.i(TAG, "init return");
    }

    public void onAppCreate(Context application) {
        for (IPushAdapter adapter : mImplList.values()) {
            try {
                Log.i(TAG, "onAppCreate: " + adapter.getPushChannelName());
                adapter.onAppCreate(application);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Log.i(TAG, "onAppCreate return");
    }

    public void requestRequiredPermission(Activity activity) {
        for (IPushAdapter adapter : mImplList.values()) {
            // No try/catch here, so an exception from one adapter skips the remaining ones.
            adapter.requestRequiredPermission(activity);
        }
    }

    public void requestPermission(Activity activity) {
        for (IPushAdapter adapter : mImplList.values()) {
            adapter.requestPermission(activity);
        }
    }

    public void onPause(Activity activity) {
        for (IPushAdapter adapter : mImplList.values()) {
            adapter.onPause(activity);
        }
    }

    public void onResume(Activity activity) {
        for (IPushAdapter adapter : mImplList.values()) {
            adapter.onResume(activity);
        }
    }


    public void setChannel(String channelId) {
        for (IPushAdapter adapter : mImplList.values()) {
            adapter.setChannel(channelId);
        }
    }

    public void setAlias(String alias) {
        for (IPushAdapter adapter : mImplList.values()) {
            adapter.setAlias(alias);
        }
    }

    public void setAlias(Context context) {
        for (IPushAdapter adapter : mImplList.values()) {
            // Every adapter gets the same alias, the value DeviceInfo.getAndroidId returns for the
            // application context, so context must be non-null.
            adapter.setAlias(DeviceInfo.getAndroidId(context.getApplicationContext()));
        }
    }

    public void deleteAlias() {
        for (IPushAdapter adapter : mImplList.values()) {
            adapter.deleteAlias();
        }
    }

    public void getAlias() {
        for (IPushAdapter adapter : mImplList.values()) {
            adapter.getAlias();
        }
    }


    public void setMobileNumber(String number) {
        for (IPushAdapter adapter : mImplList.values()) {
            adapter.setMobileNumber(number);
        }
    }

    public String getRegistrationID() {
        for (IPushAdapter adapter : mImplList.values()) {
            // Returns inside the first iteration, so with more than one adapter the result comes
            // from whichever one the HashMap yields first. The adapter's own value, null included,
            // is passed through unchanged.
            return adapter.getRegistrationID();
        }

        return "";
    }


    public String getUserId() {
        for (IPushAdapter adapter : mImplList.values()) {
            // Same first-adapter rule as getRegistrationID, with an empty string when the map is
            // empty.
            return adapter.getUserId();
        }

        return "";
    }

    public void clearAllNotifications() {
        for (IPushAdapter adapter : mImplList.values()) {
            adapter.clearAllNotifications();
        }

    }

    public void clearLocalNotifications(int type) {
        for (IPushAdapter adapter : mImplList.values()) {
            adapter.clearLocalNotifications(type);
        }
    }

    public void setLatestNotificationNumber(int number) {
        for (IPushAdapter adapter : mImplList.values()) {
            adapter.setLatestNotificationNumber(number);
        }
    }

    public void logEvent(String eventName) {
        for (IPushAdapter adapter : mImplList.values()) {
            adapter.logEvent(eventName);
        }
    }

    public void setReportLog(boolean report) {
        for (IPushAdapter adapter : mImplList.values()) {
            adapter.setReportLog(report);
        }
    }

    public void cleanTags() {
        for (IPushAdapter adapter : mImplList.values()) {
            adapter.cleanTags();
        }
    }

    public void setTags(String tags) {
        for (IPushAdapter adapter : mImplList.values()) {
            adapter.setTags(tags);
        }
    }

    public void addTags(String tags) {
        for (IPushAdapter adapter : mImplList.values()) {
            adapter.addTags(tags);
        }
    }

    public void deleteTags(String tags) {
        for (IPushAdapter adapter : mImplList.values()) {
            adapter.deleteTags(tags);
        }
    }

    public void queryTag(String tag) {
        for (IPushAdapter adapter : mImplList.values()) {
            adapter.queryTag(tag);
        }
    }

    public void getAllTags() {
        for (IPushAdapter adapter : mImplList.values()) {
            adapter.getAllTags();
        }
    }

    /**
     * Declared last, but static fields are assigned during class initialization before getInstance
     * can run, so getInstance never sees null.
     */
    private static PushDelegate sInstance = new PushDelegate();
}
