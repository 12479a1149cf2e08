/*
 * Wraps a rewarded-ad adapter behind a lazily created singleton that turns a comma-separated
 * request into a load and then a show. Call init first. Its adapter callback sets the enabled flag
 * once a channel reports success, and until then showAd(String) only logs. Each request is stored
 * in preParamsMap, which the callback reads later. A successful load shows the same slot, and a
 * successful show passes the stored map's text to the listener as the reward notice. The adapter's
 * slot index is the request's type minus one.
 */
package com.LandeRex.ads.ironsrc;

import android.app.Activity;
import android.util.Log;

import com.privirix.android.adrouter.adadapter.AdAdapterConst;
import com.privirix.android.adrouter.adadapter.AdConsentInfo;
import com.privirix.android.adrouter.adadapter.AdapterCallback;
import com.privirix.android.adrouter.adadapter.RewardedAdAdapter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class STopOnAds {
    public static String TAG = "TopOnAds";
    private boolean isTopOnEnabled;
    private boolean isDebug = false;
    /**
     * Double-checked locking; volatile makes sure no other thread sees a partly built instance.
     */
    private static volatile STopOnAds topOnAds;
    /**
     * The last request. The adapter callback reads it to choose the slot to show and to build the
     * reward payload, so a newer request replaces what an earlier pending load will show.
     */
    Map<String, Object> preParamsMap = new HashMap<String, Object>();

    private Activity unityActivity;
    private STopToAdListener mAdListener;

    public static STopOnAds getInstance() {
        if (topOnAds == null) {
            synchronized (STopOnAds.class) {
                if (topOnAds == null) {
                    topOnAds = new STopOnAds();
                }
            }
        }

        return topOnAds;
    }

    /**
     * Stores the request before loading, because the load result arrives later in the callback.
     * Example: type "2" loads slot 1.
     */
    private void showAd(Map<String, Object> paramsMap) {
        Log.i(TAG, "showAd paramsMap = " + paramsMap.toString());
        preParamsMap = paramsMap;
        String type = paramsMap.get("type").toString();
        RewardedAdAdapter.getInstance().load(Integer.parseInt(type) - 1);
    }

    /**
     * appId, appSum and config are not read here; the adapter gets its channel settings from the
     * JSON built below.
     */
    public void init(Activity unityActivity, String appId, String appSum, Map<String, String> config) {
        this.unityActivity = unityActivity;

        // Channel implementations are registered and consent is set before init, so init runs with
        // consent already approved.
        RewardedAdAdapter.getInstance().registerChennelImpls();
        AdConsentInfo consentInfo = new AdConsentInfo();
        consentInfo.gdprStatus = AdConsentInfo.GDPRStatus.Approved;
        consentInfo.age = 20;
        RewardedAdAdapter.getInstance().setConsentInfo(unityActivity.getApplicationContext(), consentInfo);
        // 初始化参数
        try {
            JSONObject adsParamsObject = new JSONObject();
            adsParamsObject.put("game_id", "YOUR_GAME_ID");
            JSONObject PPSObject = new JSONObject();
            adsParamsObject.put("PPS", PPSObject);

            JSONObject MimoObject1 = new JSONObject();
            MimoObject1.put("app_id", "YOUR_MIMO_APP_ID");
            MimoObject1.put("app_name", "魔卡少女樱：回忆钥匙");
            adsParamsObject.put("MimoAd", MimoObject1);

            JSONObject MobObject = new JSONObject();
            MobObject.put("app_id", "YOUR_MOB_APP_ID");
            adsParamsObject.put("MobAd", MobObject);
            JSONObject VivoObject = new JSONObject();
            VivoObject.put("app_id", "YOUR_VIVO_APP_ID");
            adsParamsObject.put("VivoAd", VivoObject);

            JSONObject HonorObject = new JSONObject();
            HonorObject.put("app_id", "YOUR_HONOR_APP_ID");
            HonorObject.put("app_key", "YOUR_HONOR_APP_KEY");
            adsParamsObject.put("HonorAd", HonorObject);

            JSONObject SYObject = new JSONObject();    // 4399广告
            SYObject.put("app_id", "YOUR_4399_APP_ID");
            adsParamsObject.put("4399Ad", SYObject);

            // 启用九游广告sdk
            JSONObject JiuYouObject = new JSONObject();
            JiuYouObject.put("app_id", "YOUR_JIUYOU_APP_ID");
            adsParamsObject.put("JiuyouAd", JiuYouObject);

            JSONObject TTObject = new JSONObject();
            TTObject.put("app_id", "YOUR_TT_APP_ID");
            TTObject.put("app_name", "魔卡少女樱：回忆钥匙");
            adsParamsObject.put("TTAd", TTObject);

            // Results arrive in callBack, where the FuncInit success sets isTopOnEnabled.
            RewardedAdAdapter.getInstance().init(unityActivity, adsParamsObject, callBack);

        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.i(TAG, "-------广告skd初始化成功-------");
    }

    public void setAdListener(STopToAdListener listener) {
        this.mAdListener = listener;
    }

    public void setDebug(boolean debug) {
        this.isDebug = debug;
    }

    /**
     * Expects "time,type[,index]"; for example "30,2" gives time 30, type 2, index 0. Fewer than
     * two fields throws ArrayIndexOutOfBoundsException.
     */
    public void showAd(String arg) {
        if (!isTopOnEnabled) {
            Log.e(TAG, "广告没有初始化");
            return;
        }
        Log.i(TAG, "showAd placementId = " + arg);
        String[] args = arg.split(",");

        String time = args[0];
        String type = args[1];
        String index = args.length > 2 ? args[2] : "0";

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("time", time);
        map.put("type", type);
        map.put("index", index);

        showAd(map);
    }

    /**
     * Drives the load-then-show chain. Both steps read the type from preParamsMap, so a load and
     * its show always use the same slot.
     */
    public final AdapterCallback callBack = new AdapterCallback() {
        @Override
        public void callback(int requestType, int result, String channel, String params) {
            Log.i(TAG, String.format("------- qcsdkCallback ads result = {%d}, result = {%d}, channel= %s, params = %s",
                    requestType, result, channel, params));
            switch (requestType) {
                case AdAdapterConst.FuncInit:
                    if (result == AdAdapterConst.ResultSuccess) {
                        Log.i(TAG, "广告初始化成功 channel = " + channel);
                        isTopOnEnabled = true;
                    } else {
                        Log.e(TAG, "广告初始化失败 channel = " + channel);
                    }
                    break;
                case AdAdapterConst.FuncLoadAd:
                    if (result == AdAdapterConst.ResultSuccess) {
                        Log.i(TAG, "广告加载成功 channel = " + channel);
                        // Shows the slot that was just loaded by reusing the stored type minus
                        // one.
                        String type = preParamsMap.get("type").toString();
                        RewardedAdAdapter.getInstance().show(Integer.parseInt(type) - 1);
                    } else {
                        Log.e(TAG, "广告加载失败 channel = " + channel);
                    }
                    break;
                case AdAdapterConst.FuncShowAd:
                    if (result == AdAdapterConst.ResultSuccess) {
                        Log.i(TAG, "广告播放结束 发放奖励 channel = " + channel);
                        mAdListener.onRewardedVideoAdRewarded(preParamsMap.toString());
                    } else {
                        Log.e(TAG, "广告播放失败 channel = " + channel);
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
