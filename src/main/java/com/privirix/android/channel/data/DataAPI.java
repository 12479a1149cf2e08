/*
 * Keeps one process-wide registry of channel adapters and fans calls out to them. init parses the
 * JSON config and, by reflection, loads an adapter class for each known channel key present. It
 * calls each class's static getInstance and then register, while registerImpl adds adapters to the
 * list and gathers their permissions. If any permission is not granted, init requests it and
 * defers initApis until onRequestPermissionsResult; otherwise it initializes the adapters at once.
 * Event methods stamp an event code into the caller's JSON and pass the same string to every
 * registered adapter.
 */
package com.privirix.android.channel.data;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.privirix.android.channel.data.impl.DataInterface;
import com.privirix.android.channel.data.impl.DataReporter;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

class DataAPI {
    private static final String TAG = "DataAPI";
    /**
     * Eager singleton; every caller shares this one registry through getInstance.
     */
    private static final DataAPI sInstance = new DataAPI();

    /**
     * Adapters in registration order; every fan-out loop visits them in this order.
     */
    private final List<DataInterface> mImplList = new ArrayList<>();
    /**
     * Union of the permissions of all registered adapters. It is a set, so a permission needed by
     * several adapters is requested once.
     */
    private final Set<String> mRequiredPermissions = new HashSet<>();
    /**
     * Saved by init so the permission-result path can rerun initApis with the same config; null
     * until init runs.
     */
    private String jsonParams = null;
    private ChannelDataCallback mCb = null;
    /**
     * The full candidate list, used only by the no-argument registerDataChannelImpls, regardless
     * of config.
     */
    private final String[] classNames = {
            "com.privirix.android.channel.data.impl.adjust.AdjustAdapter",
            "com.privirix.android.channel.data.impl.appsflyer.AppsflyerAdapter",
            "com.privirix.android.channel.data.impl.firebase.FirebaseAdapter",
            "com.privirix.android.channel.data.impl.facebook.FacebookAdapter",
            "com.privirix.android.channel.data.impl.applog.AppLogAdapter",
            "com.privirix.android.channel.data.impl.gdt.GDTAdapter",
            "com.privirix.android.channel.data.impl.trackingio.TrackingIOAdapter",
            "com.privirix.android.channel.data.impl.turbolog.TurboLogAdapter",
            "com.privirix.android.channel.data.impl.privirix.PriviRixAdapter",
            "com.privirix.android.channel.data.impl.hykb.HykbAdapter",
            "com.privirix.android.channel.data.impl.taptap.TapTapAdapter",
    };

    private DataAPI() {
    }

    /**
     * Only key presence is tested, so a value such as {} or null still selects the adapter.
     * Example: {"GDT":{},"Adjust":{...}} gives [AdjustAdapter, GDTAdapter], in the order of the
     * checks below, not the config's order.
     */
    private String[] getClassNames(JSONObject conf) {
        List<String> classNameList = new ArrayList<>();
        if (conf.has(DataConst.ChannelAdjust)) {
            classNameList.add("com.privirix.android.channel.data.impl.adjust.AdjustAdapter");
        }
        if (conf.has(DataConst.ChannelAppLog)) {
            classNameList.add("com.privirix.android.channel.data.impl.applog.AppLogAdapter");
        }
        if (conf.has(DataConst.ChannelGDT)) {
            classNameList.add("com.privirix.android.channel.data.impl.gdt.GDTAdapter");
        }
        if (conf.has(DataConst.ChannelAppsflyer)) {
            classNameList.add("com.privirix.android.channel.data.impl.appsflyer.AppsflyerAdapter");
        }
        if (conf.has(DataConst.ChannelFacebook)) {
            classNameList.add("com.privirix.android.channel.data.impl.facebook.FacebookAdapter");
        }
        if (conf.has(DataConst.ChannelFirebase)) {
            classNameList.add("com.privirix.android.channel.data.impl.firebase.FirebaseAdapter");
        }
        if (conf.has(DataConst.ChannelTrackingIO)) {
            classNameList.add("com.privirix.android.channel.data.impl.trackingio.TrackingIOAdapter");
        }
        if (conf.has(DataConst.ChannelTurboLog)) {
            classNameList.add("com.privirix.android.channel.data.impl.turbolog.TurboLogAdapter");
        }
        if (conf.has(DataConst.ChannelPriviRix)) {
            classNameList.add("com.privirix.android.channel.data.impl.privirix.PriviRixAdapter");
        }
        if (conf.has(DataConst.ChannelTapTap)) {
            classNameList.add("com.privirix.android.channel.data.impl.taptap.TapTapAdapter");
        }
        if (conf.has(DataConst.ChannelHykb)) {
            classNameList.add("com.privirix.android.channel.data.impl.hykb.HykbAdapter");
        }
        return classNameList.toArray(new String[0]);
    }

