/*
 * Base channel adapter driven by a game SDK layer. It takes lifecycle and account calls, calls
 * backend HTTP endpoints for login verification, purchase parameters, activation, legal-document
 * URLs and heartbeat configuration, and reports outcomes as JSON strings through a single
 * ChannelCallback. Most lifecycle hooks are empty, so a channel can override only what it needs.
 * Each request method assembles the same family of X- headers from device, package and
 * channel-mark data before calling HttpUtil.sendHttpRequest, and most of them reissue the request
 * when the failure is a TimeoutException. A successful verifyLogin stores the server token in the
 * static toUserId, fetches heartbeat settings and may start HeartBeatDelegate; reqReportHeart
 * reads that token, and a successful logout result clears it.
 */
package com.privirix.android.channel.impl;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.privirix.android.channel.AsyncCallback;
import com.privirix.android.channel.ChannelCallback;
import com.privirix.android.channel.ChannelConst;
import com.privirix.android.channel.PlatformAPI;
import com.privirix.android.channel.service.HeartBeatDelegate;
import com.privirix.android.channel.util.Base64Util;
import com.privirix.android.channel.util.ChannelMarkHelper;
import com.privirix.android.channel.util.CryptoUtil;
import com.privirix.android.channel.util.CtxUtil;
import com.privirix.android.channel.util.DeviceInfo;
import com.privirix.android.channel.util.HttpUtil;
import com.privirix.android.channel.util.PropertiesUtil;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reached through getInstance or through subclasses. The protected constructor allows extension,
 * and asset property files are loaded lazily and cached under the instance lock.
 */
public class ChannelAPIBaseImpl {
    /**
     * Created eagerly when the class loads, so getInstance never returns null. It always returns
     * this base-class instance.
     */
    private static ChannelAPIBaseImpl sInstance = new ChannelAPIBaseImpl();
    /**
     * Set by login under the lock. verifyLogin reads it to decide whether a 401 message can be
     * shown in a dialog or must be reported at once.
     */
    private Activity mActivity = null;
    /**
     * Sent as X-Store-Mark only for one channel literal and only when non-empty. It stays null
     * until setTrackid is called.
     */
    private String trackid;

    public static ChannelAPIBaseImpl getInstance() {
        return sInstance;
    }
    protected ChannelAPIBaseImpl() {
    }

    protected static final String TAG = "ChanImpl";
    /**
     * Logging-only fallback, so the callback helpers can always call mCb before init runs. init
     * replaces it only with a non-null argument.
     */
    protected ChannelCallback mCb = new ChannelCallback() {
        @Override
        public void callback(String data) {
            Log.d(TAG, "data: " + data);
        }
    };
    /**
     * Function ids this channel supports. Because the array is empty here, isFuncAvailable and
     * callFunction return false for every id until the array is filled.
     */
    protected int[] mSupportedFunc = new int[]{};
    /**
     * channels.properties, loaded by the first getChannelMark call that falls through every other
     * source, then cached.
     */
    protected Properties mChannelProp = null;
    /**
     * qcsdk.properties, shared by getGameId and getGameVersion and cached once loaded.
     */
    protected Properties mQcSdkProp = null;
    protected boolean mIsFirstLaunch=false;
    /**
     * Age used by realNameStateCb. A value of -1, or one other sentinel checked there, makes that
     * callback report failure.
     */
    private int mAge = 0;
    /**
     * Heartbeat interval in seconds. reqReportConfig overwrites it with a value floored at 60. It
     * is static, so all instances and the heartbeat side share it.
     */
    public static int heart_second=60;
    /**
     * Heartbeat switch from the server config. verifyLogin starts the heartbeat only when this
     * equals 1.
     */
    public static int heart_switch=0;
    /**
     * Server token from the last successful verifyLogin. reqReportHeart skips its request while
     * this is null, and a logout result of 0 clears it.
     */
    protected static String toUserId=null;

