/*
 * Connects the channel interface to the MiCommplatform SDK through one shared instance, linking
 * init, login, payment, exit and extra functions to SDK calls and to server helpers in the base
 * class. init checks connectivity, sets a readiness flag and posts a message to MiInitHandler.
 * That handler reports init success, records user agreement with the SDK and may send an
 * activation log. login and purchase go through the SDK and then through server calls built on a
 * game-specific base URL, which switches to a test host when app meta-data contains "test".
 * Results reach the game as strings built by the base class's make*CbParams helpers and passed to
 * mCb.
 */
package com.privirix.android.channel.impl;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.privirix.android.channel.ChannelCallback;
import com.privirix.android.channel.ChannelConst;
import com.privirix.android.channel.common_channel.OAIDUtil;
import com.privirix.android.channel.util.Base64Util;
import com.privirix.android.channel.util.CryptoUtil;
import com.privirix.android.channel.util.CtxUtil;
import com.privirix.android.channel.util.DeviceInfo;
import com.privirix.android.channel.util.HttpUtil;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelAPIImpl extends ChannelAPIBaseImpl {
    private static final String TAG = "ChanImpl";
    /**
     * The instance is created eagerly and the constructor is private, so getInstance is the only
     * way in; building the instance also builds mHandler on the thread that loads this class.
     */
    private static ChannelAPIImpl sInstance = new ChannelAPIImpl();
    private ChannelAPIImpl(){}
    public static ChannelAPIImpl getInstance(){
        return sInstance;
    }

    /**
     * Becomes true only after the network checks in init pass; MiInitHandler polls this flag
     * before it reports init success.
     */
    private static boolean inited = false;
    private static final int MSG_CHECK_MI_INIT = 1000;
    private static final int MSG_FINISH_MI_INIT = 2000;
    /**
     * The delay between MSG_CHECK_MI_INIT polls while inited is still false.
     */
    private static final int CHECK_INTERVAL_MS = 200;
    /**
     * A weak reference keeps the handler from holding the Activity alive; it starts empty, so
     * get() returns null until init runs.
     */
    private static WeakReference<Activity> activityRef = new WeakReference<>(null);
    private final String[] needPermissions = {"android.permission.READ_PHONE_STATE",
            "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};

    @Override
    public void onApplicationCreate(Application application) {
        super.onApplicationCreate(application);
    }


    @Override
    public void init(Activity activity, ChannelCallback cb, String msg) {
        super.init(activity, cb, msg);
        activityRef = new WeakReference<>(activity);
        // The funcIds this channel advertises; the bare 80 is routed to openStoreReviewPage in
        // callFunction, next to the named constants.
        mSupportedFunc = new int[]{ChannelConst.FuncReportUserGameInfoData, ChannelConst.FuncExitReact,
                ChannelConst.FuncJoinQQGroup, ChannelConst.FuncOpenServiceAgreement,
                ChannelConst.FuncOpenPrivacyPolicy, ChannelConst.FuncOpenChildPrivacyPolicy, 80};
        // 初始化方法需要依赖网络，网络不可用时提示重试

        String tips = "没有网络，请检查网络设置";
        // Both checks must pass: an active connected network and, on API 23+, a validated one. For
        // example, Wi-Fi that is connected but not validated makes isNetSystemUsable false and
        // shows the dialog.
        if (!isNetworkConnected(CtxUtil.getAppContext()) || !isNetSystemUsable(CtxUtil.getAppContext())) {
            // The retry button runs init again on the UI thread with the same arguments; the
            // return below stops before inited is set, so nothing else happens until a retry finds
            // the network usable.
            QCChanAlertDialog.create(activity, "提示", tips)
                    .setPositiveBtn("重试", new Runnable() {
                        @Override
                        public void run() {
                            CtxUtil.runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    init(activity, cb, msg);
                                }
                            });
                        }
                    }).show();
            return;
        }

        // Set before the check message is posted, so the first MSG_CHECK_MI_INIT already sees true
        // and posts MSG_FINISH_MI_INIT with zero delay instead of polling.
        inited = true;

        mHandler.sendEmptyMessage(MSG_CHECK_MI_INIT);

        Log.i(TAG, "Init Mi Impl over");

        String logUrl = "https://sdkapi.vendor.example/" + ChanConfig.qcGameId + "/v1/log/client";
        // Test-host switch: a meta-data value such as "oaid_test" contains "test", so the base
        // prefix is replaced with the test prefix; a null or empty value keeps the production
        // host. The same rule repeats for activation, login and pay URLs.
        String testLabel = CtxUtil.getAppMetaDataString("com.privirix.android.channel.data.adapter.oaid_environment");
        boolean isTest = !TextUtils.isEmpty(testLabel) && testLabel.contains("test"); // true, if test environment
        if (isTest) {
            logUrl = logUrl.replace("https://sdkapi.vendor.example/", "https://tsdkapi.vendor.example/");
        }
        // Sends a POST with device and app headers to the client log path; mData is passed as null
        // here.
        this.openAppClient(logUrl, ChanConfig.qcGameId, this.getChannelName(), null);
    }

    /**
     * Runs on the Looper that mHandler was bound to, and handles the polling message and the
     * finish message.
     */
    private class MiInitHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_FINISH_MI_INIT:
                    // The Activity may already be collected; onUserAgreed runs only when it is
                    // alive, but initCb(0, ...) is sent in either case so the game still gets an
                    // init result.
                    Activity activity = ChannelAPIImpl.activityRef.get();
                    if (activity != null) {
                        MiCommplatform.getInstance().onUserAgreed(activity);
                    }
                    initCb(0, getChannelName(), null);
                    if (activity == null) {
                        break;
                    }
                    // Activation is sent on first launch or whenever the "activation_uuid" boolean
                    // in the same-named preferences file is still false (the default).
                    boolean activationReported = activity
                            .getSharedPreferences("activation_uuid", Context.MODE_PRIVATE)
                            .getBoolean("activation_uuid", false);
                    if (mIsFirstLaunch || !activationReported) {
                        // The runnable builds the activation log URL, including the test-host
                        // switch, and passes it to setActivation.
                        OAIDUtil.getOaid(activity, new Runnable() {
                            @Override
                            public void run() {
                                String logUrl = "https://sdkapi.vendor.example/" + ChanConfig.qcGameId + "/v1/log/activation";
                                String testLabel = CtxUtil.getAppMetaDataString("com.privirix.android.channel.data.adapter.oaid_environment");
                                // true, if test environment
                                boolean isTest = !TextUtils.isEmpty(testLabel) && testLabel.contains("test");
                                if (isTest) {
                                    logUrl = logUrl.replace("https://sdkapi.vendor.example/", "https://tsdkapi.vendor.example/");
                                }
                                setActivation(
                                        logUrl, ChanConfig.qcGameId, getChannelName(), null
                                );
                            }
                        });

                    }
                    break;
                case MSG_CHECK_MI_INIT:
                    // Polls every CHECK_INTERVAL_MS until init sets inited, then moves on to the
                    // finish step.
                    if (ChannelAPIImpl.inited) {
                        sendEmptyMessageDelayed(MSG_FINISH_MI_INIT, 0);
                    } else {
                        sendEmptyMessageDelayed(MSG_CHECK_MI_INIT, CHECK_INTERVAL_MS);
                    }
            }
        }
    }

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that creates the
     * instance, which here is the thread that initialises this class through the static sInstance
     * field.
     */
    private MiInitHandler mHandler = new MiInitHandler();

    @Override
    public synchronized void login(final Activity activity, String msg) {
        super.login(activity, msg);

        MiCommplatform.getInstance().miLogin(activity, new OnLoginProcessListener() {
            @Override
            public void finishLoginProcess(int code, MiAccountInfo miAccountInfo) {
                // Code mapping: -18006 sends no callback; -12 gives loginCb -1; 0 goes on to
                // server verification; any other code gives loginCb -2. Each failure passes the
                // SDK code as a string, for example -5 gives "-5".
                switch (code) {
                    case -18006:
                        break;
                    case -12:
                        loginCb(-1, String.valueOf(code), getChannelName(), null, null);
                        break;
                    case 0:
                        // The SDK session id and uid are sent as JSON to the game's login path,
                        // and verifyLogin in the base class handles the server exchange.
                        String session = miAccountInfo.getSessionId();
                        String uid = miAccountInfo.getUid();
                        try {
                            JSONObject params = new JSONObject();
                            params.put("session", session);
                            params.put("uid", uid);

                            String loginUrl = "https://sdkapi.vendor.example/" + ChanConfig.qcGameId + "/v1/login/mi";
                            String testLabel = CtxUtil.getAppMetaDataString("com.privirix.android.channel.data.adapter.oaid_environment");
                            // true, if test environment
                            boolean isTest = !TextUtils.isEmpty(testLabel) && testLabel.contains("test");
                            if (isTest) {
                                loginUrl = loginUrl.replace("https://sdkapi.vendor.example/", "https://tsdkapi.vendor.example/");
                            }
                            verifyLogin(loginUrl, ChanConfig.qcGameId, getChannelName(), params);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        // 登录失败
                        loginCb(-2, String.valueOf(code), getChannelName(), null, null);
                }
            }
        });
    }

    @Override
    public void logout(Activity activity, String msg) {
        super.logout(activity, msg);

        // Logout makes no SDK call; it reports code 0 to mCb whenever a callback is registered.
        String logoutCbParams = makeLogoutCbParams(0, null);
        if (mCb != null) {
            mCb.callback(logoutCbParams);
        }
    }


    @Override
    public void purchase(Activity activity, String msg) {
        super.purchase(activity, msg);

        try {
            // msg must be JSON with sku and cpOrderId; context is optional and defaults to "". A
            // missing required key throws, which is caught below.
            final JSONObject params = new JSONObject(msg);
            final String sku = params.getString("sku");
            final String cpOrderId = params.getString("cpOrderId");
            final String context = params.optString("context", "");

            String preOrderUrl = "https://sdkapi.vendor.example/" + ChanConfig.qcGameId + "/v1/pay/mi";
            String testLabel = CtxUtil.getAppMetaDataString("com.privirix.android.channel.data.adapter.oaid_environment");
            // true, if test environment
            boolean isTest = !TextUtils.isEmpty(testLabel) && testLabel.contains("test");
            if (isTest) {
                preOrderUrl = preOrderUrl.replace("https://sdkapi.vendor.example/", "https://tsdkapi.vendor.example/");
            }
            // The whole request JSON goes to the server pre-order call. A null result gives pay
            // code -2, with the server error text under "message" when there is any; otherwise
            // payment goes on in purchaseImpl.
            reqPurchaseParams(preOrderUrl, ChanConfig.qcGameId, params, new ReqPurchaseCallback() {
                @Override
                public void callback(JSONObject o, String errorMsg) {
                    Log.d(TAG, "reqPurchaseParams callback: " + o);
                    if (o == null) {
                        JSONObject extInfo = null;
                        try {
                            if (!TextUtils.isEmpty(errorMsg)) {
                                extInfo = new JSONObject();
                                extInfo.put("message", errorMsg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        String payCbParams = makePayCbParams(-2,
                                sku, cpOrderId, getChannelName(), context, extInfo);
                        mCb.callback(payCbParams);
                        return;
                    }

                    // pay channel
                    purchaseImpl(activity, params, o);
                }
            });
        } catch (JSONException e) {
            // A malformed msg or a missing sku or cpOrderId is only logged, so no pay callback is
            // sent.
            e.printStackTrace();
        }
    }

    /**
     * Reads the order fields again from the request JSON, builds the SDK buy request and maps the
     * SDK pay result to callbacks.
     */
    private void purchaseImpl(final Activity activity,
                              final JSONObject params,
                              final JSONObject preOrderData) {
        try {
            final String cpOrderId = params.getString("cpOrderId");
            final String sku = params.getString("sku");
            final String context = params.optString("context", "");

            MiBuyInfo info = new MiBuyInfo();
            info.setCpOrderId(cpOrderId);
            info.setProductCode(sku);
            // Quantity is fixed at 1; the SDK charges for the product code as given.
            info.setCount(1);
            final JSONObject cpUserInfoJson = new JSONObject();
            // Example: serverId absent and notifyUrl empty give {"server_id":"0"}; a non-empty
            // notifyUrl adds "notify_url".
            cpUserInfoJson.put("server_id", params.optString("serverId", "0"));
            String notifyUrl = params.optString("notifyUrl", "");
            if (!TextUtils.isEmpty(notifyUrl)) {
                cpUserInfoJson.put("notify_url", notifyUrl);
            }
            info.setCpUserInfo(cpUserInfoJson.toString());

            MiCommplatform.getInstance().miUniPay(activity, info, new OnPayProcessListener() {
                @Override
                public void finishPayProcess(int code) {
                    // -18006 sends nothing; -18004 goes to payUnsuccessfulCb with -1; 0 sends a
                    // success pay callback with the sku, order id and context; any other code goes
                    // to payUnsuccessfulCb with -2.
                    switch (code) {
                        case -18006:
                            // 操作正在进行中
                            break;
                        case -18004:
                            // 支付失败，用户取消
                            payUnsuccessfulCb(-1, code);
                            break;
                        case 0:
                            // 支付成功
                            final String payCbParams = makePayCbParams(
                                    0, sku, cpOrderId, getChannelName(), context, null
                            );
                            if (mCb != null) {
                                mCb.callback(payCbParams);
                            }
                            break;
                        default:
                            // 支付失败
                            payUnsuccessfulCb(-2, code);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean callFunction(final int funcId, final Activity activity, String msg) {
        boolean handled;

        // check base impl
        handled = super.callFunction(funcId, activity, msg);
        if (!handled) {
            return false;
        }

        // impl here
        switch (funcId) {
            case ChannelConst.FuncRealNameState:
                // FuncRealNameState answers through realNameStateCb in the base class.
                realNameStateCb();
                handled = true;
                break;

            case ChannelConst.FuncJoinQQGroup:
                // Fetches the group key using the game id and channel name.
                fetchQQGroupKey(activity,  ChanConfig.qcGameId, this.getChannelName());
                handled = true;
                break;

            case ChannelConst.FuncReportUserGameInfoData:
                reportUserGameInfoData(activity, msg);
                handled = true;
                break;


            case 80:
                // funcId 80, the same value listed in mSupportedFunc, opens the store review page.
                openStoreReviewPage(activity);
                handled = true;
                break;

            case ChannelConst.FuncOpenServiceAgreement:
                // Each protocol case passes a different key name to openProtocol; the three cases
                // differ only in that key.
                openProtocol(activity, ChanConfig.qcGameId, this.getChannelName(), "welcome_agree_svc_protocol_url");
                handled = true;
                break;

            case ChannelConst.FuncOpenPrivacyPolicy:
                openProtocol(activity, ChanConfig.qcGameId, this.getChannelName(), "welcome_agree_privacy_url");
                handled = true;
                break;

            case ChannelConst.FuncOpenChildPrivacyPolicy:
                openProtocol(activity, ChanConfig.qcGameId, this.getChannelName(), "welcome_agree_children_privacy_url");
                handled = true;
                break;

            default:
                // Any funcId the base accepted but this switch does not list is reported as
                // unhandled.
                handled = false;
                break;
        }

        return handled;
    }



    private void verifyRealname(Activity activity) {

    }

    /**
     * Opens the store details page for this app on its comment tab, or shows a toast when the
     * store package is not installed; any failure is logged.
     */
    private void openStoreReviewPage(Activity activity) {
        try {
            Context applicationContext = activity.getApplicationContext();
            boolean miAppStoreAppInstalled = isAppPackageInstalled(applicationContext, MI_APPSTORE_PKG);
            if (!miAppStoreAppInstalled) {
                CtxUtil.showToast("请先安装小米应用商店App");
            } else {
                // The URI carries this app's package name and asks for the comment tab;
                // CATEGORY_DEFAULT lets default activities for that scheme match.
                String url = "mimarket://details?id=" + activity.getPackageName() + "&ext_tabIndex=commentTab" ;
                Intent localIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                activity.startActivity(localIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "openStoreReviewPage error: " + e.getMessage());
        }
    }

    private static final String MI_APPSTORE_PKG = "com.xiaomi.market";

    /**
     * getPackageInfo throws NameNotFoundException when the package is absent, and that leaves
     * packageInfo null and the result false. A null context or empty name also gives false without
     * a lookup.
     */
    private boolean isAppPackageInstalled(Context context, String appPackageName) {
        boolean isInstalled = false;
        if (context != null && !TextUtils.isEmpty(appPackageName)) {
            PackageInfo packageInfo = null;
            try {
                PackageManager pm = context.getPackageManager();
                packageInfo = pm.getPackageInfo(appPackageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (packageInfo != null) {
                isInstalled = true;
            }
        }
        return isInstalled;
    }

    /**
     * Reports a failed or cancelled payment through the extended callback with 4 as its first
     * argument. extInfo holds the channel name and the raw SDK code, for example payResult -1 with
     * payStatus -18004.
     */
    private void payUnsuccessfulCb(int payResult, int errorCode) {
        JSONObject extInfo = new JSONObject();
        try {
            extInfo.put("payChannel", getChannelName());
            extInfo.put("payStatus", errorCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String cbParams = makeExtendCbParams(4, payResult, extInfo);
        if (mCb != null) {
            mCb.callback(cbParams);
        }
    }
    /**
     * Parses the role report and, once every required field is present, sends an extended callback
     * with result 0; any missing required key throws and is logged with no callback.
     */
    private void reportUserGameInfoData(Activity activity, String msg) {
        try {
            final JSONObject paramJson = new JSONObject(msg);
            final String roleId = paramJson.getString("roleId");
            final String roleName = paramJson.getString("roleName");
            // roleLevel is read as an int with default 0 and turned into a string: absent gives
            // "0", 12 gives "12"; a non-numeric value also falls back to 0.
            final String roleLevel = paramJson.optInt("roleLevel", 0)+"";
            final String serverId = paramJson.getString("serverId");
            final String serverName = paramJson.getString("serverName");

            String cbParams = makeExtendCbParams(ChannelConst.FuncReportUserGameInfoData, 0, null);
            if (mCb != null) {
                mCb.callback(cbParams);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public String getChannelName() {
        // This name goes into every callback and is sent as the X-Source header.
        return "mi";
    }

    @Override
    public void onCreate(Activity activity) {
        super.onCreate(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);
    }

    @Override
    public void onExitReact(Activity activity) {
        super.onExitReact(activity);
        // Hands the exit flow to the SDK; only its result code 10001 produces an exit callback
        // with code 0, and other codes send nothing to the game.
        MiCommplatform.getInstance().miAppExit(activity, new OnExitListner() {
            @Override
            public void onExit(int code) {
                if (code == 10001) {
                    final String cbParams = makeExitCbParams(0, null);
                    if (mCb != null) {
                        mCb.callback(cbParams);
                    }
                }
            }
        });
    }

    /**
     * Collects app and device details into request headers and POSTs them with no body to url; the
     * response is only logged.
     */
    protected void openAppClient(final String url, final String qcGameId, final String chanName, final JSONObject mData){
        try {
            Map<String, String> mHeader = new HashMap<>();
            mHeader.put("X-Game-Id", qcGameId);
            mHeader.put("X-Package-Name", CtxUtil.getAppPackageName());

            DeviceInfo.queryNetworkState(CtxUtil.getAppContext());
            String networkState = DeviceInfo.getNetworkState(CtxUtil.getAppContext());
            String appVersion = this.getGameVersion(CtxUtil.getAppContext());
            String android_id = DeviceInfo.getAndroidId(CtxUtil.getAppContext());
            String imei = DeviceInfo.getImei(CtxUtil.getAppContext());
            final String oaid = DeviceInfo.getInstance().getOaid();
            String sign = CryptoUtil.getPackageJksFpMd5(CtxUtil.getAppContext());
            String packageName = CtxUtil.getAppPackageName();
            // mark
            String mark = getChannelMark(CtxUtil.getAppContext());
            // Headers whose values may be missing are added only when present, so the server sees
            // an absent header rather than an empty one.
            if (!TextUtils.isEmpty(mark)) {
                mHeader.put("X-Channel-Mark", mark);
            }

            // debug or release
            String modeStr = CtxUtil.isDebuggable(CtxUtil.getAppContext()) ? "debug" : "release";
            mHeader.put("X-Env-Mode", modeStr);
            if (null != appVersion) {
                mHeader.put("X-Game-Version", appVersion);
            }
            if (null != packageName) {
                mHeader.put("X-Game-Package", packageName);
            }
            if (null != sign) {
                mHeader.put("X-Game-Sign", sign);
            }
            //api版本号
            mHeader.put("X-Sdk-Version", "1.6.17");
            //终端系统
            mHeader.put("X-Device-Os", "android " + Build.VERSION.RELEASE);
            //设备ID
            if (null != imei) {
                mHeader.put("X-Device-Imei", imei);
            }
            if (!TextUtils.isEmpty(oaid)) {
                mHeader.put("X-Device-Oaid", oaid);
            }
            if (null != android_id) {
                mHeader.put("X-Device-AndroidId", android_id);
            }
            //设备信息base64
            if (!TextUtils.isEmpty(Build.MODEL)) {
                // Model, brand and SIM operator are Base64-encoded before being placed in headers.
                mHeader.put("X-Device-Terminal", Base64Util.stringToBase64(Build.MODEL));
            }
            //设备信息base64
            if (!TextUtils.isEmpty(Build.BRAND)) {
                mHeader.put("X-Device-Brand", Base64Util.stringToBase64(Build.BRAND));
            }
            if (!TextUtils.isEmpty(DeviceInfo.getSimOperator())) {
                mHeader.put("X-Net-Operators", Base64Util.stringToBase64(DeviceInfo.getSimOperator()));
            }
            if (!TextUtils.isEmpty(networkState)) {
                mHeader.put("X-Net-Type", networkState);
            }
            // X-Store-Mark is added only when chanName is "huawei"; the call from init passes
            // "mi", so that header is left out there.
            if (!TextUtils.isEmpty(chanName) && chanName.equals("huawei") && !TextUtils.isEmpty(getTrackid())) {
                mHeader.put("X-Store-Mark", getTrackid());
            }
            mHeader.put("X-Source", chanName);
            Log.d(TAG, "HttpUtil modHeader:" + mHeader.toString());
            HttpUtil.sendHttpRequest(url, mHeader, null, HttpUtil.Method.POST, null, null, new HttpUtil.Callback() {
                @Override
                public void onSuccess(String msg) {
                    Log.d(TAG, "openAppClient onSuccess msg: " + msg);
                    try {
                        JSONObject jsonObject = new JSONObject(msg);

                        // The body must be JSON with an integer "code"; any value other than 200
                        // logs "message", and non-JSON text ends in the JSONException branch.
                        int statusCode = jsonObject.getInt("code");
                        if (statusCode != 200) {
                            final String resMsg = jsonObject.optString("message");
                            Log.e(TAG, "openAppClient  response error : " + resMsg);
                            return;
                        }
                        Log.i(TAG, "openAppClient onSuccess  finish !");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e(TAG, "openAppClient jsonException: " + e.getLocalizedMessage());
                    }

                }

                @Override
                public void onError(int code, String msg, Exception e) {
                    // On a TimeoutException the callback sleeps 5 seconds on its own thread and
                    // calls openAppClient again with the same arguments, once for each timeout;
                    // other errors are logged as "code: msg".
                    if (e instanceof TimeoutException) {
                        try {
                            Thread.sleep(5000);
                        } catch (InterruptedException ex) {
                        }
                        openAppClient(url, qcGameId, chanName, mData);
                    } else {
                        String errMsg = String.format(Locale.getDefault(), "%d: %s", code, msg);
                        Log.e(TAG, "openAppClient onError: " + errMsg);
                    }
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns false for a null context, for no active network, or when the check throws; otherwise
     * it reports whether the active network is connected.
     */
    public static boolean isNetworkConnected(Context context) {
        if (context != null) {
            try {
                ConnectivityManager cm = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkinfo = cm.getActiveNetworkInfo();
                return networkinfo != null && networkinfo.isConnected();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Starts at true, so it stays true below API 23, when capabilities are null, or when an
     * exception is thrown (including a null context); otherwise it reports whether the active
     * network has NET_CAPABILITY_VALIDATED.
     */
    public static boolean isNetSystemUsable(Context context) {
        boolean isNetUsable = true;
        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                NetworkCapabilities networkCapabilities = cm.getNetworkCapabilities(cm.getActiveNetwork());
                if (networkCapabilities != null) {
                    isNetUsable = networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isNetUsable;
    }
}