    public static DataAPI getInstance() {
        return sInstance;
    }

    /**
     * optJSONObject returns null when an adapter's channel key is absent or not an object, so init
     * may get null args. The callback is set before init so that results reported during init
     * reach it. A config that is not valid JSON throws before any adapter is touched.
     */
    private void initApis(Activity activity, String jsonParams) throws Exception {
        JSONObject conf = new JSONObject(jsonParams);
        for (DataInterface dataInterface : mImplList) {
            JSONObject optArgsObj = conf.optJSONObject(dataInterface.getChannelName());
            dataInterface.setCallback(mCb);
            dataInterface.init(activity, optArgsObj);
        }
    }

    /**
     * Ignores any caller data: the payload is a fresh object holding only kDefEvent =
     * EVT_ACTIVATE.
     */
    public void activate(Activity activity) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(DataConst.kDefEvent, DataConst.EVT_ACTIVATE);
            String param = jsonObject.toString();
            for (DataInterface dataInterface : mImplList) {
                dataInterface.logEvent(activity, param);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared event pattern: a null or empty string becomes {}, anything else is parsed, and
     * kDefEvent overwrites any value the caller set. Example: {"role_id":"r1"} is sent as
     * {"role_id":"r1","def_event":19}. A parse error or an exception thrown by one adapter is
     * printed and skips all remaining adapters.
     */
    public void activateApp(Activity activity, String jsonParams) {
        try {
            JSONObject jsonObject;
            if (TextUtils.isEmpty(jsonParams)) {
                jsonObject = new JSONObject();
            } else {
                jsonObject = new JSONObject(jsonParams);
            }
            jsonObject.put(DataConst.kDefEvent, DataConst.EVT_ACTIVE_APP);
            String param = jsonObject.toString();
            for (DataInterface dataInterface : mImplList) {
                dataInterface.logEvent(activity, param);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern, tagged EVT_PUT_CART.
     */
    public void addCart(Activity activity, String jsonParams) {
        try {
            JSONObject jsonObject;
            if (TextUtils.isEmpty(jsonParams)) {
                jsonObject = new JSONObject();
            } else {
                jsonObject = new JSONObject(jsonParams);
            }
            jsonObject.put(DataConst.kDefEvent, DataConst.EVT_PUT_CART);
            String param = jsonObject.toString();
            for (DataInterface dataInterface : mImplList) {
                dataInterface.logEvent(activity, param);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern, tagged EVT_BIND_ACCOUNT.
     */
    public void bindAccount(Activity activity, String jsonParams) {
        try {
            JSONObject jsonObject;
            if (TextUtils.isEmpty(jsonParams)) {
                jsonObject = new JSONObject();
            } else {
                jsonObject = new JSONObject(jsonParams);
            }
            jsonObject.put(DataConst.kDefEvent, DataConst.EVT_BIND_ACCOUNT);
            String param = jsonObject.toString();
            for (DataInterface dataInterface : mImplList) {
                dataInterface.logEvent(activity, param);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void callFunction(int id, Activity activity, String jsonParams) {
    }

    /**
     * Same pattern, tagged EVT_COMPLETE_QUEST.
     */
    public void completeQuest(Activity activity, String jsonParams) {
        try {
            JSONObject jsonObject;
            if (TextUtils.isEmpty(jsonParams)) {
                jsonObject = new JSONObject();
            } else {
                jsonObject = new JSONObject(jsonParams);
            }
            jsonObject.put(DataConst.kDefEvent, DataConst.EVT_COMPLETE_QUEST);
            String param = jsonObject.toString();
            for (DataInterface dataInterface : mImplList) {
                dataInterface.logEvent(activity, param);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern, tagged EVT_CREATE_ROLE.
     */
    public void createRole(Activity activity, String jsonParams) {
        try {
            JSONObject jsonObject;
            if (TextUtils.isEmpty(jsonParams)) {
                jsonObject = new JSONObject();
            } else {
                jsonObject = new JSONObject(jsonParams);
            }
            jsonObject.put(DataConst.kDefEvent, DataConst.EVT_CREATE_ROLE);
            String param = jsonObject.toString();
            for (DataInterface dataInterface : mImplList) {
                dataInterface.logEvent(activity, param);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void flush() {
        for (DataInterface dataInterface : mImplList) {
            dataInterface.flush();
        }
    }

    /**
     * Returns the mark of the first adapter whose channel name matches exactly, or null when none
     * matches.
     */
    public String getChannelMark(Activity activity, String channelName) {
        for (DataInterface dataInterface : mImplList) {
            if (dataInterface.getChannelName().equals(channelName)) {
                return dataInterface.getChannelMark(activity);
            }
        }
        return null;
    }

    /**
     * Because the three-argument overload replaces mCb with this wrapper, capturing the old value
     * first keeps the forwarding chain one level deep. When no callback was set, the wrapper drops
     * every event.
     */
    public void init(Activity activity, String jsonParams) {
        // forward to the callback that was set before init, not to the wrapper itself
        final ChannelDataCallback previousCb = mCb;
        init(activity, jsonParams, new ChannelDataCallback() {
            @Override
            public void callback(int evt, int ret, String channel, String message) {
                if (previousCb != null) {
                    previousCb.callback(evt, ret, channel, message);
                }
            }
        });
    }

    /**
     * jsonParams and mCb are stored before anything can throw. Registration must come before the
     * permission check, because mRequiredPermissions is filled by registerImpl. Invalid JSON
     * prints a stack trace and returns with no adapter initialized.
     */
    public void init(Activity activity, String jsonParams, ChannelDataCallback cb) {
        try {
            this.jsonParams = jsonParams;
            mCb = cb;
            registerDataChannelImpls(getClassNames(new JSONObject(jsonParams)));
            ArrayList<String> needPermission = new ArrayList<>(mRequiredPermissions.size());
            for (String s : mRequiredPermissions) {
                if (activity.checkSelfPermission(s)
                        != PackageManager.PERMISSION_GRANTED) {
                    needPermission.add(s);
                }
            }
            if (!needPermission.isEmpty()) {
                // 存在需要授权的权限，请求权限
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        // The request code lets onRequestPermissionsResult recognize this request
                        // and resume initialization.
                        activity.requestPermissions(needPermission.toArray(new String[0]), DataConst.RC_DATA_API_PERMISSION);
                    }
                });
                // Returns before the device logging below; adapter init now waits for the
                // permission result.
                return;
            } else {
                // 直接初始化
                initApis(activity, jsonParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        Log.i(TAG, "init: init DataAPI over");
        Log.d(TAG, "Phone manufacturer = " + Build.MANUFACTURER);
        Log.d(TAG, "Phone hw = " + Build.HARDWARE);
        Log.d(TAG, "Phone module = " + Build.MODEL);
        Log.d(TAG, "Phone product = " + Build.PRODUCT);
        Log.d(TAG, "Phone device = " + Build.DEVICE);
        Log.d(TAG, "AndroidVersion " + Build.VERSION.RELEASE);
    }

    /**
     * Tags the event with EVT_CUSTOM. It returns true even when parsing or an adapter fails, so
     * the result says nothing about delivery.
     */
    public boolean logEvent(Activity activity, String jsonParams) {
        try {
            JSONObject jsonObject;
            if (TextUtils.isEmpty(jsonParams)) {
                jsonObject = new JSONObject();
            } else {
                jsonObject = new JSONObject(jsonParams);
            }
            jsonObject.put(DataConst.kDefEvent, DataConst.EVT_CUSTOM);
            String param = jsonObject.toString();
            for (DataInterface dataInterface : mImplList) {
                dataInterface.logEvent(activity, param);
                Log.d(TAG, "logEvent " + dataInterface.getChannelName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Same pattern, tagged EVT_ROLE_LOGIN.
     */
    public void login(Activity activity, String jsonParams) {
        try {
            JSONObject jsonObject;
            if (TextUtils.isEmpty(jsonParams)) {
                jsonObject = new JSONObject();
            } else {
                jsonObject = new JSONObject(jsonParams);
            }
            jsonObject.put(DataConst.kDefEvent, DataConst.EVT_ROLE_LOGIN);
            String param = jsonObject.toString();
            for (DataInterface dataInterface : mImplList) {
                dataInterface.logEvent(activity, param);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logout is expressed as a null user id on every adapter.
     */
    public void logout(Activity activity) {
        for (DataInterface dataInterface : mImplList) {
            dataInterface.setUserId(null);
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
    }

    public void onApplicationCreate(Application application) {
    }

    public void onCreate(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void onExit() {
    }

    public void onNewIntent(Activity activity, Intent newIntent) {
    }

    public void onPause(Activity activity) {
        for (DataInterface dataInterface : mImplList) {
            dataInterface.onPause(activity);
        }
    }

    /**
     * grantResults is not read, so adapters are initialized whether or not the user granted the
     * permissions. It relies on jsonParams saved by an earlier init.
     */
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == DataConst.RC_DATA_API_PERMISSION) {
            try {
                initApis(activity, jsonParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "onRequestPermissionResult");
        }
    }

    public void onRestart(Activity activity) {
    }

    public void onResume(Activity activity) {
        for (DataInterface dataInterface : mImplList) {
            dataInterface.onResume(activity);
        }
    }

    public void onStart(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onTerminate() {
        for (DataInterface dataInterface : mImplList) {
            dataInterface.onTerminate();
        }
    }

    /**
     * Same pattern, tagged EVT_PURCHASE.
     */
    public void order(Activity activity, String jsonParams) {
        try {
            JSONObject jsonObject;
            if (TextUtils.isEmpty(jsonParams)) {
                jsonObject = new JSONObject();
            } else {
                jsonObject = new JSONObject(jsonParams);
            }
            jsonObject.put(DataConst.kDefEvent, DataConst.EVT_PURCHASE);
            String param = jsonObject.toString();
            for (DataInterface dataInterface : mImplList) {
                dataInterface.logEvent(activity, param);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern, tagged EVT_PURCHASE_FINISHED.
     */
    public void purchase(Activity activity, String jsonParams) {
        try {
            JSONObject jsonObject;
            if (TextUtils.isEmpty(jsonParams)) {
                jsonObject = new JSONObject();
            } else {
                jsonObject = new JSONObject(jsonParams);
            }
            jsonObject.put(DataConst.kDefEvent, DataConst.EVT_PURCHASE_FINISHED);
            String param = jsonObject.toString();
            for (DataInterface dataInterface : mImplList) {
                dataInterface.logEvent(activity, param);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern, tagged EVT_REGISTER.
     */
    public void register(Activity activity, String jsonParams) {
        try {
            JSONObject jsonObject;
            if (TextUtils.isEmpty(jsonParams)) {
                jsonObject = new JSONObject();
            } else {
                jsonObject = new JSONObject(jsonParams);
            }
            jsonObject.put(DataConst.kDefEvent, DataConst.EVT_REGISTER);
            String param = jsonObject.toString();
            for (DataInterface dataInterface : mImplList) {
                dataInterface.logEvent(activity, param);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tries every known adapter class, ignoring any config.
     */
    public void registerDataChannelImpls() {
        this.registerDataChannelImpls(this.classNames);
    }

    /**
     * For each name it loads the class, calls its static no-argument getInstance, then calls
     * register on the result. A missing class only logs a warning, so builds without some adapters
     * still work. Any other reflective failure is printed, and the loop moves on to the next name.
     */
    public void registerDataChannelImpls(String[] classNames) {
        for (String className : classNames) {
            try {
                Class<?> adapterClazz = Class.forName(className);
                Method getInstance = adapterClazz.getMethod("getInstance");
                Object adapterInstance = getInstance.invoke(null);
                if (adapterInstance != null) {
                    Method register = adapterClazz.getMethod("register");
                    register.invoke(adapterInstance);
                }
            } catch (ClassNotFoundException e) {
                Log.w(TAG, className + " not found");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * contains uses equals, so the first registration wins and repeats leave both the list and the
     * permissions unchanged.
     */
    public void registerImpl(DataInterface impl) {
        if (!mImplList.contains(impl)) {
            mImplList.add(impl);
            List<String> requiredPermissions = impl.requiredPermissions();
            mRequiredPermissions.addAll(requiredPermissions);
        }
    }

    public void reportData(String jsonData) {
        DataReporter.getInstance().reportData(jsonData);
    }

    /**
     * Pushes the callback to adapters already registered. Adapters registered later receive mCb
     * only through initApis.
     */
    public void setChannelDataCallback(ChannelDataCallback cb) {
        mCb = cb;
        for (DataInterface dataInterface : mImplList) {
            dataInterface.setCallback(cb);
        }
    }

    public void setChannelMark(String mark) {
        for (DataInterface dataInterface : mImplList) {
            dataInterface.setChannelMark(mark);
        }
    }

    /**
     * Every adapter gets the same id, and null clears it, as logout does.
     */
    public void setUserId(String userId) {
        for (DataInterface dataInterface : mImplList) {
            dataInterface.setUserId(userId);
        }
    }

    /**
     * Unlike getChannelMark, this updates every adapter whose name matches, not just the first.
     */
    public void setUserId(String channelName, String userId) {
        for (DataInterface dataInterface : mImplList) {
            if (dataInterface.getChannelName().equals(channelName)) {
                dataInterface.setUserId(userId);
            }
        }
    }

    /**
     * Same pattern, tagged EVT_UPDATE_GAME, and logs each channel it reaches.
     */
    public void updateGame(Activity activity, String jsonParams) {
        try {
            JSONObject jsonObject;
            if (TextUtils.isEmpty(jsonParams)) {
                jsonObject = new JSONObject();
            } else {
                jsonObject = new JSONObject(jsonParams);
            }
            jsonObject.put(DataConst.kDefEvent, DataConst.EVT_UPDATE_GAME);
            String param = jsonObject.toString();
            for (DataInterface dataInterface : mImplList) {
                dataInterface.logEvent(activity, param);
                Log.d(TAG, "logEvent " + dataInterface.getChannelName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Same pattern, tagged EVT_UPDATE_LEVEL.
     */
    public void updateLevel(Activity activity, String jsonParams) {
        try {
            JSONObject jsonObject;
            if (TextUtils.isEmpty(jsonParams)) {
                jsonObject = new JSONObject();
            } else {
                jsonObject = new JSONObject(jsonParams);
            }
            jsonObject.put(DataConst.kDefEvent, DataConst.EVT_UPDATE_LEVEL);
            String param = jsonObject.toString();
            for (DataInterface dataInterface : mImplList) {
                dataInterface.logEvent(activity, param);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
