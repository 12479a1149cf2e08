/*
 * Connects the ad router's rewarded-video calls to the Mimo mediation SDK. The router gets the
 * singleton through register, then calls init to start the SDK, load to fetch an ad for a unit id,
 * and show to play it. Consent is held in a static flag set by setConsentInfo, and load and show
 * refuse to work until that flag says Approved. Loaders and loaded ads are cached in two maps
 * keyed by ad_unit_id, so show works only for a unit whose ad loaded and has not yet closed or
 * errored. Most results reach the caller as JSON built by succeedCb or failedCb.
 */
package com.privirix.android.adrouter.impl.ad_mimoad;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.privirix.android.adrouter.adadapter.AdAdapterConst;
import com.privirix.android.adrouter.adadapter.AdConsentInfo;
import com.privirix.android.adrouter.adadapter.AdapterCallback;
import com.privirix.android.adrouter.adadapter.ResUtil;
import com.privirix.android.adrouter.adadapter.RewardedAdAdapter;
import com.privirix.android.adrouter.adadapter.iface.IRewardedAdAdapter;
import com.xiaomi.ad.common.util.MLog;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.internal.config.IMediationConfigInitListener;
import com.xiaomi.ad.mediation.mimonew.MIMOAdSdkConfig;
import com.xiaomi.ad.mediation.mimonew.MiMoNewSdk;
import com.xiaomi.ad.mediation.rewardvideoad.MMAdReward;
import com.xiaomi.ad.mediation.rewardvideoad.MMAdRewardVideo;
import com.xiaomi.ad.mediation.rewardvideoad.MMRewardVideoAd;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MimoAdRewardedAdapterImpl implements IRewardedAdAdapter {

    private static final String TAG = "MimoAdImpl";
    /**
     * Created eagerly, and the constructor is private, so every caller shares this one adapter and
     * its two ad maps.
     */
    private static MimoAdRewardedAdapterImpl sInstance = new MimoAdRewardedAdapterImpl();
    /**
     * Starts false, so load and show fail with the GDPR error until setConsentInfo reports
     * Approved.
     */
    private static boolean hasApproved = false;

    /**
     * Set by load when permissions are missing. They keep only the most recent such request.
     */
    private JSONObject mLoadParams = null;
    private AdapterCallback mAdapterCallback = null;

    private MimoAdRewardedAdapterImpl(){}

    public static MimoAdRewardedAdapterImpl getInstance() {
        return sInstance;
    }

    public void register() {
        RewardedAdAdapter.getInstance().register(this);
    }

    @Override
    public void setConsentInfo(Context context, AdConsentInfo consentInfo) {
        // Any status other than Approved clears the flag, including one that arrives after an
        // earlier approval.
        hasApproved = consentInfo.gdprStatus == AdConsentInfo.GDPRStatus.Approved;
    }

    @Override
    public void onDestroy(Activity activity) {
    }


    @Override
    public void onEnterAdScene(Activity activity, JSONObject params) {
    }

    @Override
    public void init(Activity activity, JSONObject config, final AdapterCallback callback) {
        try {
            // Manifest meta-data takes priority. The config keys are read only when the manifest
            // value is missing or empty. If a config key is also absent, getString throws, and the
            // catch below reports an init failure.
            String appId = MimoAdRewardedAdapterImpl.getManifestData(activity, "QCChan_Ad_adAppId");
            if(TextUtils.isEmpty(appId)){
                appId = config.getString("app_id");
            }

            String appName = MimoAdRewardedAdapterImpl.getManifestData(activity, "QCChan_Ad_appName");
            if(TextUtils.isEmpty(appName)){
                appName = config.getString("app_name");
            }

            MIMOAdSdkConfig sdkConfig = new MIMOAdSdkConfig.Builder()
                    .setDebug(true)
                    .build();
            // The result arrives later through this listener, so init returns before the callback
            // fires.
            MiMoNewSdk.init(activity, appId, appName, sdkConfig, new IMediationConfigInitListener() {
                @Override
                public void onSuccess() {
                    callback.callback(AdAdapterConst.FuncInit, AdAdapterConst.ResultSuccess, getChannelName(), null);
                    Log.i(TAG, "mediation config init success");
                    MLog.d(TAG, "mediation config init success");
                }

                @Override
                public void onFailed(int code) {
                    failedCb(AdAdapterConst.FuncInit, null, code, null, callback);
                    Log.e(TAG, "init failed: " + code);
                    MLog.d(TAG, "mediation config init failed");
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            // An error code of 0 makes failedCb leave out err_code, so this payload carries only
            // err_msg.
            failedCb(AdAdapterConst.FuncInit, null, 0, e.getLocalizedMessage(), callback);
        }
    }

    /**
     * Returns null when the key is absent or anything throws, for example when the app has no
     * meta-data bundle. Values go through toString, so a numeric meta-data value comes back as its
     * decimal text.
     */
    public static String getManifestData(Context context, String key) {
        try {
            PackageManager manager = context.getPackageManager();
            ApplicationInfo appInfo = manager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo.metaData.containsKey(key)) {
                return appInfo.metaData.get(key).toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public List<String> requiredPermissions() {
        // Because the list is empty, getNeedPermission always returns an empty list, and the
        // permission branch in load never triggers.
        return Collections.emptyList();
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }

    /**
     * Loaders are kept per unit, so onCreate runs only the first time a unit is loaded.
     */
    private HashMap<String, MMAdRewardVideo> mAdLoaders = new HashMap<>();
    /**
     * Holds the ad from the last successful load per unit. It is filled in the load callback and
     * emptied when the ad closes or errors.
     */
    private Hashtable<String, MMRewardVideoAd> mAdPlayers = new Hashtable<>();

    @Override
    public void load(Activity activity, JSONObject adParams, final AdapterCallback callback) {
        if(!hasApproved){
            GDPRStatusNotApprovedCb(activity, AdAdapterConst.FuncLoadAd, adParams, callback);
            return;
        }

        // checkSelfPermission exists only from API 23, so older devices skip the check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ArrayList<String> needRequireList = getNeedPermission(activity);
            if (needRequireList.size() != 0) {
                this.mLoadParams = adParams;
                this.mAdapterCallback = callback;
                Log.i(TAG, "need require permissions when load");
                failedCb(AdAdapterConst.FuncLoadAd, adParams, AdAdapterConst.EC_PermissionsNotGranted,
                        "Permissions not granted when load!", callback);
                return;
            }
        }

        try {
            final String unitId = adParams.getString("ad_unit_id");
            MMAdRewardVideo rewardVideo = mAdLoaders.get(unitId);
            if (rewardVideo == null) {
                rewardVideo = new MMAdRewardVideo(activity.getApplication(), unitId);
                rewardVideo.onCreate();
            }

            final MMAdConfig adConfig = new MMAdConfig();
            // Defaults: deeplink on, reward count 0, names null, sizes equal to the screen.
            // image_width and image_height set both the image and the view size, so on a 1080x2340
            // screen with no size params all four are 1080 and 2340.
            adConfig.supportDeeplink = adParams.optBoolean("supportDeeplink", true);
            adConfig.rewardCount = adParams.optInt("reward_amount", 0);
            adConfig.rewardName = adParams.optString("reward_type", null);
            adConfig.userId = adParams.optString("user_id", null);
            adConfig.imageWidth = adParams.optInt("image_width", activity.getResources().getDisplayMetrics().widthPixels);
            adConfig.imageHeight = adParams.optInt("image_height", activity.getResources().getDisplayMetrics().heightPixels);
            adConfig.viewWidth = adParams.optInt("image_width", activity.getResources().getDisplayMetrics().widthPixels);
            adConfig.viewHeight = adParams.optInt("image_height", activity.getResources().getDisplayMetrics().heightPixels);
            adConfig.setRewardVideoActivity(activity);

            // The loader is cached before the load starts, so a failed load still keeps it for
            // reuse.
            mAdLoaders.put(unitId, rewardVideo);
            rewardVideo.load(adConfig, new MMAdRewardVideo.RewardVideoAdListener() {
                @Override
                public void onRewardVideoAdLoaded(MMRewardVideoAd ad) {
                    // Replaces any earlier unplayed ad for this unit; only the newest one can be
                    // shown.
                    mAdPlayers.put(unitId, ad);
                    succeedCb(AdAdapterConst.FuncLoadAd, adParams, callback);
                }

                @Override
                public void onRewardVideoAdLoadError(MMAdError error) {
                    failedCb(AdAdapterConst.FuncLoadAd, adParams, error.errorCode, error.toString(), callback);
                    Log.e(TAG, "onRewardVideoAdLoadError: " + error.toString());
                }
            });

        } catch (JSONException e) {
            // Reached when ad_unit_id is absent; the load fails with the parse error.
            e.printStackTrace();
            failedCb(AdAdapterConst.FuncLoadAd, adParams, 0, e.getLocalizedMessage(), callback);
        }
    }

    @Override
    public void show(final Activity activity, final JSONObject adParams, final AdapterCallback callback) {
        if(!hasApproved){
            GDPRStatusNotApprovedCb(activity, AdAdapterConst.FuncShowAd, adParams, callback);
            return;
        }

        try {
            // Throws JSONException when ad_unit_id is absent, which ends in the catch below.
            final String unitId = adParams.getString("ad_unit_id");
            final MMRewardVideoAd adPlayer = mAdPlayers.get(unitId);
            // Reached when no load succeeded for this unit, or the loaded ad was already closed or
            // errored.
            if (adPlayer == null) {
                failedCb(AdAdapterConst.FuncShowAd, adParams, AdAdapterConst.EC_NotLoad, "Ad is null", callback);
                return;
            }

            // A new listener is attached on every show and captures this call's callback and
            // params.
            adPlayer.setInteractionListener(new MMRewardVideoAd.RewardVideoAdInteractionListener() {
                @Override
                public void onAdShown(MMRewardVideoAd mmRewardVideoAd) {
                    Log.i(TAG, "onAdShown");
                    // Begin, Finished and Closed send the caller's raw params as the payload, not
                    // the slot and unit JSON from succeedCb.
                    callback.callback(AdAdapterConst.FuncShowAd, AdAdapterConst.ResultBegin, getChannelName(), adParams.toString());
                }

                @Override
                public void onAdClicked(MMRewardVideoAd mmRewardVideoAd) {
                    Log.d(TAG, "onAdClicked");
                }

                @Override
                public void onAdError(MMRewardVideoAd mmRewardVideoAd, MMAdError mmAdError) {
                    // Dropping the ad means a further show reports not loaded until the unit is
                    // loaded again.
                    if(mAdPlayers.containsKey(unitId)){
                        mAdPlayers.remove(unitId);
                    }
                    Log.d(TAG, "onAdError");
                    failedCb(AdAdapterConst.FuncShowAd, adParams, mmAdError.errorCode, mmAdError.toString(), callback);
                }

                @Override
                public void onAdVideoComplete(MMRewardVideoAd mmRewardVideoAd) {
                    Log.i(TAG, "onAdVideoComplete");
                    // Completion produces two callbacks in order: Finished, then Success with the
                    // slot and unit payload.
                    callback.callback(AdAdapterConst.FuncShowAd, AdAdapterConst.ResultFinished, getChannelName(), adParams.toString());
                    succeedCb(AdAdapterConst.FuncShowAd, adParams, callback);
                }

                @Override
                public void onAdVideoSkipped(MMRewardVideoAd mmRewardVideoAd) {
                    Log.d(TAG, "onAdVideoSkipped");
                }

                @Override
                public void onAdClosed(MMRewardVideoAd mmRewardVideoAd) {
                    if(mAdPlayers.containsKey(unitId)){
                        mAdPlayers.remove(unitId);
                    }
                    Log.i(TAG, "onAdClosed");
                    callback.callback(AdAdapterConst.FuncShowAd, AdAdapterConst.ResultClosed, getChannelName(), adParams.toString());
                }

                @Override
                public void onAdReward(MMRewardVideoAd mmRewardVideoAd, MMAdReward mmAdReward) {
                    Log.d(TAG, "onAdReward");
                }
            });

            // Only showAd runs on the UI thread; the listener above is set on the calling thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adPlayer.showAd(activity);
                }
            });

        } catch (JSONException e) {
            // Reached when ad_unit_id is absent; the show fails with the parse error.
            e.printStackTrace();
            failedCb(AdAdapterConst.FuncShowAd, adParams, 0, e.getLocalizedMessage(), callback);
        }
    }

    /**
     * The message comes from a string resource, so it follows the app's locale.
     */
    private void GDPRStatusNotApprovedCb(Activity activity, int adFunc, JSONObject adParams, final AdapterCallback callback) {
        failedCb(adFunc, adParams, AdAdapterConst.EC_GDPRStatusNotApproved,
                ResUtil.getString(activity,"qcad_em_gdpr_status_not_approved"), callback);
    }

    private ArrayList<String> getNeedPermission(Activity activity) {
        // Sized to the permission count, which is the most it can hold.
        ArrayList<String> needRequireList = new ArrayList<>(requiredPermissions().size());
        for (String requirePermission : requiredPermissions()) {
            if (activity.checkSelfPermission(requirePermission) != PackageManager.PERMISSION_GRANTED) {
                needRequireList.add(requirePermission);
            }
        }
        return needRequireList;
    }

    /**
     * Sends {"ad_slot_index": n, "ad_unit_id": id}. If either key is missing, the caller gets
     * ResultFailed with the exception text instead, even though the SDK succeeded.
     */
    private void succeedCb(int adFunc, JSONObject adParams, final AdapterCallback callback) {
        Log.i(TAG, "succeedCb func：" + adFunc + "adParams：" + adParams);
        JSONObject rst = new JSONObject();
        try {
            rst.put("ad_slot_index", adParams.getInt("ad_slot_index"));
            rst.put("ad_unit_id", adParams.getString("ad_unit_id"));
        } catch (Exception e) {
            e.printStackTrace();
            //应该成功了，但是失败了
            callback.callback(adFunc, AdAdapterConst.ResultFailed, getChannelName(), e.getLocalizedMessage());
            return;
        }

        callback.callback(adFunc, AdAdapterConst.ResultSuccess, getChannelName(), rst.toString());
    }

    // adFunc: 1 = init, 2 = load, 3 = show; init has no ad params
    private void failedCb(int adFunc, JSONObject adParams, int errCode, String errMsg, final AdapterCallback callback) {
        // Example: a load error with code 5 and message "x" for slot 0, unit "u" yields
        // {"ad_slot_index":0,"ad_unit_id":"u","err_code":5,"err_msg":"x"}.
        Log.i(TAG, "failedCb func：" + adFunc + "adParams：" + adParams+ "errorCode：" + errCode + "errorMsg：" + errMsg);
        JSONObject rst = new JSONObject();
        try {
            // Init passes null params, so it skips the slot and unit fields.
            if (adFunc != AdAdapterConst.FuncInit) {
                rst.put("ad_slot_index", adParams.getInt("ad_slot_index"));
                rst.put("ad_unit_id", adParams.getString("ad_unit_id"));
            }
            // 0 means no SDK code is available, as with JSON parse failures.
            if (errCode != 0) {
                rst.put("err_code", errCode);
            }

            if(errMsg != null) {
                rst.put("err_msg", errMsg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // If the slot or unit is missing, the payload becomes the bare exception text rather
            // than JSON, but the result is still ResultFailed.
            callback.callback(adFunc, AdAdapterConst.ResultFailed, getChannelName(), e.getLocalizedMessage());
            return;
        }

        callback.callback(adFunc, AdAdapterConst.ResultFailed, getChannelName(), rst.toString());
    }

    @Override
    public String getChannelName() {
        // Sent with every callback so the router can tell which channel reported the result.
        return "MimoAd";
    }
}