    /**
     * Swaps in the caller's callback. It then fetches the OAID in the background unless the JSON
     * data sets skipClause to true or an OAID is already known. Data that is not valid JSON is
     * logged and treated as skipClause false.
     */
    public void init(final Activity activity, ChannelCallback cb, String data) {
        Log.d(TAG, "Init ChannelAPI base Impl");
        if (cb != null) {
            mCb = cb;
        }

        boolean skipClause = false;
        try {
            skipClause = new JSONObject(data).optBoolean("skipClause", false);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (!skipClause && TextUtils.isEmpty(DeviceInfo.getInstance().getOaid())) {
            // new Handler() binds to the calling thread's looper, so init must run on a thread
            // that has one. The post defers the work until after init returns, and the worker
            // thread keeps the reflective call off that looper.
            new Handler().post(new Runnable(){
                @Override
                public void run() {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The adapter is looked up by name, so a build without it still
                                // runs; its absence is only logged as a warning.
                                Method method = Class.forName("com.privirix.android.channel.data.adapter.oaid.OaidAdapter").getMethod("tryGetOAID", Context.class, Runnable.class);
                                // Invoked statically (null target) with a no-op completion
                                // Runnable, so nothing here waits for or reads the result.
                                method.invoke(null, activity, new Runnable() {
                                    @Override
                                    public void run() {
                                    }
                                });
                            } catch (ClassNotFoundException e) {
                                Log.w(TAG, "com.privirix.android.channel.data.adapter.oaid.OaidAdapter ClassNotFoundException");
                            } catch (Exception error) {
                                error.printStackTrace();
                            }
                        }
                    }).start();
                }
            });
        }
    }

    /**
     * Performs no action in the base class and only reports whether func is listed in
     * mSupportedFunc.
     */
    public boolean callFunction(int func, Activity activity, String inParams) {
        return isFuncAvailable(func);
    }

    public void login(Activity activity, String outParams) {
        // Stores the activity under the instance lock. verifyLogin later uses mActivity to anchor
        // its 401 dialog and checks whether it is finishing.
        synchronized (this) {
            Log.d(TAG, "ChannelAPI base impl login");
            mActivity = activity;
        }
    }

    public void purchase(Activity activity, String outParams) {
        Log.d(TAG, "Channel API base Impl purchase " + outParams);
    }

    public void report(Activity activity, String outParams) {
        Log.d(TAG, "ChannelAPI base impl report");
    }

    public void logout(Activity activity, String outParams) {
        Log.d(TAG, "ChannelAPI base impl logout");
    }

    public void setFirstLaunch(boolean isFirstLaunch){
        mIsFirstLaunch=isFirstLaunch;
    }

    /**
     * These application and activity hooks are empty here, except onDestroy, so a channel can
     * override only the ones it needs.
     */
    public void onApplicationCreate(Application application) {}
    public  void onApplicationTerminate(Application application){}

    public  void onApplicationPidCreate(Application application){}

    public  void onApplicationAttachBaseContext(Application application, Context base){}

    public  void onApplicationPidAttachBaseContext(Application application, Context base){}

    public  void onConfigurationChanged(android.app.Activity activity, android.content.res.Configuration newConfig) {}

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {}

    public void onCreate(Activity activity) {
    }

    public void onNewIntent(Activity activity, Intent intent) {}

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onStart(Activity activity) {
    }

    public void onRestart(Activity activity) {
    }

    public void onStop(Activity activity) {}

    /**
     * Stops the heartbeat service that verifyLogin may have started after a successful login.
     */
    public void onDestroy(Activity activity) {
        HeartBeatDelegate.getInstance().stopService(activity);
    }

    public void onExitReact(Activity activity) {}

    public void onAppConfigurationChanged(Configuration newConfig) {
    }

    /**
     * Returns defConfig with a permission_hint array added when that key is absent; an existing
     * hint is kept as is. The hint text explains why phone-state access is requested. If defConfig
     * is not a JSON object, the exception is logged and defConfig is returned unchanged.
     */
    public String reInitData(String defConfig) {
        Log.d(TAG, "reInit ChannelAPI base Impl");
        try {
            JSONArray permission , hintList , activityPermission = new JSONArray();
            hintList = new JSONArray();
            permission = new JSONArray();
            permission.put(Manifest.permission.READ_PHONE_STATE);
            hintList.put("• 获取手机电话及信息权限，如：设备名、厂商、品牌、型号、android版本、SDK版本、DeviceID、SIM、IMSI、Android ID、IMEI和OAID等，用于错误收集、用户区分及登录\n");
            activityPermission.put(Manifest.permission.READ_PHONE_STATE);
            JSONObject data = new JSONObject(defConfig);
            if (!data.has("permission_hint")) {
                data.put("permission_hint", hintList);
            }
            return data.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return defConfig;
    }

    public String getChannelName() {
        return "BaseImpl";
    }

    public void setTrackid(String trackid){
        this.trackid = trackid;
    }
    public String getTrackid(){
        return this.trackid;
    }

    /**
     * Linear scan of mSupportedFunc. Duplicate ids are harmless. The method is final, so
     * availability can change only through the array.
     */
    public final boolean isFuncAvailable(int func) {
        for (int i : mSupportedFunc) {
            if (i == func) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds {request: FuncInit, result, channel} and hands its string form to mCb. message is
     * added only when non-null.
     */
    protected void initCb(int result, String channel, String message) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("request", ChannelConst.FuncInit);
            obj.put("result", result);
            obj.put("channel", channel);
            if (message != null) {
                obj.put("message", message);
            }
            mCb.callback(obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * On success (errorCode 0) the object carries userId and, when given, playerData. On failure
     * it carries only message and is also logged at info level. Example: loginCb(-2, "timeout",
     * ch, null, null) yields request, result -2, channel and message "timeout".
     */
    protected void loginCb(int errorCode, String errorMsg, String channel, String userId,
                           JSONObject json) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("request", ChannelConst.FuncLogin);
            obj.put("result", errorCode);
            obj.put("channel", channel);
            if (errorCode != 0) {
                if (errorMsg != null) {
                    obj.put("message", errorMsg);
                }
            } else {
                obj.put("userId", userId);
                if (json != null) {
                    obj.put("playerData", json);
                }
            }
            mCb.callback(obj.toString());
            if (errorCode != 0)
                Log.i(TAG, "login callback: " + obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same shape as loginCb but for the addiction check. On failure statusCode is added only when
     * non-zero. On success playerData is added only when json is non-null, and no userId is sent.
     */
    protected void checkAddictionCb(int errorCode, int statusCode, String errorMsg, String channel,
                                    JSONObject json) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("request", ChannelConst.FuncAddiction);
            obj.put("result", errorCode);
            obj.put("channel", channel);
            if (errorCode != 0) {
                if (errorMsg != null) {
                    obj.put("message", errorMsg);
                }
                if (statusCode != 0) {
                    obj.put("statusCode", statusCode);
                }
            } else if (json != null) {
                obj.put("playerData", json);
            }
            mCb.callback(obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a custom-scheme deep link with key appended at its end. If no installed app handles
     * the link, startActivity throws and the catch shows the not-installed toast.
     */
    private void joinQQGroupImpl(Activity activity, String key) {
        Intent intent = new Intent();
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            CtxUtil.showToast(com.privirix.android.platformsdk.R.string.qcchan_qq_not_install);
        }
    }

    /**
     * Requests the group key for this game and channel with the shared device headers. On body
     * code 200 it opens the group through joinQQGroupImpl; otherwise it toasts the server's
     * message.
     */
    protected void fetchQQGroupKey(final Activity activity, final String gameId, final String channel) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("channel", channel);
        String paramString = HttpUtil.makeUrlParamString(params, true);

        Map<String, String> modHeader = new HashMap<>();
        modHeader.put("X-Game-Id", gameId);
        modHeader.put("X-Package-Name", CtxUtil.getAppPackageName());

        // 设备信息
        DeviceInfo.queryNetworkState(CtxUtil.getAppContext());
        String netWorkState = DeviceInfo.getNetworkState(CtxUtil.getAppContext());
        String versionName = getGameVersion(CtxUtil.getAppContext());
        String androidId = DeviceInfo.getAndroidId(CtxUtil.getAppContext());
        String deviceId = DeviceInfo.getImei(CtxUtil.getAppContext());
        String oaid = DeviceInfo.getInstance().getOaid();
        String md5 = CryptoUtil.getPackageJksFpMd5(CtxUtil.getAppContext());
        String packageName = CtxUtil.getAppPackageName();
        String channelMark = getChannelMark(CtxUtil.getAppContext());
        // X-Channel-Mark is sent only when getChannelMark yields a non-empty mark. Below, fields
        // that are null or empty are left out rather than sent blank.
        if (!TextUtils.isEmpty(channelMark))
            modHeader.put("X-Channel-Mark", channelMark);

        modHeader.put("X-Env-Mode",
                CtxUtil.isDebuggable(CtxUtil.getAppContext()) ? "debug" : "release");

        if (versionName != null)
            modHeader.put("X-Game-Version", versionName);

        if (packageName != null)
            modHeader.put("X-Game-Package", packageName);

        if (md5 != null)
            modHeader.put("X-Game-Sign", md5);

        modHeader.put("X-Sdk-Version", "1.6.16");
        modHeader.put("X-Device-Os", "android " + Build.VERSION.RELEASE);

        if (deviceId != null)
            modHeader.put("X-Device-Imei", deviceId);

        if (!TextUtils.isEmpty(oaid))
            modHeader.put("X-Device-Oaid", oaid);

        if (androidId != null)
            modHeader.put("X-Device-AndroidId", androidId);

        // Model, brand and operator strings are Base64-encoded, so the header value stays plain
        // ASCII even when the source text is not.
        if (!TextUtils.isEmpty(Build.MODEL))
            modHeader.put("X-Device-Terminal", Base64Util.stringToBase64(Build.MODEL));

        if (!TextUtils.isEmpty(Build.BRAND))
            modHeader.put("X-Device-Brand", Base64Util.stringToBase64(Build.BRAND));

        if (!TextUtils.isEmpty(DeviceInfo.getSimOperator()))
            modHeader.put("X-Net-Operators", Base64Util.stringToBase64(DeviceInfo.getSimOperator()));

        if (!TextUtils.isEmpty(netWorkState))
            modHeader.put("X-Net-Type", netWorkState);

        // Added only for the one channel literal checked here, and only once setTrackid has stored
        // a non-empty value.
        if(!TextUtils.isEmpty(channel) && channel.equals("huawei") && !TextUtils.isEmpty(getTrackid()))
            modHeader.put("X-Store-Mark", getTrackid());

        Log.d(TAG, "HttpUtil modHeader:" + modHeader.toString());

        // The game id becomes a path segment, and the channel travels in the query string built
        // above.
        String url = String.format("%s?%s", "https://sdkapi.gamesdk.example/" + gameId + "/v1/config/qq-group", paramString);
        HttpUtil.sendHttpRequest(url, modHeader, null, HttpUtil.Method.GET, null, null, new HttpUtil.Callback() {
            @Override
            public void onSuccess(String msg) {
                try {
                    JSONObject json = new JSONObject(msg);
                    Log.i(TAG, "onSuccess: " + msg);
                    int errorCode = json.getInt("code");
                    // Success is judged by the body's code field being 200, not only by the
                    // request completing.
                    if (200 == errorCode) {
                        JSONObject data = json.getJSONObject("data");
                        joinQQGroupImpl(activity, data.getString("android_key"));
                    } else {
                        // A non-200 body must carry message. If it is missing, getString throws
                        // and the catch shows the generic fetch-failed toast instead.
                        CtxUtil.showToast(json.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    CtxUtil.showToast(com.privirix.android.platformsdk.R.string.qcchan_fetch_config_failed);
                }
            }

            @Override
            public void onError(int responseCode, String msg, Exception e) {
                // Each timeout calls this method again with the same arguments, which rebuilds
                // every header. No counter limits these repeats.
                if (e instanceof TimeoutException) {
                    fetchQQGroupKey(activity, gameId, channel);
                    return;
                }
                CtxUtil.showToast(String.format(Locale.getDefault(), "HTTP error %d: %s(%s)", responseCode, msg, e.getLocalizedMessage()), true);
                Log.e(TAG, ""+responseCode+" "+msg+" "+e.getLocalizedMessage());
            }
        });
    }

    /**
     * Reads kGameId from qcsdk.properties, loading and caching the file on first use under the
     * instance lock.
     */
    public final String getGameId(Context context) {
        synchronized (this) {
            if (mQcSdkProp == null) {
                mQcSdkProp = PropertiesUtil.loadAssetsPropFile(context, "qcsdk.properties");
            }
            return PropertiesUtil.getPropValue(mQcSdkProp, "kGameId");
        }
    }

    /**
     * Tries four sources in order and returns the first non-empty one with every underscore turned
     * into a colon, e.g. "grp_01_a" becomes "grp:01:a". If all four are empty, or any lookup
     * throws, it falls back to channelMark from channels.properties, which is returned without
     * that replacement.
     */
    public final String getChannelMark(Context context) {
        synchronized (this) {
            // 首先从 ChannelMarkHelper 获取
            try {
                String suffix; // 渠道标记
                suffix = ChannelMarkHelper.getChannelMark(context);
                if (!TextUtils.isEmpty(suffix)) {
                    return suffix.replace("_", ":");
                }

                // GDT 渠道包
                suffix = ChannelMarkHelper.getGDTChannel(context);
                if (!TextUtils.isEmpty(suffix)) {
                    return suffix.replace("_", ":");
                }

                // 快手渠道包
                suffix = ChannelMarkHelper.getKwaiChannel(context);
                if (!TextUtils.isEmpty(suffix)) {
                    return suffix.replace("_", ":");
                }

                // QC 渠道包
                suffix = ChannelMarkHelper.getQCChannel(context);
                if (!TextUtils.isEmpty(suffix)) {
                    return suffix.replace("_", ":");
                }
            } catch (Exception error) {
                error.printStackTrace();
            }

            if (mChannelProp == null) {
                mChannelProp = PropertiesUtil.loadAssetsPropFile(context, "channels.properties");
            }
            return PropertiesUtil.getPropValue(mChannelProp, "channelMark");
        }
    }

    /**
     * Prefers the installed app's versionName. Only when that is empty does it read kGameVersion
     * from the cached qcsdk.properties.
     */
    public final String getGameVersion(Context context) {
        synchronized (this) {
            String app_version = CtxUtil.getVersionName(context);
            if (TextUtils.isEmpty(app_version)) {
                if (mQcSdkProp == null) {
                    mQcSdkProp = PropertiesUtil.loadAssetsPropFile(context, "qcsdk.properties");
                }
                app_version = PropertiesUtil.getPropValue(mQcSdkProp, "kGameVersion");
            }
            return app_version;
        }
    }

    /**
     * Overload with no completion callback. Java monitors are reentrant, so entering the
     * five-argument overload's own synchronized block on the same object does not deadlock.
     */
    protected void verifyLogin(final String url, final String gameId, final String channel, final JSONObject payload) {
        synchronized (this) {
            verifyLogin(url, gameId, channel, payload, null);
        }
    }

        /**
         * Posts payload as the JSON body to url with the shared device headers and turns the reply
         * into a login callback. On code 200 it stores data.token in toUserId, reports success
         * with verifyCode and any nested payload object, runs callback with data, then fetches the
         * heartbeat config. Every failure path reports result -2 and runs callback with null.
         * payload must be non-null.
         */
        protected void verifyLogin(final String url, final String gameId, final String channel, final JSONObject payload, final AsyncCallback<JSONObject> callback) {
            synchronized (this) {
            Map<String, String> modHeader = new HashMap<>();
            modHeader.put("X-Game-Id", gameId);
            modHeader.put("X-Package-Name", CtxUtil.getAppPackageName());

            // 设备信息
            DeviceInfo.queryNetworkState(CtxUtil.getAppContext());
            String netWorkState = DeviceInfo.getNetworkState(CtxUtil.getAppContext());
            String versionName = getGameVersion(CtxUtil.getAppContext());
            String androidId = DeviceInfo.getAndroidId(CtxUtil.getAppContext());
            String deviceId = DeviceInfo.getImei(CtxUtil.getAppContext());
            String oaid = DeviceInfo.getInstance().getOaid();
            String md5 = CryptoUtil.getPackageJksFpMd5(CtxUtil.getAppContext());
            String packageName = CtxUtil.getAppPackageName();
            String channelMark = getChannelMark(CtxUtil.getAppContext());
            if (!TextUtils.isEmpty(channelMark))
                modHeader.put("X-Channel-Mark", channelMark);

            modHeader.put("X-Env-Mode",
                    CtxUtil.isDebuggable(CtxUtil.getAppContext()) ? "debug" : "release");

            if (versionName != null)
                modHeader.put("X-Game-Version",versionName);

            if (packageName != null)
                modHeader.put("X-Game-Package",packageName);

            if (md5 != null)
                modHeader.put("X-Game-Sign",md5);

            modHeader.put("X-Sdk-Version", "1.6.16");
            modHeader.put("X-Device-Os", "android " + Build.VERSION.RELEASE);

            if (deviceId != null)
                modHeader.put("X-Device-Imei",deviceId);

            if (!TextUtils.isEmpty(oaid))
                modHeader.put("X-Device-Oaid", oaid);

            if (androidId != null)
                modHeader.put("X-Device-AndroidId", androidId);

            if (!TextUtils.isEmpty(Build.MODEL))
                modHeader.put("X-Device-Terminal", Base64Util.stringToBase64(Build.MODEL));

            if (!TextUtils.isEmpty(Build.BRAND))
                modHeader.put("X-Device-Brand", Base64Util.stringToBase64(Build.BRAND));

            if (!TextUtils.isEmpty(DeviceInfo.getSimOperator()))
                modHeader.put("X-Net-Operators", Base64Util.stringToBase64(DeviceInfo.getSimOperator()));

            if (!TextUtils.isEmpty(netWorkState))
                modHeader.put("X-Net-Type", netWorkState);
            if(!TextUtils.isEmpty(channel) && channel.equals("huawei") && !TextUtils.isEmpty(getTrackid()))
                modHeader.put("X-Store-Mark", getTrackid());
            Log.d(TAG, "HttpUtil modHeader:" + modHeader.toString());

            final String httpBody = payload.toString();
            Log.d(TAG, "HttpUtil url:" + url);
            Log.d(TAG, "HttpUtil httpBody:" + httpBody);

            HttpUtil.sendHttpRequest(url, modHeader, httpBody, HttpUtil.Method.POST, null, null, new HttpUtil.Callback() {
                @Override
                public void onSuccess(String msg) {
                    try {// verifyCode
                        JSONObject json = new JSONObject(msg);
                        int errorCode = json.getInt("code");
                        if (200 == errorCode) {
                            Log.d(TAG, "onSuccess code: " + errorCode);
                            JSONObject data = json.getJSONObject("data");
                            // Written before loginCb, so anything reacting to the success callback
                            // already sees the token. reqReportHeart uses it as a URL path
                            // segment.
                            toUserId = data.getString("token");
                            String verifyCode = data.getString("auth_code");
                            JSONObject extra = new JSONObject();
                            extra.put("verifyCode", verifyCode);
                            // Only a nested JSONObject under the payload key is copied. If that
                            // key holds a non-object, getJSONObject throws and the login is
                            // reported as failed.
                            if (payload.has("payload")) {
                                extra.put("payload", payload.getJSONObject("payload"));
                            }
                            loginCb(0, null, channel, toUserId, extra);
                            if (callback != null) {
                                callback.execute(data);
                            }
                            // A single attempt (maxRetry 1). The inner callback runs whether or
                            // not the config arrived, so after a failed fetch the previous
                            // heart_switch value decides. The switch check runs on the UI thread
                            // and only in the main process.
                            reqReportConfig(1, new AsyncCallback<JSONObject>() {
                                @Override
                                public void execute(JSONObject obj) {
                                    CtxUtil.runOnUIThread(new Runnable() {
                                                              @Override
                                                              public void run() {
                                                                  if(heart_switch == 1 && CtxUtil.isMainProcess(CtxUtil.getAppContext())){
                                                                      HeartBeatDelegate.getInstance().startService(CtxUtil.getAppContext());
                                                                  }
                                                              }
                                                          }
                                    );
                                }
                            });
                        } else {
                            Log.d(TAG, "login failed msg: " + msg);
                            // A missing message field throws here and falls through to the catch,
                            // which reports the exception text instead.
                            final String message = json.getString("message");
                            // For 401 the message appears in a dialog when a live activity is
                            // known, and loginCb fires only when its button is pressed. Without a
                            // live activity, the failure is reported at once.
                            if (errorCode == 401) {
                                if (mActivity == null || mActivity.isFinishing()) {
                                    loginCb(-2, message, channel, null, null);
                                } else {
                                    CtxUtil.runOnUIThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            QCChanAlertDialog.create(mActivity, "温馨提示", message)
                                                    .setPositiveBtn("确定", new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            loginCb(-2, message, channel, null, null);
                                                        }
                                                    })
                                                    .show();
                                        }
                                    });
                                }
                            } else {
                                loginCb(-2, message, channel, null, null);
                            }
                            // callback gets null right away, so in the 401 dialog case it runs
                            // before loginCb does.
                            if (callback != null) {
                                callback.execute(null);
                            }
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                        loginCb(-2, ex.getLocalizedMessage(), channel, null, null);
                        Log.e(TAG, "verifyLogin jsonException: " + ex.getLocalizedMessage());
                        if (callback != null) {
                            callback.execute(null);
                        }
                    }
                }

                @Override
                public void onError(int responseCode, String msg, Exception e) {
                    // Each timeout repeats the whole request, including callback, with no attempt
                    // limit. Other errors report result -2 with text such as "500: Server Error".
                    if (e instanceof TimeoutException) {
                        verifyLogin(url, gameId, channel, payload, callback);
                        return;
                    }
                    loginCb(-2,
                            String.format(Locale.getDefault(), "%d: %s", responseCode, msg),
                            channel, null, null);
                    Log.e(TAG, "verifyLogin onError: " + String.format(Locale.getDefault(), "%d: %s", responseCode, msg));
                    if (callback != null) {
                        callback.execute(null);
                    }
                }
            });
        }
    }

    /**
     * Overload without extra fields. The timeout retry also goes through here, so a retried
     * request starts from a fresh body object.
     */
    protected void reqPurchaseParams(final String url, String gameId, final JSONObject payload, final ReqPurchaseCallback callback) {
        reqPurchaseParams(url, gameId, payload, null, callback);
    }

    /**
     * Receives either response data with a null errMsg, or null data with error text. This class
     * never passes both as non-null.
     */
    protected interface ReqPurchaseCallback {
        void callback(JSONObject data, String errMsg);
    }

    /**
     * Copies the caller's payload into extra under the server's field names and posts it. userId,
     * sku, itemName, itemDesc, cpOrderId, price and cnyPrice are required; if any is missing, cb
     * gets the JSON error and no request is sent. Optional defaults: currency "CNY", server_id
     * "0", payGameMoney equal to price, and notify_url omitted when empty.
     */
    protected void reqPurchaseParams(final String url, final String gameId, final JSONObject payload, JSONObject extra, final ReqPurchaseCallback cb) {
        Map<String, String> modHeader = new HashMap<>();
        modHeader.put("X-Game-Id", gameId);
        modHeader.put("X-Package-Name", CtxUtil.getAppPackageName());

        // 设备信息
        DeviceInfo.queryNetworkState(CtxUtil.getAppContext());
        String netWorkState = DeviceInfo.getNetworkState(CtxUtil.getAppContext());
        String versionName = getGameVersion(CtxUtil.getAppContext());
        String androidId = DeviceInfo.getAndroidId(CtxUtil.getAppContext());
        String deviceId = DeviceInfo.getImei(CtxUtil.getAppContext());
        String oaid = DeviceInfo.getInstance().getOaid();
        String md5 = CryptoUtil.getPackageJksFpMd5(CtxUtil.getAppContext());
        String packageName = CtxUtil.getAppPackageName();
        String channelMark = getChannelMark(CtxUtil.getAppContext());
        if (!TextUtils.isEmpty(channelMark))
            modHeader.put("X-Channel-Mark", channelMark);

        modHeader.put("X-Env-Mode",
                CtxUtil.isDebuggable(CtxUtil.getAppContext()) ? "debug" : "release");

        if (versionName != null)
            modHeader.put("X-Game-Version", versionName);

        if (packageName != null)
            modHeader.put("X-Game-Package", packageName);

        if (md5 != null)
            modHeader.put("X-Game-Sign", md5);

        modHeader.put("X-Sdk-Version", "1.6.16");
        modHeader.put("X-Device-Os", "android " + Build.VERSION.RELEASE);

        if (deviceId != null)
            modHeader.put("X-Device-Imei", deviceId);

        if (!TextUtils.isEmpty(oaid))
            modHeader.put("X-Device-Oaid", oaid);

        if (androidId != null)
            modHeader.put("X-Device-AndroidId", androidId);

        if (!TextUtils.isEmpty(Build.MODEL))
            modHeader.put("X-Device-Terminal", Base64Util.stringToBase64(Build.MODEL));

        if (!TextUtils.isEmpty(Build.BRAND))
            modHeader.put("X-Device-Brand", Base64Util.stringToBase64(Build.BRAND));

        if (!TextUtils.isEmpty(DeviceInfo.getSimOperator()))
            modHeader.put("X-Net-Operators", Base64Util.stringToBase64(DeviceInfo.getSimOperator()));

        if (!TextUtils.isEmpty(netWorkState))
            modHeader.put("X-Net-Type", netWorkState);

        Log.d(TAG, "HttpUtil modHeader:" + modHeader.toString());

        // A caller-supplied extra is filled in place, so that object is changed by this call.
        if (extra == null) {
            extra = new JSONObject();
        }
        try {
            String token = payload.getString("userId");
            String goodsId = payload.getString("sku");
            String goodsName = payload.getString("itemName");
            String goodsDesc = payload.getString("itemDesc");
            String tradeNo = payload.getString("cpOrderId");
            long price = payload.getLong("price");
            String currencyCode = payload.optString("currencyCode", "CNY");
            long cnyPrice = payload.getLong("cnyPrice");
            String notifyUrl = payload.optString("notifyUrl");
            long gameMoney = payload.optLong("payGameMoney", price);
            String extendInfo = payload.optString("context");
            extra.put("server_id", payload.optString("serverId", "0"));
            extra.put("token", token);
            extra.put("sku_id", goodsId);
            extra.put("sku_name", goodsName);
            extra.put("sku_desc", goodsDesc);
            extra.put("trade_no", tradeNo);
            extra.put("price", price);
            extra.put("cny_price", cnyPrice);
            extra.put("currency", currencyCode);
            extra.put("extend", extendInfo);
            if (!TextUtils.isEmpty(notifyUrl)) {
                extra.put("notify_url", notifyUrl);
            }
            // game_money is sent only when url contains that literal. Example: price 600 with no
            // payGameMoney sends game_money 600.
            if (url.contains("bilibili")) {
                extra.put("game_money", gameMoney);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            cb.callback(null, e.getLocalizedMessage());
            return;
        }

        final String httpBody = extra.toString();
        Log.d(TAG, "HttpUtil httpBody:" + httpBody);

        HttpUtil.sendHttpRequest(url, modHeader, httpBody, HttpUtil.Method.POST, null, null, new HttpUtil.Callback() {
            @Override
            public void onSuccess(String msg) {
                try {
                    JSONObject jsonData = new JSONObject(msg);
                    int errorCode = jsonData.getInt("code");
                    if (200 == errorCode) {
                        JSONObject data = jsonData.getJSONObject("data");
                        cb.callback(data, null);
                    } else {
                        cb.callback(null, jsonData.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    cb.callback(null, e.getLocalizedMessage());
                }
            }

            @Override
            public void onError(int responseCode, String msg, Exception e) {
                // Timeouts retry through the four-argument overload. Other errors show a toast and
                // pass the same text to cb, e.g. "HTTP error 502: Bad Gateway(...)".
                if (e instanceof TimeoutException) {
                    reqPurchaseParams(url, gameId, payload, cb);
                    return;
                }

                final String message = String.format(Locale.getDefault(), "HTTP error %d: %s(%s)", responseCode, msg, e.getLocalizedMessage());
                CtxUtil.showToast(message, true);
                Log.e(TAG, ""+responseCode+" "+msg+" "+e.getLocalizedMessage());
                cb.callback(null, message);
            }
        });
    }

    /**
     * Fetches the three legal-document URLs and caches them in the open_welcome_agree_privacy
     * preferences. callback receives a fresh non-null Object on success and null on any failure,
     * so callers can only test for null.
     */
    public void getPrivacyUrl(final String gameId, final String channel,
                              final AsyncCallback<Object> callback) {
        Map<String, String> modHeader = new HashMap<>();
        modHeader.put("X-Game-Id", gameId);
        modHeader.put("X-Package-Name", CtxUtil.getAppPackageName());

        String versionName = CtxUtil.getVersionName(CtxUtil.getAppContext());
        String packageName = CtxUtil.getAppPackageName();
        if (versionName != null)
            modHeader.put("X-Game-Version", versionName);

        if (packageName != null)
            modHeader.put("X-Game-Package", packageName);

        modHeader.put("X-Sdk-Version", "1.6.16");
        modHeader.put("X-Device-Os", "android " + Build.VERSION.RELEASE);
        // Sends a smaller header set plus a fixed Origin. It uses the raw versionName, without the
        // properties fallback of getGameVersion.
        modHeader.put("Origin", "https://static.gamesdk.example");

        Log.d(TAG, "HttpUtil modHeader:" + modHeader.toString());
        String protoUrl = "https://sdk.gamesdk.example/v3/game/agreement";
        HttpUtil.sendHttpRequest(protoUrl, modHeader, null, HttpUtil.Method.GET, null, null, new HttpUtil.Callback() {
            @Override
            public void onSuccess(String msg) {
                Log.e(TAG, "getPrivacyUrl onSuccess msg: " + msg);
                try {
                    if (msg == null) {
                        if (callback != null) {
                            callback.execute(null);
                        }
                        return;
                    }
                    JSONObject json = new JSONObject(msg);
                    int errorCode = json.getInt("code");
                    if (200 == errorCode) {
                        JSONObject data = json.optJSONObject("data");
                        if (data == null) {
                            if (callback != null) {
                                callback.execute(null);
                            }
                            return;
                        }
                        // A missing URL is stored as an empty string. openProtocol treats that as
                        // not cached, and startProtocolUrl replaces it with a built-in default.
                        String service_url = data.optString("service_url", "");
                        String privacy_url = data.optString("privacy_url", "");
                        String children_url = data.optString("children_url", "");
                        SharedPreferences sharedPreferences = CtxUtil.getAppContext().getSharedPreferences("open_welcome_agree_privacy", Context.MODE_PRIVATE);
                        // Three separate edits. Each apply updates the in-memory values at once
                        // and writes to disk in the background.
                        sharedPreferences.edit().putString("welcome_agree_svc_protocol_url", service_url).apply();
                        sharedPreferences.edit().putString("welcome_agree_privacy_url", privacy_url).apply();
                        sharedPreferences.edit().putString("welcome_agree_children_privacy_url", children_url).apply();
                        if (callback != null) {
                            callback.execute(new Object());
                        }
                    } else {
                        Log.e(TAG, "getPrivacyUrl  response error : " + json.optString("message"));
                        if (callback != null) {
                            callback.execute(null);
                        }
                    }
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                    Log.e(TAG, "getPrivacyUrl jsonException: " + jsonException.getLocalizedMessage());
                    if (callback != null) {
                        callback.execute(null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.execute(null);
                    }
                }
            }

            @Override
            public void onError(int responseCode, String msg, Exception e) {
                // Each timeout reissues the same request with the same callback; other errors are
                // logged and the callback gets null.
                if (e instanceof TimeoutException) {
                    getPrivacyUrl(gameId, channel, callback);
                    return;
                }
                Log.e(TAG, "getPrivacyUrl onError: " + String.format(Locale.getDefault(), "%d: %s", responseCode, msg));
                if (callback != null) {
                    callback.execute(null);
                }
            }
        });

    }

    /**
     * Generic version of initCb for any request id; message is omitted when null.
     */
    protected void funcCb(int request, int result, String channel, String message) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("request", request);
            obj.put("result", result);
            obj.put("channel", channel);
            if (message != null) {
                obj.put("message", message);
            }
            mCb.callback(obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the logout result JSON, with message stored under extra. The finally block runs even
     * when building fails, so a result of 0 always clears toUserId and stops the heartbeat, which
     * also makes reqReportHeart skip later requests. Returns null only if JSON construction
     * throws.
     */
    protected String makeLogoutCbParams(int result, String message) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("request", ChannelConst.FuncLogout);
            obj.put("result", result);

            if (message != null) {
                obj.put("extra", message);
            }

            return obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            if (result == 0) {
                toUserId=null;
                HeartBeatDelegate.getInstance().stopService(CtxUtil.getAppContext());
            }
        }

        return null;
    }

    /**
     * extra is attached only when non-null. Returns null only if JSON construction throws.
     */
    protected  String makeExitCbParams(int result , JSONObject extra) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("request", ChannelConst.FuncExitReact);
            obj.put("result", result);
            if(extra != null) {
                obj.put("extra", extra);
            }
            return obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Uses the literal request id 4, and payChannel becomes an empty string when channelOrderId is
     * null. On success json goes under payExtra. On failure only its message text is copied:
     * errorCode -1 with {message: "cancel"} yields message "cancel".
     */
    protected String makePayCbParams(int errorCode, String skuId, String cpOrderId, String channelOrderId, String context, JSONObject json) {
        try {
            JSONObject result = new JSONObject();
            result.put("request", 4);
            result.put("result", errorCode);
            result.put("sku", skuId);
            result.put("cpOrderId", cpOrderId);
            result.put("payChannel", channelOrderId == null ? "" : channelOrderId);
            result.put("context", context);
            if (errorCode == 0) {
                result.put("payExtra", json);
            } else if (json != null) {
                result.put("message", json.optString("message"));
            }
            return result.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    protected void setAge(int age){
        mAge = age;
    }

    protected int getAge(){
        return mAge;
    }

    /**
     * Posts an activation request with no body, adding X-Source with the channel to the shared
     * headers. On code 200 it records true under activation_uuid in preferences of the same name.
     * All other outcomes are only logged, and each timeout reissues the request.
     */
    protected void setActivation(final String url, final String gameId, final String channel,
                                 final JSONObject payload){
        Map<String, String> modHeader = new HashMap<>();

        modHeader.put("X-Game-Id", gameId);
        modHeader.put("X-Package-Name", CtxUtil.getAppPackageName());

        // 设备信息
        DeviceInfo.queryNetworkState(CtxUtil.getAppContext());
        String netWorkState = DeviceInfo.getNetworkState(CtxUtil.getAppContext());
        String versionName = getGameVersion(CtxUtil.getAppContext());
        String androidId = DeviceInfo.getAndroidId(CtxUtil.getAppContext());
        String deviceId = DeviceInfo.getImei(CtxUtil.getAppContext());
        String oaid = DeviceInfo.getInstance().getOaid();
        String md5 = CryptoUtil.getPackageJksFpMd5(CtxUtil.getAppContext());
        String packageName = CtxUtil.getAppPackageName();
        String channelMark = getChannelMark(CtxUtil.getAppContext());
        if (!TextUtils.isEmpty(channelMark))
            modHeader.put("X-Channel-Mark", channelMark);

        modHeader.put("X-Env-Mode",
                CtxUtil.isDebuggable(CtxUtil.getAppContext()) ? "debug" : "release");

        if (versionName != null)
            modHeader.put("X-Game-Version",versionName);

        if (packageName != null)
            modHeader.put("X-Game-Package",packageName);

        if (md5 != null)
            modHeader.put("X-Game-Sign",md5);

        modHeader.put("X-Sdk-Version", "1.6.16");
        modHeader.put("X-Device-Os", "android " + Build.VERSION.RELEASE);

        if (deviceId != null)
            modHeader.put("X-Device-Imei",deviceId);

        if (!TextUtils.isEmpty(oaid))
            modHeader.put("X-Device-Oaid", oaid);

        if (androidId != null)
            modHeader.put("X-Device-AndroidId", androidId);

        if (!TextUtils.isEmpty(Build.MODEL))
            modHeader.put("X-Device-Terminal", Base64Util.stringToBase64(Build.MODEL));

        if (!TextUtils.isEmpty(Build.BRAND))
            modHeader.put("X-Device-Brand", Base64Util.stringToBase64(Build.BRAND));

        if (!TextUtils.isEmpty(DeviceInfo.getSimOperator()))
            modHeader.put("X-Net-Operators", Base64Util.stringToBase64(DeviceInfo.getSimOperator()));

        if (!TextUtils.isEmpty(netWorkState))
            modHeader.put("X-Net-Type", netWorkState);

        if(!TextUtils.isEmpty(channel) && channel.equals("huawei") && !TextUtils.isEmpty(getTrackid()))
            modHeader.put("X-Store-Mark", getTrackid());

        modHeader.put("X-Source", channel);
        Log.d(TAG, "HttpUtil modHeader:" + modHeader.toString());

        HttpUtil.sendHttpRequest(url, modHeader, null, HttpUtil.Method.POST, null, null, new HttpUtil.Callback() {
            @Override
            public void onSuccess(String msg) {
                Log.e(TAG, "activation onSuccess msg: " + msg);
                try {
                    JSONObject json = new JSONObject(msg);
                    int errorCode = json.getInt("code");
                    if (200 == errorCode) {
                        SharedPreferences sharedPreferences = CtxUtil.getAppContext().getSharedPreferences("activation_uuid", Context.MODE_PRIVATE);
                        sharedPreferences.edit().putBoolean("activation_uuid", true).apply();
                    } else {
                        Log.e(TAG, "activation  response error : " + json.optString("message"));
                    }
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                    Log.e(TAG, "activation jsonException: " + jsonException.getLocalizedMessage());
                }
            }

            @Override
            public void onError(int responseCode, String msg, Exception e) {
                if (e instanceof TimeoutException) {
                    setActivation(url, gameId, channel, payload);
                    return;
                }
                Log.e(TAG, "activation onError: " + String.format(Locale.getDefault(), "%d: %s", responseCode, msg));
            }
        });

    }
    /**
     * Returns a per-install random UUID kept in the open_welcome_agree_privacy preferences,
     * creating and storing one on the first call. If an exception occurs, the value held so far is
     * returned: null, or the newly generated UUID.
     */
    public static String getUUID_DEVICE_ID() {
        String uuid = null;

        try {
            SharedPreferences sharedPreferences = CtxUtil.getAppContext().getSharedPreferences("open_welcome_agree_privacy", Context.MODE_PRIVATE);
            uuid = sharedPreferences.getString("uuid_device_id", null);
            if (!TextUtils.isEmpty(uuid)){
                return uuid;
            }
            uuid = UUID.randomUUID().toString();
            sharedPreferences.edit().putString("uuid_device_id", uuid).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return uuid;
    }


    /**
     * Writes request and result into data itself, so a caller's object is changed, and returns its
     * string form. A null data yields just those two keys; null is returned only if JSON
     * construction throws.
     */
    protected String makeExtendCbParams(int request,int result,JSONObject data){
        try {
            if (data==null){
                data = new JSONObject();
            }
            data.put("request",request);
            data.put("result",result);
            return data.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Probes for ChanConfig by name. When the class loads, its qcGameId is used; otherwise the id
     * comes from PlatformAPI.
     */
    public static String getCurrentGameId() {
        boolean hasConfig = false;
        try {
            Class.forName("com.privirix.android.channel.impl.ChanConfig");
            hasConfig = true;
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "ChanConfig not found");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return hasConfig ? ChanConfig.qcGameId : PlatformAPI.getInstance().getGameId();
    }
    /**
     * Sends one heartbeat GET keyed by game id and toUserId, and does nothing while no login token
     * is held. A body code other than 200, in a success reply or a parseable error body, stops the
     * heartbeat service; an unparseable error body leaves it running. Timeouts return without
     * logging, and this method never retries.
     */
    public static void reqReportHeart(){
        Map<String, String> modHeader = new HashMap<>();
        if (toUserId==null){
            Log.i(TAG, "reqReportHeart toUserId: "+toUserId);
            return;
        }
        String url = "https://sdklog.gamesdk.example/v2/heart/channel/"+getCurrentGameId()+"/"+toUserId;
        HttpUtil.sendHttpRequest(url, modHeader, null, HttpUtil.Method.GET, null, null, new HttpUtil.Callback() {
            @Override
            public void onSuccess(String msg) {
                try {
                    Log.d(TAG, "reqReportHeart onSuccess msg: " + msg);
                    JSONObject json = new JSONObject(msg);
                    int errorCode = json.getInt("code");
                    if (200 == errorCode) {
                        // do nothing
                        json.optJSONObject("data");
                    } else {
                        HeartBeatDelegate.getInstance().stopService(CtxUtil.getAppContext());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int responseCode, String msg, Exception e) {
                try {
                    JSONObject json = new JSONObject(msg);
                    int errorCode = json.getInt("code");
                    if (200 != errorCode){
                        HeartBeatDelegate.getInstance().stopService(CtxUtil.getAppContext());
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                if(e instanceof TimeoutException){
                    return;
                }
                Log.e(TAG, String.format(Locale.getDefault(),"reqReportHeart HTTP error %d: %s(%s)", responseCode, msg, e.getLocalizedMessage()));

            }
        });
    }

    /**
     * 请求服务端配置（心跳开关与间隔）
     * @param maxRetry 请求次数
     * @param callback 回调
     */
    public void reqReportConfig(final int maxRetry, final AsyncCallback<JSONObject> callback) {
        // Fetches the heartbeat config and updates the static heart_second and heart_switch.
        // maxRetry counts total attempts, and only transport errors retry: maxRetry 3 allows up to
        // three requests 3 s apart, while maxRetry 1 gives callback null after the first failure.
        // A non-200 code, missing data or bad JSON ends at once with null. Success passes the
        // whole response object.
        final Map<String, String> modHeader = new HashMap<>();
        modHeader.put("Content-Type", "application/json;charset=utf-8");
        // The request id is the persisted install UUID, so the same value is sent on every call.
        modHeader.put("X-Request-Id", ChannelAPIBaseImpl.getUUID_DEVICE_ID());

        // 环境
        boolean isDebug = CtxUtil.isDebuggable(CtxUtil.getAppContext());
        modHeader.put("X-Env",  isDebug ? "debug" : "release");

        // 游戏信息
        String gameId = ChannelAPIBaseImpl.getCurrentGameId();
        modHeader.put("X-Game-Id", gameId);

        String gameVersion = getGameVersion(CtxUtil.getAppContext());
        String packageJksFpMd5 = CryptoUtil.getPackageJksFpMd5(CtxUtil.getAppContext());

        String apkName = CtxUtil.getAppPackageName();
        if (gameVersion != null) {
            modHeader.put("X-Game-Version", gameVersion);
        }

        if (apkName != null) {
            modHeader.put("X-Game-Package", apkName);
        }

        if (packageJksFpMd5 != null) {
            modHeader.put("X-Game-Sign", packageJksFpMd5);
        }

        // SDK 版本
        modHeader.put("X-Sdk-Version", "1.6.16");

        // 设备信息
        DeviceInfo.queryNetworkState(CtxUtil.getAppContext());

        String netWorkState = DeviceInfo.getNetworkState(CtxUtil.getAppContext());
        String androidId = DeviceInfo.getAndroidId(CtxUtil.getAppContext());
        String deviceId = DeviceInfo.getImei(CtxUtil.getAppContext());
        String oaid = DeviceInfo.getInstance().getOaid();

        String channelMark = getChannelMark(CtxUtil.getAppContext());
        if (!TextUtils.isEmpty(channelMark))
            modHeader.put("X-Channel-Mark", channelMark);

        modHeader.put("X-Env-Mode",
                CtxUtil.isDebuggable(CtxUtil.getAppContext()) ? "debug" : "release");


        if (deviceId != null)
            modHeader.put("X-Device-Imei", deviceId);

        if (!TextUtils.isEmpty(oaid))
            modHeader.put("X-Device-Oaid", oaid);

        if (androidId != null)
            modHeader.put("X-Device-AndroidId", androidId);

        if (!TextUtils.isEmpty(Build.MODEL))
            modHeader.put("X-Device-Terminal", Base64Util.stringToBase64(Build.MODEL));

        if (!TextUtils.isEmpty(Build.BRAND))
            modHeader.put("X-Device-Brand", Base64Util.stringToBase64(Build.BRAND));

        if (!TextUtils.isEmpty(DeviceInfo.getSimOperator()))
            modHeader.put("X-Net-Operators", Base64Util.stringToBase64(DeviceInfo.getSimOperator()));

        if (!TextUtils.isEmpty(netWorkState))
            modHeader.put("X-Net-Type", netWorkState);

        modHeader.put("X-Device-Os", "android " + Build.VERSION.RELEASE);

        Log.d(TAG, "reqReportConfig HttpUtil modHeader:" + modHeader.toString());

        HttpUtil.sendHttpRequest("https://sdklog.gamesdk.example/v2/config", modHeader, null,
                HttpUtil.Method.GET, null, null, new HttpUtil.Callback() {

            @Override
            public void onSuccess(String msg) {
                try {
                    Log.d(TAG, "reqReportConfig onSuccess msg: " + msg);
                    if (msg == null) {
                        if (callback != null)
                            callback.execute(null);
                        return;
                    }

                    JSONObject json = new JSONObject(msg);
                    int errorCode = json.getInt("code");
                    if (200 == errorCode) {
                        JSONObject data = json.optJSONObject("data");
                        if (data == null) {
                            if (callback != null)
                                callback.execute(null);
                            return;
                        }

                        JSONObject heart = data.optJSONObject("heart");
                        if (heart != null) {
                            // The interval is floored at 60 seconds: a server value of 30 becomes
                            // 60, 120 stays 120, and a missing second field gives 60. A heart
                            // object without switch sets heart_switch to 0.
                            heart_second = Math.max(heart.optInt("second", 60), 60);
                            heart_switch = heart.optInt("switch", 0);
                        }

                        if (callback != null)
                            callback.execute(json);
                    } else {
                        if (callback != null)
                            callback.execute(null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (callback != null)
                        callback.execute(null);
                } catch (Exception error) {
                    error.printStackTrace();
                    if (callback != null)
                        callback.execute(null);
                }
            }

            @Override
            public void onError(int responseCode, String msg, Exception e) {
                Log.e(TAG, String.format(Locale.getDefault(),
                        "reqReportConfig HTTP error %d: %s(%s)", responseCode, msg,
                        e.getLocalizedMessage()));
                final int count = maxRetry - 1;
                if (count > 0) {
                    // The retry is posted on the main looper after 3000 ms, so the next attempt
                    // starts from the main thread whichever thread reported the error.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            reqReportConfig(count, callback);
                        }
                    }, 3000L);
                } else {
                    if (callback != null)
                        callback.execute(null);
                }
            }
        });
    }

    /**
     * Opens one legal document named by verUrlKey. If all three URLs are already cached, it opens
     * at once. Otherwise it fetches them first and opens afterwards even if the fetch failed,
     * leaving startProtocolUrl to use its defaults. Both paths open on the UI thread.
     */
    protected void openProtocol(final Activity activity, final String gameId, final String channel, final String verUrlKey) {
        SharedPreferences sharedPreferences = activity.getApplicationContext().getSharedPreferences("open_welcome_agree_privacy", Context.MODE_PRIVATE);
        String welcome_agree_svc_protocol_url = sharedPreferences.getString("welcome_agree_svc_protocol_url", null);
        String welcome_agree_privacy_url = sharedPreferences.getString("welcome_agree_privacy_url", null);
        String welcome_agree_children_privacy_url = sharedPreferences.getString("welcome_agree_children_privacy_url", null);
        if (!TextUtils.isEmpty(welcome_agree_svc_protocol_url) && !TextUtils.isEmpty(welcome_agree_privacy_url) && !TextUtils.isEmpty(welcome_agree_children_privacy_url)) {
            CtxUtil.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    startProtocolUrl(activity, verUrlKey);
                }
            });
        } else {
            getPrivacyUrl(gameId, channel, new AsyncCallback<Object>() {
                @Override
                public void execute(Object arg) {
                    CtxUtil.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            startProtocolUrl(activity, verUrlKey);
                        }
                    });
                }
            });
        }
    }
    /**
     * Picks the cached URL for verUrlKey or, when that is empty, the matching ChannelConst
     * default, and opens it with ACTION_VIEW. verUrlKey must be non-null, since a switch on a null
     * String throws NullPointerException; an unknown key leaves url null.
     */
    protected void startProtocolUrl(Activity activity, String verUrlKey) {
        SharedPreferences sharedPreferences = activity.getApplicationContext().getSharedPreferences("open_welcome_agree_privacy", Context.MODE_PRIVATE);
        String welcome_agree_svc_protocol_url = sharedPreferences.getString("welcome_agree_svc_protocol_url", null);
        String welcome_agree_privacy_url = sharedPreferences.getString("welcome_agree_privacy_url", null);
        String welcome_agree_children_privacy_url = sharedPreferences.getString("welcome_agree_children_privacy_url", null);
        String url  = null;
        switch (verUrlKey) {
            case "welcome_agree_children_privacy_url":
                {
                    url = ChannelConst.URL_Child_PRIVACY_PROTOCOL;
                    if (!TextUtils.isEmpty(welcome_agree_children_privacy_url)) {
                        url = welcome_agree_children_privacy_url;
                    }
                    break;
                }
            case "welcome_agree_svc_protocol_url":
                {
                    url = ChannelConst.URL_SERVICE_PROTOCOL;
                    if (!TextUtils.isEmpty(welcome_agree_svc_protocol_url)) {
                        url = welcome_agree_svc_protocol_url;
                    }
                    break;
                }
            case "welcome_agree_privacy_url":
                {
                    url = ChannelConst.URL_PRIVACY_PROTOCOL;
                    if (!TextUtils.isEmpty(welcome_agree_privacy_url)) {
                        url = welcome_agree_privacy_url;
                    }
                    break;
                }
            default:
                break;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        activity.startActivity(intent);
    }

    /**
     * Reports FuncRealNameState with the stored age under age. result is -2 when the age is -1 or
     * the other sentinel checked here, else 0, so an age never set (0) reports 0. Exceptions are
     * only logged.
     */
    protected void realNameStateCb(){
        try {
            int age = getAge();
            JSONObject data = new JSONObject();
            data.put("age",age);
            String resultParams = makeExtendCbParams(ChannelConst.FuncRealNameState,(age==-1||age==19260817)?-2:0,data);
            if (mCb != null)
                mCb.callback(resultParams);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    // 生命周期
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {}
}
