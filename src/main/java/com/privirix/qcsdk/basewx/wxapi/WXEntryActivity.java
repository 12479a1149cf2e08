/*
 * Receives callbacks from the WeChat open SDK and turns share or auth responses into a result code
 * and a localized message, which are forwarded to a share plugin class found by reflection. The
 * SDK client is built from the app's WechatAppID manifest meta-data in onCreate. Each incoming
 * intent, whether from onCreate or onNewIntent, goes through handleIntent, where the SDK
 * dispatches to onReq or onResp. Both of those end by finishing the activity, so it never stays on
 * screen. The api field is the only state the methods share.
 */
package com.privirix.qcsdk.basewx.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.privirix.qcsdk.basewx.R;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private static String TAG = "WXEntryActivity";
    private IWXAPI api;

    /**
     * Returns the meta-data value as text via toString, so a numeric app ID also comes back as a
     * String; an absent key gives null, and any exception during lookup, including a missing
     * meta-data bundle, is caught and also gives null.
     */
    public static String getManifestData(Context context, String key) {
        try {
            PackageManager pm = context.getPackageManager();
            // GET_META_DATA is needed for metaData to be filled.
            ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData.containsKey(key)) {
                return info.metaData.get(key).toString();
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private void handleIntent(Intent intent) {
        try {
            // The SDK dispatch to onReq or onResp happens here, before the null check; everything
            // after it only logs extras.
            this.api.handleIntent(intent, this);
            if (intent == null) {
                return;
            }
            String tokenKey = intent.getStringExtra("wx_token_key");
            String appPackage = intent.getStringExtra("_mmessage_appPackage");
            Log.i(TAG, "1stringExtra ：" + tokenKey);
            Log.i(TAG, "1stringExtra2 ：" + appPackage);
            Bundle extras = intent.getExtras();
            if (extras == null) {
                return;
            }
            // Falls back to 0 when the extra is absent.
            int commandType = extras.getInt("_wxapi_command_type", 0);
            Log.i(TAG, "1extras i：" + commandType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // api has to exist before handleIntent runs, because that method calls it first.
        this.api = WXAPIFactory.createWXAPI(this, getManifestData(this, "WechatAppID"), true);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent calls see this newest intent instead
        // of the one that first started the activity.
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        Log.d(TAG, "onReq. getType：" + baseReq.getType());
        int type = baseReq.getType();
        // Get-message requests go to goToGetMsg and show-message requests go to goToShowMsg; any
        // other type just finishes.
        if (type != ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX) {
            if (type == ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX) {
                goToShowMsg((ShowMessageFromWX.Req) baseReq);
            }
        } else {
            goToGetMsg();
        }
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        int messageResId;
        Log.d(TAG, "onResp. getType：" + baseResp.getType());
        Log.d(TAG, "onResp. errCode：" + baseResp.errCode);
        // Mini-program launch results return early, so the share plugin is never notified about
        // them.
        if (baseResp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            WXLaunchMiniProgram.Resp resp = (WXLaunchMiniProgram.Resp) baseResp;
            String.format("openid=%s\nextMsg=%s\nerrStr=%s", resp.openId, resp.extMsg, resp.errStr);
            finish();
            return;
        }
        // Starts at -2 and changes only for two outcomes: ERR_OK sets 1 and ERR_USER_CANCEL sets
        // -1. For example, a cancel picks the cancel message and -1.
        int resultCode = -2;
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_UNSUPPORT:
                messageResId = R.string.qc_wx_errcode_unsupported;
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                messageResId = R.string.qc_wx_errcode_deny;
                break;
            case BaseResp.ErrCode.ERR_SENT_FAILED:
            case BaseResp.ErrCode.ERR_COMM:
            // Every code not listed, together with sent-failed and comm errors, gets the unknown
            // message and keeps -2; the later cases still match their exact codes even though
            // default is placed before them.
            default:
                messageResId = R.string.qc_wx_errcode_unknown;
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                messageResId = R.string.qc_wx_errcode_cancel;
                resultCode = -1;
                break;
            case BaseResp.ErrCode.ERR_OK:
                messageResId = R.string.qc_wx_errcode_success;
                resultCode = 1;
                break;
        }
        // Forward the result to the share plugin through reflection, if it is bundled.
        try {
            Class<?> cls = Class.forName("com.privirix.qcsdk.share.plugin.WechatShareDelegate");
            // getMethod finds getInstance and invoke is given a null receiver, so getInstance is
            // treated as static; if it returns null, nothing is forwarded.
            Object instance = cls.getMethod("getInstance").invoke(null);
            if (instance != null) {
                Method method = cls.getMethod("shareCallbackData", int.class, int.class, String.class);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("code", baseResp.errCode);
                jsonObject.put("message", getString(messageResId));
                // The payload is a JSON string of the form {"code":<errCode>,"message":<localized
                // text>}, passed with the constant 1 and the mapped resultCode.
                method.invoke(instance, 1, resultCode, jsonObject.toString());
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            Log.d(TAG, "onResp ClassNotFoundException：" + e.getMessage());
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d(TAG, "onResp JSONException：" + e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "onResp Exception：" + e.getMessage());
        }
        finish();
    }

    private void goToGetMsg() {
        finish();
    }

    private void goToShowMsg(ShowMessageFromWX.Req req) {
        try {
            WXMediaMessage message = req.message;
            // This cast throws if the media object is another type; the catch below absorbs it,
            // and finish still runs.
            WXAppExtendObject appExtendObject = (WXAppExtendObject) message.mediaObject;
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append("description: ").append(message.description).append("\n");
            stringBuffer.append("extInfo: ").append(appExtendObject.extInfo).append("\n");
            stringBuffer.append("filePath: ").append(appExtendObject.filePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }
}
