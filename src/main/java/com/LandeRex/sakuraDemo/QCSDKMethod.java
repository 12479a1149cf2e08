/*
 * Bridges the game to the channel platform SDK through one lazily created singleton.
 * init(Activity) stores the activity and runs GameInit, which fills in default JSON parameters and
 * calls platform init. Every asynchronous result comes back through qcsdkInitCallback, which
 * decodes "request" and "result" and passes each outcome to the QCSDKListener. A successful
 * platform init also starts the rewarded-ad wrapper. Login reuses the stored init parameters, so
 * setListener and init must run before any other call.
 */
package com.LandeRex.sakuraDemo;

import android.app.Activity;
import android.util.Log;

import com.LandeRex.ads.ironsrc.STopOnAds;
import com.LandeRex.share.ShareQingCiListener;
import com.privirix.android.channel.ChannelCallback;
import com.privirix.android.channel.ChannelConst;
import com.privirix.android.channel.PlatformAPI;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class QCSDKMethod {
    private static final String TAG = "QCSDK";
    private QCSDKListener listener;
    private ShareQingCiListener shareListener;
    private String fcmToken = "";
    private String initJsonParams;
    private Activity activity;
    private boolean PrivacySucceed = false;
    private boolean RealNameSucceed = false;

    private static volatile QCSDKMethod instance;

    private QCSDKMethod() {
    }

    /**
     * Logs when the platform says the function is unavailable, then calls it anyway.
     */
    public static void callQcFunction(int function, String params) {
        Log.i(TAG, "------- callQcFunction code = " + function);
        if (!PlatformAPI.getInstance().isFuncAvailable(function)) {
            Log.e(TAG, "------- callQcFunction 不支持 code = " + function);
        }
        PlatformAPI.getInstance().callFunction(function, params);
    }

    public static QCSDKMethod getInstance() {
        if (instance == null) {
            synchronized (QCSDKMethod.class) {
                if (instance == null) {
                    instance = new QCSDKMethod();
                }
            }
        }

        return instance;
    }

    public void setListener(QCSDKListener listener) {
        this.listener = listener;
    }

    public String getSDKVersion() {
        return "android";
    }

    /**
     * An empty string becomes "{}". Existing keys are kept, and the defaults
     * login_after_init=false and game_version="1.0.0" are added only when absent. Bad JSON reports
     * onInitFailed, so the listener must already be set.
     */
    public void GameInit(String parameter) {
        if (parameter.isEmpty()) parameter = "{}";

        Log.d("SakuraSDK", "----------------------Init SDK " + QCSDKMethod.getInstance().getSDKVersion() + " ---------------------------");

        try {
            JSONObject json = new JSONObject(parameter);
            json.has("Debug");

            if (json.has("login_after_init")) {

            } else {
                json.put("login_after_init", false);
            }

            if (json.has("game_version")) {

            } else {
                json.put("game_version", "1.0.0");
            }
            initJsonParams = json.toString();
            Log.d("SakuraSDK", "----------------------checkPrivacy " + initJsonParams);

            // Uses the activity field, so init(Activity) must have stored it before this runs.
            PlatformAPI.getInstance().init(activity, initJsonParams, qcsdkInitCallback);

        } catch (JSONException e) {
            e.printStackTrace();
            listener.onInitFailed(e.getMessage());
        }
    }

    private void shareSuccess() {
        if (shareListener != null) {
            shareListener.onShareSuccess();
        }
    }

    /**
     * Handles all platform results. A JSON error while parsing is only printed, and no listener
     * method is called.
     */
    private final ChannelCallback qcsdkInitCallback = new ChannelCallback() {
        @Override
        public void callback(String jsonParams) {
            Log.i(TAG, "------- qcsdkCallback" + jsonParams);
            try {
                JSONObject json = new JSONObject(jsonParams);
                int request = json.getInt("request");
                int result = json.getInt("result");
                switch (request) {
                    // 初始化
                    case ChannelConst.FuncInit: {
                        if (result == ChannelConst.ResultSuccess) {
                            // Platform init success counts as privacy consent. Ads are started
                            // before onInitSuccess, so the game is told only after the ad init
                            // call.
                            PrivacySucceed = true;
                            listener.onPrivacySuccess();
                            HashMap<String, String> config = new HashMap<>();

                            STopOnAds.getInstance().init(activity, "", "", config);

                            listener.onInitSuccess(jsonParams);
                        } else {
                            listener.onInitFailed("FuncInit result = " + result + " params =" + jsonParams);
                        }
                    }
                    break;
                    // 登录
                    case ChannelConst.FuncLogin: {
                        if (result == ChannelConst.ResultSuccess) {
                            try {
                                JSONObject playerData = json.getJSONObject("playerData");
                                String token = playerData.getString("verifyCode");
                                // Both token and token_expire take the value of "verifyCode". The
                                // raw callback string is also added under "jsonObject".
                                String token_expire = playerData.getString("verifyCode");
                                json.put("token", token);
                                json.put("token_expire", token_expire);
                                json.put("sdkVersion", QCSDKMethod.getInstance().getSDKVersion());
                                json.put("jsonObject", jsonParams);
                                listener.onLoginSuccess(json.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                                listener.onLoginFailed(e.getMessage());
                            }
                        } else {
                            listener.onLoginFailed("FuncLogin result = " + result + " params =" + jsonParams);
                        }
                    }
                    break;
                    // 支付
                    case ChannelConst.FuncPurchase: {
                        if (result == ChannelConst.ResultSuccess) {
                            listener.onPaySuccess();
                        } else {
                            listener.onPayFailed("FuncPurchase result = " + result + " params =" + jsonParams);
                        }
                    }
                    break;
                    // Logout, account switch and account cancel all map to onLogoutSuccess,
                    // whatever the result code.
                    case ChannelConst.FuncLogout:
                    case ChannelConst.FuncSwithAccount:
                    case ChannelConst.FuncCancelAccount: {
                        listener.onLogoutSuccess();
                    }
                    break;
                    // 退出
                    case ChannelConst.FuncExitReact: {
                        if (result == ChannelConst.ResultSuccess) {
                            // A successful exit response ends the process immediately.
                            System.exit(0);
                        }
                    }
                    break;
                    default:
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    public void init(Activity activity) {
        this.activity = activity;
        this.GameInit("");
    }

    // 登录接口
    public void doLogin() {
        try {
            JSONObject params = new JSONObject(initJsonParams);
            if (!params.has("mode")) {
                params.put("mode", 0);
            }
            PlatformAPI.getInstance().login(params.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 登出接口
    public void doLogout() {
        PlatformAPI.getInstance().logout("");
    }

    /**
     * Calls the listener directly only when RealNameSucceed is set; otherwise it asks the
     * platform.
     */
    public void doRealNameAuth() {
        if (RealNameSucceed) {
            listener.onRealNameSuccess();
        } else {
            callQcFunction(ChannelConst.FuncRealName, "");
        }
    }

    public void contactCustomerService() {
        callQcFunction(ChannelConst.FuncCustomerService, "");
    }

    public void bindAccount() {
        callQcFunction(ChannelConst.FuncBindAccount, "");
    }

    public void doEnterPlatform() {
        callQcFunction(ChannelConst.FuncUserCenter, "");
    }

    /**
     * Only notifies the listener; the platform is not called.
     */
    public void doExit() {
        if (listener != null) {
            listener.onExit();
        }
    }

    /**
     * The activity argument is not used. Success or failure arrives later through the FuncPurchase
     * branch; only exceptions thrown here go to onPayFailed.
     */
    public void doPay(Activity activity, JSONObject payParams) {
        try {
            PlatformAPI.getInstance().purchase(payParams.toString());
        } catch (Exception e) {
            if (listener != null) listener.onPayFailed("doPay_Exception " + e.toString());
        }
    }
}
