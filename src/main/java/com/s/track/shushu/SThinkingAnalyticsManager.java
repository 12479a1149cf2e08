/*
 * Wraps the ThinkingAnalytics SDK behind a lazily created singleton. setDistinctId and setDebug
 * only store values, and init reads them once, so they must be called before init to take effect.
 * init checks appId and serverURL, confirms the SDK class is present, builds a config in DEBUG or
 * NORMAL mode and creates the shared SDK instance. It then identifies the user, turns on
 * auto-tracking and sends the device_activate event. Until init succeeds, taInstance stays null
 * and every other method returns early, yielding null or "" where a value is expected.
 */
package com.s.track.shushu;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.util.Log;

import cn.thinkingdata.android.TDConfig;
import cn.thinkingdata.android.TDFirstEvent;
import cn.thinkingdata.android.TDPresetProperties;
import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class SThinkingAnalyticsManager {
    private static final String TAG = "SThinkingAnalyticsManager";

    private static SThinkingAnalyticsManager manager;

    private String distinctId;
    private Context mContext;
    private boolean isDebug;
    public ThinkingAnalyticsSDK taInstance;

    public static SThinkingAnalyticsManager getInstance() {
        if (manager == null) {
            manager = new SThinkingAnalyticsManager();
        }
        return manager;
    }


    /**
     * 数数SDK初始化
     *
     * @param context   上下文
     * @param appId     数数分析appid
     * @param serverURL 数数分析服务器地址
     */
    public void init(Context context, String appId, String serverURL) {
        // The context is stored before validation, so it is kept even when init returns early.
        this.mContext = context;
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(serverURL)) {
            Log.e(TAG, "-------------- 数数初始化失败 请配置 appId serverUrl");
            return;
        }
        try {
            // If the SDK class is not on the classpath, the lookup fails and taInstance stays
            // null, so every wrapper method becomes a no-op.
            Class.forName("cn.thinkingdata.android.TDConfig");
        } catch (Exception e) {
            Log.e(TAG, "ThinkingAnalyticsSDK未添加");
            taInstance = null;
            return;
        }
        Log.d(TAG, "ThinkingAnalyticsSDK初始化");
        TDConfig config = TDConfig.getInstance(context, appId, serverURL);
        // isDebug is read only here, so calling setDebug after init does not change the mode.
        config.setMode(isDebug ? TDConfig.ModeEnum.DEBUG : TDConfig.ModeEnum.NORMAL);

        taInstance = ThinkingAnalyticsSDK.sharedInstance(config);
        // This applies only an ID set through setDistinctId before init.
        if (distinctId != null && !TextUtils.isEmpty(distinctId)) {
            taInstance.identify(distinctId);
        }
        // Auto-tracking is switched on before device_activate is sent. Both rely on taInstance,
        // which was assigned just above.
        enableAutoTrack();
        deviceActiviate();
        Log.i(TAG, "-------数数初始化成功-------");
    }

    /**
     * 设置自定义用户Id
     *
     * @param userId 用户Id
     */
    public void setDistinctId(String userId) {
        // This only stores the ID and never calls identify on an SDK instance that is already
        // running.
        this.distinctId = userId;
    }

    /**
     * 设置是否开启SDK 日志
     *
     * @param isDebug true:开启日志  false：关闭日志
     */
    public void setDebug(boolean isDebug) {
        this.isDebug = isDebug;
    }

    /**
     * 获取 TA 预置属性
     */
    public TDPresetProperties getProperties() {
        if (taInstance != null) {
            return taInstance.getPresetProperties();
        }
        return null;
    }

    /**
     * 获取预置属性
     *
     * @return
     */
    public JSONObject getPresetProperties() {
        TDPresetProperties prop = getProperties();
        // Returns null when init has not succeeded or the SDK has no preset properties.
        if (taInstance != null && prop != null) {
            JSONObject json = prop.toEventPresetProperties();
            try {
                // If the package lookup throws, none of the three keys are added, but the preset
                // JSON is still returned.
                PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
                json.put("#app_version", info.versionName);
                json.put("#lib", "Android");
                // This is a fixed string written here, not a value read from the SDK.
                json.put("#lib_version", "2.8.1.1");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return json;
        } else {
            return null;
        }
    }

    /**
     * 上报 sdk_login 登录事件
     */
    public void login(String accountID) {
        // The account ID is sent only as the "uid" event property. Unlike enterGame, this does not
        // set the SDK login ID.
        if (taInstance == null) return;
        JSONObject properties = new JSONObject();
        try {
            properties.put("uid", accountID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        taInstance.track("sdk_login", properties);
    }

// 清除账号 ID，切换到匿名 ID

    /**
     * 账户登出
     */
    public void logout() {
        if (taInstance == null) return;
        // sdk_logout is tracked before the SDK logout, so the event is queued before the account
        // ID is cleared.
        track("sdk_logout");
        taInstance.logout();
    }

    /**
     * 获取用户的访问 ID
     */
    public String getDistinctID() {
        // Returns an empty string, not null, when the SDK is not set up.
        return taInstance == null ? "" : taInstance.getDistinctId();
    }


    /**
     * 埋点入口
     *
     * @param event      事件名
     * @param properties 事件属性
     */
    public void track(String event, JSONObject properties) {
        if (taInstance == null) return;
        taInstance.track(event, properties);
    }

    /**
     * 埋点入口
     *
     * @param event 事件名
     */
    public void track(String event) {
        if (taInstance == null) return;
        taInstance.track(event);
    }

    /**
     * 启动事件计时器
     *
     * @param event
     */
    public void timeEvent(String event) {
        if (taInstance == null) return;
        taInstance.timeEvent(event);
    }

    /**
     * 用户属性 - 重复赋值
     */
    public void userSet(JSONObject properties) {
        // Null properties are ignored rather than passed to the SDK.
        if (taInstance == null || properties == null) return;
        taInstance.user_set(properties);
    }

    /**
     * 指定时间提交
     *
     * @param eventName    事件名称
     * @param properties   事件数据
     * @param date         事件时间
     * @param eventTimeZone 指定时区
     */
    public void track(String eventName, JSONObject properties, Date date, TimeZone eventTimeZone) {
        if (taInstance == null) return;
        taInstance.track(eventName, properties, date, eventTimeZone);
    }

    /**
     * 指定时间提交
     *
     * @param eventName  事件名称
     * @param properties 事件数据
     * @param date       事件时间
     */
    public void track(String eventName, JSONObject properties, Date date) {
        if (taInstance == null) return;
        taInstance.track(eventName, properties, date);
    }



    /**
     * 开启自动事件追踪
     */
    public void enableAutoTrack() {
        // Registers four lifecycle events: start, install, end and crash. Called before init, it
        // does nothing.
        if (taInstance == null) return;
        List<ThinkingAnalyticsSDK.AutoTrackEventType> eventList = new ArrayList<>();
        eventList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_START);
        eventList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_INSTALL);
        eventList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_END);
        eventList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_CRASH);
        taInstance.enableAutoTrack(eventList);
    }

    /**
     * 数数设备唯一识别，服务唯一值
     */
    public void deviceActiviate() {

        if (taInstance == null) return;
        JSONObject properties = new JSONObject();
        try {
            // The current time is converted to a string and parsed back into the same millisecond
            // value. It is formatted in the device's default time zone, with no offset in the
            // text.
            String time = String.valueOf(System.currentTimeMillis());
            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date d = new Date(Long.parseLong(time));
            String dateTimeStr = sf.format(d);
            // 设备激活时间
            properties.put("device_activate_time", dateTimeStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Wrapped in the SDK's TDFirstEvent type, keyed by the name device_activate, rather than
        // sent as a plain track call.
        taInstance.track(new TDFirstEvent("device_activate", properties));

    }

    /**
     * 帐号登录 接口（首次登录）进入游戏记录
     *
     * @param uid
     */
    public void enterGame(String uid) {
        if (taInstance == null) return;
        // Sets the SDK account ID through its login call, which the login method above does not
        // do.
        taInstance.login(uid);
    }
}
