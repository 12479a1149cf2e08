/*
 * Bridges a Unity game to native SDKs. Unity calls the public methods here by name; they forward
 * to QCSDKMethod, PlatformAPI, the ad, push, analytics and crash-report helpers. Results arrive
 * later through listener callbacks, which become UnitySendMessage calls on the GameStart object,
 * mostly as JSON objects with a string "success" field. onCreate installs the window layout, the
 * Lua broadcast receiver and the QCSDK listeners before starting QCSDKMethod init, so early
 * callbacks have a handler. The privacy callback then runs InitAll for ads and analytics. Activity
 * lifecycle events are relayed to PlatformAPI and RewardedAdAdapter, and a few flags hold init,
 * login, push and crash-report state for the getters.
 */
package com.LandeRex.sakuraDemo;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.LandeRex.ads.ironsrc.STopOnAds;
import com.LandeRex.ads.ironsrc.STopToAdListener;
import com.LandeRex.sakura.Notch.NotchScreenManager;
import com.engagelab.privates.push.api.AliasMessage;
import com.engagelab.privates.push.api.CustomMessage;
import com.engagelab.privates.push.api.MobileNumberMessage;
import com.engagelab.privates.push.api.NotificationMessage;
import com.engagelab.privates.push.api.PlatformTokenMessage;
import com.engagelab.privates.push.api.TagMessage;
import com.privirix.android.adrouter.adadapter.RewardedAdAdapter;
import com.privirix.android.channel.ChannelConst;
import com.privirix.android.channel.PlatformAPI;
import com.privirix.qcsdk.plugin.jpush.IPushMessageCallback;
import com.privirix.qcsdk.plugin.jpush.QCSDKPushDelegate;
import com.s.event.SLogEventHelper;
import com.s.track.shushu.SThinkingAnalyticsManager;
import com.tencent.bugly.crashreport.CrashReport;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends UnityPlayerActivity {


    /**
     * Written only by OnInit from the init success/failure callbacks and read back by IsSDKInit.
     */
    private boolean isSDKInit = false;
    /**
     * Set on login success and cleared on logout; a failed login leaves the previous value
     * unchanged.
     */
    private boolean isSDKLogined = false;
    private boolean inWhiteList = false;
    /**
     * Mirrors the last onNotificationStatus value from the push callback, not onConnectStatus.
     */
    public boolean jiguangIsConnected = false;
    /**
     * Intent action the Lua receiver filters on; the receiver is registered as not exported, so
     * only broadcasts from this app's own process and uid reach it.
     */
    static String luaAction = "sakura.doLua";

    /**
     * Reads a manifest meta-data entry of this package and returns it via toString, so a numeric
     * entry comes back as its decimal text; returns "" when the package lookup fails.
     */
    private String GetMetadata(String name) {
        String value = "";
        try {
            ApplicationInfo appInfo = this.getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            value = appInfo.metaData.get(name).toString();
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Prefix that GetChannel puts before the platform channel name; getUriFromFile also picks its
     * file-provider authority by testing this value for "gzf".
     */
    public static String _channel = "flavor_substd_";

    /**
     * Every UnitySendMessage in this class targets a scene object with exactly this name, so the
     * object and each callback method name on the Unity side must match these strings.
     */
    protected static final String UnityObjName = "GameStart";
    protected static final String TAG = "QCSDK";

    /**
     * Wraps the SDK message as {"result": msg}, records the flag, logs an analytics event, then
     * sends OnSDKInit; e.g. OnInit(true, "ok") sends an object with result "ok" and success
     * "true".
     */
    private void OnInit(boolean success, String result) {
        Map<String, String> map = new HashMap<>();
        map.put("result", result);
        isSDKInit = success;
        SThinkingAnalyticsManager.getInstance().track(success ? "Login_SDKInitSuccess" : "Login_SDKInitFail");
        HandleCallback(success, map, "OnSDKInit");
    }

    /**
     * Passes the raw login message as a JSON string; text that is not valid JSON is wrapped by the
     * string overload of HandleCallback instead.
     */
    private void OnLogin(boolean success, String result) {
        HandleCallback(success, result, "OnSDKLogin");
    }

    private void OnExit() {
        UnityPlayer.UnitySendMessage(UnityObjName, "OnSDKExit", "");
    }

    private void OnNotifySDKPayVerify(String info) {
        Log.i(TAG, "OnNotifySDKPayVerify param=" + info);
        UnityPlayer.UnitySendMessage(UnityObjName, "OnNotifySDKPayVerify", info);
    }

    private void OnPay(boolean success, String msg) {
        HandleCallback(success, msg, "OnSDKPay");
    }

    /**
     * The ext argument is not used; Unity receives only the success field.
     */
    private void OnChangeAccount(boolean success, String ext) {
        HandleCallback(success, "OnSDKChangeAccount");
    }

    private void OnAntiAddiction(boolean success) {
        HandleCallback(success, "OnSDKAntiAddiction");
    }

    /**
     * Sends a payload holding nothing but the success field, via the map overload with an empty
     * map.
     */
    private void HandleCallback(boolean success, String callback) {
        HandleCallback(success, new HashMap<String, String>(), callback);
    }

    /**
     * An empty string becomes "{}", so the payload is just the success flag; for unparsable text,
     * e.g. "abc", the catch sends {"success":"false","result":"abc"}, so success is forced to
     * false whatever the caller passed.
     */
    private void HandleCallback(boolean success, String jsonString, String callback) {
        if (jsonString.isEmpty()) {
            jsonString = "{}";
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            Log.i(TAG, "HandleCallback result=" + jsonString);
            // put replaces any "success" key already present in the SDK's JSON, so the Java flag
            // always wins.
            jsonObject.put("success", success ? "true" : "false");
            UnityPlayer.UnitySendMessage(UnityObjName, callback, jsonObject.toString());
        } catch (JSONException e) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("success", "false");
                jsonObject.put("result", jsonString);
                UnityPlayer.UnitySendMessage(UnityObjName, callback, jsonObject.toString());
            } catch (JSONException e2) {
                e2.printStackTrace();
                Log.e(TAG, "HandleCallback result=" + jsonString);
            }
        }
    }

    /**
     * Mutates the caller's map by adding "success"; all values are strings, so Unity gets a flat
     * JSON object of string fields.
     */
    private void HandleCallback(boolean success, Map<String, String> map, String callback) {
        if (map == null) {
            map = new HashMap<String, String>();
        }
        Log.i(TAG, "HandleCallback result=" + map);
        map.put("success", success ? "true" : "false");
        UnityPlayer.UnitySendMessage(UnityObjName, callback, new JSONObject(map).toString());
    }

    /**
     * On API 28 and later, content is laid out into the display cutout on short edges and behind
     * the system bars; older versions keep the default window layout. GetFringeHeight then reads
     * the cutout inset.
     */
    private void SetupWindow() {
        if (Build.VERSION.SDK_INT >= 28) {
            Window window = getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            );
        }
    }

    /**
     * Runs from the privacy-success callback, so ads and analytics start only after consent. The
     * channel string decides which attribution flags are set, by plain substring tests; e.g. a
     * channel containing "_gdt" sets only isUseGDT.
     */
    private void InitAll() {
        setShareListener();
        setAdListener();

        JSONObject paramsObj = SakuraUtils.getInstance().getSDKParams(this);
        SLogEventHelper.getInstance().applicationInit(this, paramsObj, false);

        String channel = GetChannel();
        SLogEventHelper.isUseJuLiang = channel.contains("_juliang");
        SLogEventHelper.isUseGDT = channel.contains("_gdt");
        SLogEventHelper.isUseKS = channel.contains("_ks");

        try
        {
            // If ta_appid or ta_server_url is missing, getString throws, the catch skips analytics
            // init, and the distinct id below is still requested from the uninitialized manager.
            JSONObject sdkParams = SakuraUtils.getInstance().getSDKParams(this);
            Log.i(TAG,"---------------SakuraUtils.getInstance().getSDKParams = " + sdkParams);
            SThinkingAnalyticsManager.getInstance().init(this,sdkParams.getString("ta_appid"),sdkParams.getString("ta_server_url"));
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }
        Map<String, Object> afData = new HashMap<>();
        // Attaches the analytics distinct id as extra data on the event helper, so its custom
        // events carry that id.
        afData.put("ta_distinct_id",SThinkingAnalyticsManager.getInstance().getDistinctID());
        SLogEventHelper.getInstance().setAFAdditionalData(afData);
    }

    private void setShareListener() {
    }

    /**
     * Only close, reward and failure events reach Unity; availability, open and click events are
     * received and dropped here.
     */
    private void setAdListener() {
        STopOnAds.getInstance().setAdListener(new STopToAdListener() {
            @Override
            public void onRewardedVideoAdAvailable(boolean isAvailable) {
            }

            @Override
            public void onRewardedVideoAdOpened() {
            }

            @Override
            public void onRewardedVideoAdClosed() {
                UnityPlayer.UnitySendMessage(UnityObjName, "OnRewardedVideoDidClose", "");
            }

            @Override
            public void onRewardedVideoAdRewarded(String placement) {
                UnityPlayer.UnitySendMessage(UnityObjName, "OnRewardedVideoAdRewarded", placement);
            }

            @Override
            public void onRewardedVideoAdClicked(String placement) {
            }

            @Override
            public void onRewardedVideoAdFailed(String error) {
                // The Unity method name starts with a lowercase "on", unlike the other callbacks,
                // so the Unity-side handler must use that exact spelling.
                UnityPlayer.UnitySendMessage(UnityObjName, "onRewardedVideoAdFailed", error);
            }
        });
    }

    /**
     * Maps each QCSDK callback to a Unity message through the On* helpers, and registers the push
     * callbacks. It must run before QCSDKMethod init so that early init or privacy callbacks are
     * handled.
     */
    private void setQCSDKListener() {
        QCSDKMethod.getInstance().setListener(new QCSDKListener() {
            @Override
            public void onInitSuccess(String msg) {
                OnInit(true, msg);
            }

            @Override
            public void onInitFailed(String msg) {
                OnInit(false, msg);
            }

            @Override
            public void onLoginSuccess(String msg) {
                // The flag is updated before the Unity message is queued, so IsSDKLogin is already
                // true when Unity handles OnSDKLogin.
                isSDKLogined = true;
                OnLogin(true, msg);
            }

            @Override
            public void onLoginFailed(String msg) {
                OnLogin(false, msg);
            }

            @Override
            public void onLogoutSuccess() {
                isSDKLogined = false;
                // Logout is reported to Unity as a successful account change, not as a separate
                // logout event.
                OnChangeAccount(true, null);
            }

            @Override
            public void onPrivacySuccess() {
                // InitAll runs every time this callback fires.
                InitAll();
            }

            @Override
            public void onExit() {
                OnExit();
            }

            @Override
            public void onRealNameSuccess() {
                OnAntiAddiction(true);
            }

            @Override
            public void onPayFailed(String msg) {
                OnPay(false, msg);
            }

            @Override
            public void onPaySuccess() {
                // The empty message becomes "{}", so Unity gets only {"success":"true"}.
                OnPay(true, "");
            }

            @Override
            public void onPurchase(String info) {
                // The purchase info goes to Unity as raw text, without the JSON wrapping and
                // success field of the other callbacks.
                OnNotifySDKPayVerify(info);
            }

        });
        QCSDKPushDelegate.getInstance().setPushMessageCallback(new IPushMessageCallback() {
            @Override
            public void onRegister(Context context, String registrationID) {
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }

            @Override
            public void onConnectStatus(Context context, boolean status) {
                if (status) {
                    MainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
            }

            @Override
            public void onNotificationStatus(Context context, boolean status) {
                // This is the only push status kept; IsSDKInit and the other getters do not read
                // it.
                jiguangIsConnected = status;
                Log.i(TAG, "-------极光初始化完成 shareonNotificationStatus" + status);
            }

            @Override
            public void onNotificationArrived(Context context, NotificationMessage notificationMessage) {

            }

            @Override
            public void onNotificationClicked(Context context, NotificationMessage notificationMessage) {

            }

            @Override
            public void onNotificationDeleted(Context context, NotificationMessage notificationMessage) {

            }

            @Override
            public void onTagMessage(Context context, TagMessage tagMessage) {

            }

            @Override
            public void onAliasMessage(Context context, AliasMessage aliasMessage) {

            }

            @Override
            public void onMobileNumber(Context context, MobileNumberMessage mobileNumberMessage) {

            }

            @Override
            public void onCustomMessage(Context context, CustomMessage customMessage) {

            }

            @Override
            public void onPlatformToken(Context context, PlatformTokenMessage token) {

            }
        });
    }


    /**
     * Does nothing until PostLuaInit has started crash reporting; after that it forwards the three
     * strings with a fixed category value of 4.
     */
    public void PostException(String crash, String reason, String errorLog) {
        if (_bInitBugly)
            CrashReport.postException(4, crash,
                    reason,
                    errorLog, null);

    }

    /**
     * Returns the system brightness setting, or 125 when the setting cannot be read.
     */
    private int getScreenBrightness() {
        int nowBrightnessValue = android.provider.Settings.System.getInt(
                getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS, 125);
        return nowBrightnessValue;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Steps after super run in order: window layout, Lua receiver, SDK listeners, then SDK
        // init, so listeners are attached before any SDK callback can arrive.
        super.onCreate(savedInstanceState);
        SetupWindow();
        registeLuaReceiver();
        setQCSDKListener();
        QCSDKMethod.getInstance().init(this);
    }

    /**
     * The parameter string is passed on unparsed; the outcome comes back through
     * onInitSuccess/onInitFailed as OnSDKInit.
     */
    public void SDKInit(String sdkParams) {
        QCSDKMethod.getInstance().GameInit(sdkParams);


    }

    /**
     * Asynchronous; Unity learns the result through OnSDKLogin from the login callbacks.
     */
    public void SDKLogin() {
        QCSDKMethod.getInstance().doLogin();
    }

    public void SDKAntiAddiction() {
        Log.i(TAG, "SDKAntiAddiction");
        // The result arrives only through onRealNameSuccess as OnSDKAntiAddiction; no failure
        // callback is wired here.
        QCSDKMethod.getInstance().doRealNameAuth();
    }

    public void SDKChangeAccount() {
        // Logout success is reported to Unity as OnSDKChangeAccount.
        QCSDKMethod.getInstance().doLogout();
    }

    // 游戏退出
    public void SDKExit() {
        QCSDKMethod.getInstance().doExit();
    }

    /**
     * Invalid JSON is logged and dropped here, so Unity gets no OnSDKPay for it; valid JSON gets
     * its result through the pay callbacks.
     */
    public void SDKPay(String productIDJson) {
        Log.i(TAG, "SDKPay info=" + productIDJson);
        try {
            JSONObject jsonObject = new JSONObject(productIDJson);
            QCSDKMethod.getInstance().doPay(this, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    protected void onDestroy() {
        // The receiver is removed before super.onDestroy so no Lua broadcast reaches a destroyed
        // player.
        unregisterLuaReceiver();
        super.onDestroy();
        PlatformAPI.getInstance().onDestroy(this);
        RewardedAdAdapter.getInstance().onDestroy(this);
    }

    protected void onStart() {
        super.onStart();
        PlatformAPI.getInstance().onStart(this);
    }

    protected void onStop() {
        super.onStop();
        PlatformAPI.getInstance().onStop(this);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        // Every activity result goes to both PlatformAPI and the ad adapter; each must ignore
        // request codes it does not own.
        PlatformAPI.getInstance().onActivityResult(this, requestCode, resultCode, result);
        RewardedAdAdapter.getInstance().onActivityResult(this, requestCode, resultCode, result);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permission, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permission, grantResults);
        // Permission results, including those of RequestPermission's code 1, go only to these two
        // handlers; Unity is not told.
        PlatformAPI.getInstance().onRequestPermissionsResult(this, requestCode, permission, grantResults);
        RewardedAdAdapter.getInstance().onRequestPermissionsResult(this, requestCode, permission, grantResults);
    }

    protected void onRestart() {
        super.onRestart();
        PlatformAPI.getInstance().onRestart(this);
    }

    /**
     * Wall-clock time of the last onPause; 0 at start, so the first resume measures a huge gap and
     * never arms the refresh.
     */
    long prePauseTime = 0L;
    /**
     * Armed when a resume follows a pause within 200 ms, and consumed on the next resume after a
     * longer pause.
     */
    boolean bForceRefreshNextResume = false;

    @Override
    protected void onResume() {
        // Runs before super.onResume, so any forced player pause happens before the base class
        // resumes the player, giving it a full pause/resume cycle.
        CheckNeedRefresh();

        super.onResume();

        PlatformAPI.getInstance().onResume(this);
    }

    /**
     * E.g. pause at t=1000 and resume at t=1150 gives 150 < 200, which only arms the flag. Pause
     * at t=5000 and resume at t=6000 gives 1000, so the armed flag is cleared and the player is
     * paused once before resuming.
     */
    void CheckNeedRefresh() {
        long pauseTime = System.currentTimeMillis() - prePauseTime;
        Log.i(TAG, "-----用户 onResume PauseTime =" + pauseTime);
        if (pauseTime < 200) {
            Log.i(TAG, "----- 用户 onResume Need ForceRefreshResume");
            bForceRefreshNextResume = true;
        } else {
            if (bForceRefreshNextResume) {
                bForceRefreshNextResume = false;
                mUnityPlayer.pause();
                Log.i(TAG, "----- 用户 onResume Do ForceRefreshResume");
            }
        }


    }

    @Override
    protected void onPause() {
        // The timestamp is taken before super.onPause, so CheckNeedRefresh measures the whole time
        // spent paused.
        prePauseTime = System.currentTimeMillis();
        Log.i(TAG, "----- 用户 onPause");
        super.onPause();
        PlatformAPI.getInstance().onPause(this);
    }

    /**
     * onCreate is the only caller, so each activity has one receiver, removed in onDestroy. A
     * broadcast with a non-empty "luaCode" extra is sent to Unity's DoString; a missing bundle or
     * an empty string is ignored.
     */
    void registeLuaReceiver() {
        luaReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle bundle = intent.getExtras();
                String luaCode = bundle != null ? bundle.getString("luaCode") : null;
                if (TextUtils.isEmpty(luaCode)) {
                    return;
                }
                UnityPlayer.UnitySendMessage(UnityObjName, "DoString", luaCode);
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(luaAction);
        // API 33 takes the export flag directly on registerReceiver; older versions go through
        // ContextCompat for the same not-exported behaviour.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(luaReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            ContextCompat.registerReceiver(this, luaReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

    void unregisterLuaReceiver() {
        // The null check and reset let this run safely even if registration never happened or it
        // is called twice.
        if (luaReceiver != null) {
            unregisterReceiver(luaReceiver);
            luaReceiver = null;
        }
    }

    BroadcastReceiver luaReceiver;

    /// 以下为导出方法，方法名请勿修改
    /// 申请权限
    public void RequestPermission() {

        // Returns early when all three permissions are granted; otherwise it asks in one dialog
        // for only the denied ones, using request code 1.
        int hasExternalStorage = this.getApplicationContext().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int hasPhoneState = this.getApplicationContext().checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
        int hasNotification = this.getApplicationContext().checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS);

        if (hasExternalStorage == PackageManager.PERMISSION_GRANTED
                && hasPhoneState == PackageManager.PERMISSION_GRANTED
                && hasNotification == PackageManager.PERMISSION_GRANTED) {
            return;
        }
        ArrayList<String> permissions = new ArrayList<String>();
        if (hasExternalStorage == PackageManager.PERMISSION_DENIED) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (hasPhoneState == PackageManager.PERMISSION_DENIED) {
            permissions.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (hasNotification == PackageManager.PERMISSION_DENIED) {
            permissions.add(Manifest.permission.POST_NOTIFICATIONS);
        }
        if (permissions.size() > 0) {
            requestPermissions(
                    permissions.toArray(new String[permissions.size()]),
                    1);

        }
    }

    /**
     * Same flow for any single permission name, e.g. Manifest.permission.CAMERA, with the same
     * request code 1.
     */
    public void RequestPermission(String param) {

        int hasPermission = this.getApplicationContext().checkSelfPermission(param);
        if (hasPermission == PackageManager.PERMISSION_GRANTED) {
            return;
        }
        ArrayList<String> permissions = new ArrayList<String>();
        if (hasPermission == PackageManager.PERMISSION_DENIED) {
            permissions.add(param);
        }
        if (permissions.size() > 0) {
            requestPermissions(
                    permissions.toArray(new String[permissions.size()]),
                    1);

        }
    }
    //检查是否授予权限

    public boolean CheckPermission() {


        // Checks only storage and phone state, not notifications, so it can return true while
        // RequestPermission would still prompt.
        int hasExternalStorage = this.getApplicationContext().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int hasPhoneState = this.getApplicationContext().checkSelfPermission(Manifest.permission.READ_PHONE_STATE);


        if (hasExternalStorage == PackageManager.PERMISSION_GRANTED
                && hasPhoneState == PackageManager.PERMISSION_GRANTED) {
            return true;

        }
        return false;
    }

    // 跳转到系统设置
    public void GoToSystemSetting(String systemSettingCmd) {
        try {


            // The argument is used as an intent action, e.g. "android.settings.SETTINGS"; a
            // failure such as no matching activity is caught and logged.
            Intent intent = new Intent(systemSettingCmd);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    public void SDKRoleRename(String newName) {
        Log.i(TAG, "SDKRoleRename, new name : " + newName);
    }

    /**
     * Looks up a vendor build class by reflection and compares its OS brand with "Harmony",
     * ignoring case; any failure, including the class being absent, yields false.
     */
    public static boolean isHarmonyOs() {
        try {
            Class<?> buildExClass = Class.forName("com.huawei.system.BuildEx");
            Object osBrand = buildExClass.getMethod("getOsBrand").invoke(buildExClass);
            return "Harmony".equalsIgnoreCase(osBrand.toString());
        } catch (Throwable e) {
            return false;
        }
    }

    // 游戏初始化后调用该接口，返回SDK是否初始化
    public boolean IsSDKInit() {
        return isSDKInit;
    }

    // 游戏初始化后调用该接口，返回用户是否已经登录
    public boolean IsSDKLogin() {
        return isSDKLogined;
    }

    public boolean IsWhiteList() {
        return inWhiteList;
    }

    // 返回渠道号
    public String GetChannel() {
        // E.g. platform channel "abc" and meta-data value "2" give "flavor_substd_abc_2"; if the
        // meta-data lookup returns "", the result ends in an underscore.
        String channel = PlatformAPI.getInstance().getChannelName();
        String chan = _channel + channel;
        chan += "_" + GetMetadata("VERSION_UP_OVERRIDE");


        Log.i(TAG, "-----GetChannel = " + chan);
        return chan;
    }

    public String GetSDKVersion() {
        // Comes straight from QCSDKMethod.
        return QCSDKMethod.getInstance().getSDKVersion();
    }

    public void ContactCustomerService(String serviceGroup) {
        Log.i(TAG, "ContactCustomerService serviceName=" + serviceGroup);
        // serviceGroup is only logged; it is not passed to the SDK.
        QCSDKMethod.getInstance().contactCustomerService();
    }

    // 唤醒平台
    public void EnterSdkPlatform() {
        QCSDKMethod.getInstance().doEnterPlatform();
    }

    public void SDKShare(String title, String desc, String channel) {
        if (channel.equals("taptap")) {
        }
    }

    public void SDKSetRoleInfo(String str) throws JSONException {

        // Expects semicolon-separated fields in fixed order: roleId, roleName, zoneId, zoneName,
        // partyName, roleLevel, roleVipLevel, balance, isNewRole, then an optional serverName.
        // String.split drops trailing empty fields, so a trailing empty value shortens the array,
        // and fewer than nine elements throws ArrayIndexOutOfBoundsException.
        String[] infos = str.split(";");
        Map<String, String> params = new HashMap<>();
        params.put("roleId", infos[0]);
        params.put("roleName", infos[1]);
        params.put("zoneId", infos[2]);
        params.put("zoneName", infos[3]);
        params.put("partyName", infos[4]);
        params.put("roleLevel", infos[5]);
        params.put("roleVipLevel", infos[6]);
        params.put("balance", infos[7]);
        params.put("isNewRole", infos[8]);
        String serverName = "unknown";
        // With exactly nine fields, e.g. "1001;Ann;3;S3;G;20;1;500;1", serverName becomes
        // "unknown".
        if (infos.length >= 10) {
            serverName = infos[9];
        }
        params.put("serverName", serverName);
        Log.i(TAG, "-----------SDKSetRoleInfo" + params);

        String roleId = params.get("roleId");
        // Crash reports are tagged with role and channel only once PostLuaInit has started the
        // reporter.
        if (_bInitBugly) {
            CrashReport.setUserId(roleId);
            CrashReport.setAppChannel(this, GetChannel());
        }

        JSONObject extendData = new JSONObject();
        extendData.put("roleId", roleId);
        extendData.put("roleName", params.get("roleName"));
        extendData.put("serverName", params.get("serverName"));
        // Only the exact string "1" marks a new role; its notify call runs before the server
        // notify below.
        if (params.get("isNewRole").equals("1")) {
            QCSDKMethod.callQcFunction(ChannelConst.FuncNotifyRole, extendData.toString());

        }

        QCSDKMethod.callQcFunction(ChannelConst.FuncNotifyServer, extendData.toString());

        // The role id also becomes the push alias and the analytics entry id, so later pushes and
        // events are tied to this role.
        QCSDKPushDelegate.getInstance().setAlias(roleId);
        SThinkingAnalyticsManager.getInstance().enterGame(infos[0]);

        // Requests a purchase traversal after every role update; any purchase found returns
        // through onPurchase as OnNotifySDKPayVerify.
        QCSDKMethod.callQcFunction(ChannelConst.FuncTraversePurchases, "");
    }

    public void SDKRoleLevelUpgrade(int roleLevel) {
    }

    public void ClientEventLog_ThinkingData(String eventKey, String params) {
        JSONObject jsonParams;
        try {
            // Invalid JSON makes the catch return early, so the event is not tracked at all.
            jsonParams = new JSONObject(params);

            Log.d("QCSDK", "" + "eventName:" + eventKey + "\t paramsJson:" + params);
            SThinkingAnalyticsManager.getInstance().track(eventKey, jsonParams);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
    }

    public void ClientEventLog_AppsFlyer(String eventKey, String params) {

        Map<String, Object> kvDataMap = new HashMap<>();
        try {
            // Values keep their JSON types (numbers, booleans, nested objects). If parsing fails
            // the map stays empty, but the event below is still sent, with no parameters.
            JSONObject object = new JSONObject(params);
            Iterator it = object.keys();
            while (it.hasNext()) {
                String key = (String) it.next();
                kvDataMap.put(key, object.get(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        SLogEventHelper.getInstance().customEvent(this, eventKey, kvDataMap);
    }

    public void PingUrls(String urlCount, String urls) {


    }

    /**
     * 返回属性列表 {"a":1,"b":"2"}（json字符串）
     */
    public String GetPresetProperties() {
        // Returns "" when the manager has no preset properties.
        JSONObject presetObject = SThinkingAnalyticsManager.getInstance().getPresetProperties();
        if (presetObject != null) {
            return presetObject.toString();
        } else {
            return "";
        }
    }

    /**
     * 返回对应的属性
     */
    public String GetPresetProperty(String propertyName) {
        try {
            // A property that is absent, so getString throws, yields "".
            return SThinkingAnalyticsManager.getInstance().getPresetProperties().getString(propertyName);
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    public String GetDistinctId() {
        return SThinkingAnalyticsManager.getInstance().getDistinctID();
    }

    public String GetSDKInfo() throws JSONException {
        JSONObject sdkInfo = new JSONObject();
        // isHarmonyOs is stored as a JSON boolean, not as the "true"/"false" strings used in
        // callbacks.
        sdkInfo.put("JPush_registrationID", QCSDKPushDelegate.getInstance().getRegistrationID());
        sdkInfo.put("isHarmonyOs", isHarmonyOs());
        Log.i(TAG, "-----GetSDKInfo = " + sdkInfo);
        return sdkInfo.toString();
    }


    public void DisableShot() {
        // FLAG_SECURE blocks screenshots and screen recording of this window until EnableShot
        // clears it.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }

    public void EnableShot() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }

    // 延迟指定毫秒后重新拉起应用，并结束当前进程
    public void DoRestart(int delayMillis) {
        Log.d("Unity", "========Restart " + delayMillis);
        // Schedules this package's launch intent through an RTC alarm, then finishes and kills the
        // process; the alarm service is outside the process, so e.g. 500 relaunches the app about
        // half a second later.
        PendingIntent restartIntent = PendingIntent.getActivity(this, 0,
                getPackageManager().getLaunchIntentForPackage(getPackageName()), 0);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + delayMillis, restartIntent);
        finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * On API 28+ the result is the top cutout inset in pixels as float text, e.g. 80 becomes
     * "80.0", or "0.0" when insets or cutout are null; older versions use NotchScreenManager's
     * string.
     */
    public String GetFringeHeight() {
        String notchHeight = "";

        Log.d(TAG, "android.os.Build.MODEL:" + android.os.Build.MODEL);
        Log.d(TAG, "android.os.Build.VERSION.SDK_INT:" + android.os.Build.VERSION.SDK_INT);

        if (Build.VERSION.SDK_INT >= 28) {
            WindowInsets windowInsets = getWindow().getDecorView().getRootWindowInsets();

            float notchLeftHeight = 0.0f;
            if (windowInsets != null && windowInsets.getDisplayCutout() != null) {
                notchLeftHeight = windowInsets.getDisplayCutout().getSafeInsetTop();

            }
            // The manager's value is only logged on this path; the returned height comes from the
            // window insets.
            Log.d(TAG, NotchScreenManager.getInstance().getNotchHight(this));

            notchHeight = Float.toString(notchLeftHeight);

        } else {
            notchHeight = NotchScreenManager.getInstance().getNotchHight(this);
        }

        return notchHeight;
    }

    /**
     * Starts crash reporting once from the "bugly" section, e.g.
     * {"bugly":{"buglyAppId":"id","isDebug":true}}. Without buglyAppId nothing starts, and a later
     * call can still start it. Invalid JSON is logged and ignored.
     */
    public void PostLuaInit(String sdkParams) {
        if (sdkParams.isEmpty()) {
            sdkParams = "{}";
        }
        Log.d(TAG, "----------------------GameInit " + sdkParams + " ---------------------------");

        try {
            JSONObject paramsObj = new JSONObject(sdkParams);
            if (paramsObj.has("bugly")) {
                JSONObject buggly = paramsObj.getJSONObject("bugly");
                if (this._bInitBugly == false) {
                    if (buggly.has("buglyAppId")) {

                        String appId = buggly.getString("buglyAppId");
                        boolean isDebug = buggly.optBoolean("isDebug", false);
                        // 初始化缺陷上报SDK
                        CrashReport.initCrashReport(getApplicationContext(), appId, isDebug);
                        _bInitBugly = true;
                    }
                }
                Log.d(TAG, "----------------------Init Bugly---" + buggly);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * Gate read by PostException and SDKSetRoleInfo; set only after a successful initCrashReport
     * call in PostLuaInit, and never reset.
     */
    private boolean _bInitBugly = false;

    // 本地推送
    public void SendNotificationByTimeMillis(String title, String content, long intervalTimeMillis) {
        Log.i(TAG, "SendNotificationByTimeMillis");
    }


    // 清除所有本地推送
    public void ClearLocalNotifications() {
        Log.i(TAG, "ClearLocalNotifications");
        // Clears through the push delegate.
        QCSDKPushDelegate.getInstance().clearAllNotifications();
    }

    public void OpenBrowser(String url) {
        // A null or empty URL is ignored; anything else is opened with a VIEW intent for its
        // parsed URI.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        startActivity(intent);
    }

    /// 屏幕亮度调节，分别设置为-1，0，0.1f---1f
    public void SetAppBrightness(float brightness) {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The system setting is written only with write-settings access; without it the write throws.
        boolean canWrite = Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(this);
        // -1 hands the window back to the system brightness and switches the system to automatic
        // mode. Other values override the window and write the system value scaled to 0–255, e.g.
        // 0.5 gives (int) 127.5 = 127.
        if (brightness == -1) {
            lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
            window.setAttributes(lp);
            if (canWrite) Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        } else {
            lp.screenBrightness = brightness;
            window.setAttributes(lp);
            if (canWrite) Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, (int) (brightness * 255));
        }
        Log.d(TAG, "SetAppBrightness " + lp.screenBrightness);
    }

    /// 获取屏幕亮度,系统为-1,0,0.1f---1f
    public float GetAppBrightness() {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Returns the window override only, so it reads -1 (BRIGHTNESS_OVERRIDE_NONE) when the
        // window follows the system, not the system level.
        return lp.screenBrightness;
    }

    public void ShowRewardedVideoAd(String adPos) {
        // Results return through the listener from setAdListener as OnRewardedVideoDidClose,
        // OnRewardedVideoAdRewarded or onRewardedVideoAdFailed.
        STopOnAds.getInstance().showAd(adPos);
    }

    public void SDKLJumpThirdPartApp(String flag) throws JSONException {
        Log.i(TAG, "AppLog.SDKLJumpThirdPartApp flag = " + flag);
        // Known flag names are matched first; some are accepted but do nothing.
        if (flag.equals("joinQQGroup")) {
            QCSDKMethod.callQcFunction(ChannelConst.FuncJoinQQGroup, "");

        } else if (flag.equals("tapUpdate")) {


        } else if (flag.equals("onExitReact")) {
            PlatformAPI.getInstance().onExitReact();
        } else if (flag.equals("goToAppNotificationSettings")) {
            QCSDKPushDelegate.getInstance().goToAppNotificationSettings();
        } else if (flag.equals("openReviewInTapTap")) {

        } else if (flag.equals("openReviewInTapGlobal")) {

        } else {
            // Any other flag must be JSON, e.g. {"callQcFunction":5,"extendData":"{}"}; non-JSON
            // text throws JSONException to the caller, and extendData is required once
            // callQcFunction is present.
            JSONObject jsonParams = new JSONObject(flag);
            if (jsonParams.has("callQcFunction")) {
                QCSDKMethod.callQcFunction(jsonParams.getInt("callQcFunction"), jsonParams.getString("extendData"));
            }

        }
    }

    public long GetFreeDiskSpace() {
        long result = 0;
        // 1048576 bytes is one MiB, so the result is free space on the data partition in MiB, e.g.
        // 3221225472 bytes gives 3072.
        long byteUnit = 1048576;
        try {

            File path = Environment.getDataDirectory();
            StatFs stat = new StatFs(path.getPath());

            result = stat.getAvailableBytes() / byteUnit;
        } catch (Throwable e) {
            Log.d(TAG, e.toString());
            // Any failure reports 1024 MiB instead of 0, so callers see a usable amount when the
            // query fails.
            result = 1024;
        }
        return result;
    }
    public long getTotalPss() {
        // 获取进程内存占用
        Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
        Debug.getMemoryInfo(memoryInfo);
        // The kB total is converted to bytes, e.g. 250000 kB gives 256000000; the long literal
        // keeps the product from overflowing int.
        return memoryInfo.getTotalPss() * 1024L;
    }
    public long getTotalPrivateDirty(){
        // 获取当前进程中所有私有内存总和（字节）
        Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
        Debug.getMemoryInfo(memoryInfo);
        // Same kB-to-bytes conversion in long arithmetic as getTotalPss.
        return memoryInfo.getTotalPrivateDirty() * 1024L;
    }

    /**
     * Returns null for a null or missing file. Otherwise the authority follows _channel, so the
     * default prefix selects the std provider, and that authority must match a FileProvider
     * declared in the manifest or getUriForFile throws.
     */
    public static Uri getUriFromFile(Context context, File file) {
        if (file != null && file.exists()) {
            String authority = MainActivity._channel.contains("gzf") ? "com.gzf.sharetaptap.fileprovider" : "com.std.sharetaptap.fileprovider";
            return FileProvider.getUriForFile(context, authority, file);
        } else {
            return null;
        }
    }
}
