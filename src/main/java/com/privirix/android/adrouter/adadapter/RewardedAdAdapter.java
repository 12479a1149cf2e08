/*
 * Routes rewarded-video ad requests to per-channel adapter implementations, and gates every load
 * and show on stored agreement, GDPR consent and runtime permissions. Channel implementations are
 * registered into mImplList by channel name, and their required permissions are pooled. init then
 * starts each channel, restores saved consent and fetches a per-slot configuration array over
 * HTTP, falling back to a bundled asset on a 404. load and show take a slot index and resolve it
 * to a channel and JSON through getSlotConfig. When consent or permissions are missing they launch
 * the consent activity or a permission request, and the host must forward onActivityResult and
 * onRequestPermissionsResult so the slot kept in mShowSlotIndex is resumed. Channel results return
 * through a wrapping callback that can chain a show after a load and that posts outcomes to the
 * caller on the UI thread.
 */
package com.privirix.android.adrouter.adadapter;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.privirix.android.adrouter.adadapter.iface.IRewardedAdAdapter;
import com.privirix.android.adrouter.consent.QCAdConsentActivity;
import com.privirix.android.channel.util.CryptoUtil;
import com.privirix.android.channel.util.CtxUtil;
import com.privirix.android.channel.util.HttpUtil;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton whose state is shared by every public entry point, so a load or show for
 * one slot overwrites the pending slot of any earlier call.
 */
public class RewardedAdAdapter {
    private static final String TAG = "RewardedAdAdapter";

    /**
     * Created eagerly with the private constructor, so every caller of getInstance gets this same
     * object.
     */
    static private RewardedAdAdapter sInstance = new RewardedAdAdapter();
    /**
     * Wrapper built by initCallback and handed to every channel; it stays null until init runs,
     * and the failure paths that call it directly assume init has happened.
     */
    private AdapterCallback mCb = null;
    /**
     * Held weakly so the router does not keep the host activity alive; it starts empty, so methods
     * that dereference it need init to have run first.
     */
    private WeakReference<Activity> mRefActivity = new WeakReference<>(null);
    /**
     * Maps a channel name to its implementation; registering the same name again replaces the
     * earlier entry.
     */
    private HashMap<String, IRewardedAdAdapter> mImplList = new HashMap<>();
    /**
     * Union of the permissions of all registered channels, checked before each load and show
     * whichever channel the slot actually uses.
     */
    private Set<String> mRequiredPermissions = new HashSet<>();
    /**
     * Indexed by slot number; each element is an object whose keys are channel names and whose
     * values are that slot's settings for the channel. It is replaced when the remote or bundled
     * config arrives.
     */
    private JSONArray mImplConfig = new JSONArray();
    /**
     * Slot of the latest load or show, -1 until one is called; consent and permission results
     * resume work for this slot.
     */
    private int mShowSlotIndex = -1;
    /**
     * 是否在广告加载完毕后立即展示
     */
    private boolean mShowAfterLoaded = false;
    /**
     * Agreement flag set from the consent activity's result and persisted under isAgreeKey; loadAd
     * refuses to go on while it is false.
     */
    private boolean isAgree = false;
    /**
     * SharedPreferences file and keys for the persisted agreement flag, GDPR status ordinal and
     * age.
     */
    private static final String sAdapterPrefFile = "com.privirix.android.adrouter.adadapter";
    private static final String isAgreeKey = "isAgree";
    private static final String sGdprKey = "gdprApproved";
    private static final String sAgeKey = "age";

    static public RewardedAdAdapter getInstance() {
        return sInstance;
    }

    /**
     * Returns true after posting a dialog that leads to the app's settings page when a denied
     * permission can no longer be requested, because shouldShowRequestPermissionRationale is false
     * once the user chose not to be asked again. It returns false when every denial can still be
     * re-requested, and the caller then falls back to a toast.
     */
    private boolean checkAndJudgeJumpToSettings(final Activity activity, String[] permissions, int[] grantResults) {
        boolean ret = false;

        for (int i = 0; i < grantResults.length; ++i) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                // 用户选中“不再提示”并拒绝授权后返回false
                // 第一次拒绝授权后返回true，因为系统已经把本次弹出的权限请求对话框的选项移除了
                // 必须再次调用requestPermissions方法才能显示系统权限请求对话框
                if (!activity.shouldShowRequestPermissionRationale(permissions[i])) {
                    StringBuilder userdPermissions = new StringBuilder();
                    // The dialog text is built from the whole requested array rather than from the
                    // denied entries, and only the phone-state and storage permissions add a name
                    // to it.
                    if (Arrays.asList(permissions).contains(Manifest.permission.READ_PHONE_STATE)) {
                        userdPermissions.append("“获取手机信息”");
                    }
                    if (Arrays.asList(permissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        userdPermissions.append("及“读写手机存储”");
                    }
                    final String permissionsName = userdPermissions.toString();
                    // 提示用户手动授权
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            builder.setTitle("应用权限不足")
                                    .setMessage("未获取手机设备权限，无法使用部分功能。如需正常使用，请到设置页手动授权"
                                            + permissionsName
                                            + "权限。可点击下方“去授权”直接前往授权，或参考以下操作流程：设置→应用设置→授权管理→应用权限管理->最强蜗牛")
                                    .setPositiveButton("去授权", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Opens the system details screen for this package so
                                            // the user can grant the permissions by hand.
                                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                            Uri uri = Uri.fromParts("package", activity.getApplicationContext().getPackageName(), null);
                                            intent.setData(uri);
                                            activity.startActivity(intent);
                                            dialog.dismiss();
                                        }
                                    })
                                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .show();

                        }
                    });
                    // Stop at the first permanently denied permission, so one request posts at
                    // most one dialog.
                    ret = true;
                    break;
                }
            }
        }

        return ret;
    }

    /**
     * Channel of the pending slot, used to tag failure callbacks; it is "all" when the slot has no
     * config.
     */
    private String getLastShowChannel() {
        String channel = "all";
        SlotConfig slotConfig = getSlotConfig(mShowSlotIndex, null, mImplConfig);
        if (slotConfig != null) {
            channel = slotConfig.channel;
        }
        return channel;
    }

    /**
     * Falls back to the slot number as text when the slot has no config or its config lacks
     * ad_unit_id; for example, slot 3 with no config yields "3".
     */
    private String getLastShowUnitId() {
        String unitId = String.valueOf(mShowSlotIndex);
        SlotConfig slotConfig = getSlotConfig(mShowSlotIndex, null, mImplConfig);
        if (slotConfig != null) {
            try {
                unitId = slotConfig.config.getString("ad_unit_id");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return unitId;
    }

    /**
     * Pairs the channel name resolved for a slot with that channel's JSON object for the slot.
     */
    private class SlotConfig {
        String channel;
        JSONObject config;

        SlotConfig(String ch, JSONObject cfg) {
            channel = ch;
            config = cfg;
        }
    }

    /**
     * Resolves one slot of inConfig. With no channel given, an entry with a single key uses that
     * key. An entry with several keys is accepted only when exactly one channel is registered and
     * the entry holds that channel's key. A null array, an index past the end, a negative index
     * (optJSONObject then gives null) or an empty entry all yield null.
     */
    private SlotConfig getSlotConfig(int slot, String channel, JSONArray inConfig) {
        if (inConfig != null && inConfig.length() > slot) {
            JSONObject config;
            JSONObject item = inConfig.optJSONObject(slot);
            if (item == null) {
                return null;
            }

            if (item.length() == 0) {
                return null;
            }

            try {
                if (TextUtils.isEmpty(channel)) {
                    Log.i(TAG, "getSlotConfig: " + item.toString());
                    if (item.length() != 1) {
                        if (mImplList.size() == 1) {
                            Iterator<String> keys = mImplList.keySet().iterator();
                            if (keys.hasNext()) {
                                channel = keys.next();
                                config = item.optJSONObject(channel);
                                if (config != null) {
                                    // Writes ad_slot_index into the config object stored in the
                                    // array itself, so the params that channels echo back can be
                                    // matched against mShowSlotIndex; for example, slot 1 with
                                    // entry {"A":{...}} resolves to channel "A", whose object
                                    // gains ad_slot_index 1.
                                    config.put("ad_slot_index", slot);
                                    return new SlotConfig(channel, config);
                                }
                            }
                        }
                        Log.e(TAG, "Failed to determine ad channel");
                        return null;
                    } else {
                        Iterator<String> keys = item.keys();
                        if (keys.hasNext()) {
                            channel = keys.next();
                            config = item.getJSONObject(channel);
                            config.put("ad_slot_index", slot);
                            return new SlotConfig(channel, config);
                        }
                    }
                } else {
                    // With an explicit channel the slot index is not injected into the config.
                    config = item.optJSONObject(channel);
                    if (config != null) {
                        return new SlotConfig(channel, config);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Builds mCb, the callback passed to the channels. It drops results once the host activity is
     * gone, turns a load result into a show while mShowAfterLoaded is set, asks again for
     * permissions when the pending slot's load failed for lack of them, and forwards everything
     * else to cb on the UI thread.
     */
    private void initCallback(final Activity activity, final JSONObject inConfig, final AdapterCallback cb) {
        mCb = new AdapterCallback() {
            @Override
            public void callback(final int req, final int res, final String channel, final String params) {
                Activity a = mRefActivity.get();
                if (a == null) {
                    Log.w(TAG, "callback: activity had been destroyed, cancel callback");
                    return;
                }

                if (!TextUtils.isEmpty(params)) {
                    try {
                        JSONObject paramJson = new JSONObject(params);
                        // -2 is the default for params without a slot index, so those params
                        // cannot match the initial mShowSlotIndex of -1.
                        int slot = paramJson.optInt("ad_slot_index", -2);
                        if (mShowAfterLoaded && req == AdAdapterConst.FuncLoadAd) {
                            // A successful load for any slot, or any load result for the pending
                            // slot, starts the chained show; the flag is cleared first so the show
                            // starts only once.
                            if (res == AdAdapterConst.ResultSuccess || slot == mShowSlotIndex) {
                                mShowAfterLoaded = false;
                                a.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // show checks consent and permissions again before calling
                                        // the channel, and the load result is then passed on to
                                        // the caller.
                                        show(mShowSlotIndex);
                                        if (cb != null)
                                            cb.callback(req, res, channel, params);
                                    }
                                });
                                return;
                            } else if (res == AdAdapterConst.ResultFailed && paramJson.has("err_code") && paramJson.getInt("err_code") == AdAdapterConst.EC_PermissionsNotGranted
                                    && slot == mShowSlotIndex) {
                                // A pending load that failed for lack of permissions asks for them
                                // again with the load request code, so onRequestPermissionsResult
                                // resumes with load; the caller is not told of this failure.
                                final ArrayList<String> needPermission = new ArrayList<>(mRequiredPermissions.size());
                                for (String p : mRequiredPermissions) {
                                    if (mRefActivity.get().checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                                        needPermission.add(p);
                                    }
                                }
                                if (needPermission.size() != 0) {
                                    mRefActivity.get().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mRefActivity.get().requestPermissions(needPermission.toArray(new String[0]), AdAdapterConst.RC_AdPermissionsLoad);
                                        }
                                    });
                                }
                                return;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // All other results, including those whose params are empty or unparsable, reach
                // the caller on the UI thread.
                a.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (cb != null)
                            cb.callback(req, res, channel, params);
                    }
                });
            }
        };
    }

    /**
     * Used when permissions were denied but can still be requested again, instead of the settings
     * dialog.
     */
    private void showNeedGrantPermissonsToast(final Activity activity) {
        Log.e(TAG, "未授权设备码，无法播放广告！");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, "未授权设备码，无法播放广告！", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Shows the pending slot through its channel once consent and permissions are settled. When
     * the slot has no config, one hard-coded host package falls back to a fixed channel key, with
     * params that hold only the slot index; any other package just logs.
     */
    private void showAdImpl() {
        SlotConfig slotConfig = getSlotConfig(mShowSlotIndex, null, mImplConfig);
        if (slotConfig != null) {
            IRewardedAdAdapter impl = mImplList.get(slotConfig.channel);
            if (impl != null) {
                impl.show(mRefActivity.get(), slotConfig.config, mCb);
            } else {
                Log.w(TAG, "showAdImpl: " + slotConfig.channel + " not found");
            }
        } else {
            if ("com.privirix.snail.android.kuaishou".equals(mRefActivity.get().getPackageName())) {
                IRewardedAdAdapter impl = mImplList.get("Kuaishou");
                if (impl != null) {
                    try {
                        JSONObject params = new JSONObject();
                        params.put("ad_slot_index", mShowSlotIndex);

                        impl.show(mRefActivity.get(), params, mCb);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.w(TAG, "showAdImpl: slotConfig not found");
                }
            } else {
                Log.e(TAG, "Can't show ad, config not found");
            }
        }
    }

    /**
     * Fetches the slot configuration array for the game_id in inConfig; without game_id it reports
     * an init failure to cb and stops. The headers carry the ad SDK version from app metadata when
     * present, along with the game id, the package name and the SHA-256 signing-certificate
     * fingerprint. On success cb is not called.
     */
    private void requestConfigs(final Activity act, final JSONObject inConfig, final AdapterCallback cb) {
        HashMap<String, String> headerMap = new HashMap<>();
        String gameId = "";
        try {
            gameId = inConfig.getString("game_id");
        } catch (JSONException e) {
            e.printStackTrace();
            if (cb != null) {
                Log.e(TAG, "Failed to get configs: no game_id specific");
                cb.callback(AdAdapterConst.FuncInit, AdAdapterConst.ResultFailed, "all", null);
            }
            return;
        }

        String sdkVersion = CtxUtil.getAppMetaDataString("QCChan_Ad_Version");
        if (!TextUtils.isEmpty(sdkVersion)) {
            headerMap.put("X-Ad-Version", sdkVersion);
        }
        headerMap.put("X-Game-Id", gameId);
        headerMap.put("X-Package-Name", CtxUtil.getAppPackageName());
        String fingerPrint = CryptoUtil.getCertificateFingerprint(CtxUtil.getAppContext(), CtxUtil.getAppPackageName(), "SHA-256");
        headerMap.put("X-Package-Sign", fingerPrint);
        String url = "https://sdkapi.example/" + gameId + "/v1/ad/flag";
        Log.d(TAG, "HttpUtil headerMap:" + headerMap.toString());
        HttpUtil.sendHttpRequest(url, headerMap, null, HttpUtil.Method.GET, null, null, new HttpUtil.Callback() {
            @Override
            public void onError(int code, String msg, Exception e) {
                // A timeout repeats the whole request with the same arguments; any other error
                // reports an init failure tagged "all".
                if (e instanceof TimeoutException) {
                    requestConfigs(act, inConfig, cb);
                } else {
                    Log.e(TAG, String.format(Locale.getDefault(),
                            "获取广告渠道配置失败：HTTP error %d: %s(%s)",
                            code, msg, e.getLocalizedMessage()));
                    if (cb != null) {
                        cb.callback(AdAdapterConst.FuncInit, AdAdapterConst.ResultFailed, "all", null);
                    }
                }
            }

            @Override
            public void onSuccess(String rsp) {
                try {
                    Log.d(TAG, "onSuccess:" + rsp);
                    JSONObject rspJson = new JSONObject(rsp);
                    int rspCode = rspJson.getInt("code");
                    // The body carries its own code. 200 takes data.flag as the config, 404 loads
                    // the bundled asset, and any other code shows a toast and leaves mImplConfig
                    // as it was. loadAdConfigs may return null, which getSlotConfig treats as no
                    // config.
                    if (200 != rspCode && 404 != rspCode) {
                        String errMsg = "获取广告渠道配置失败：" + rspJson.getString("message");
                        Log.e(TAG, errMsg);
                        CtxUtil.showToast(errMsg);
                        return;
                    } else if (404 == rspCode) {
                        // 无远程配置时使用本地assets中的配置
                        mImplConfig = loadAdConfigs(act.getApplicationContext());
                        return;
                    }

                    JSONObject data = rspJson.getJSONObject("data");
                    mImplConfig = data.getJSONArray("flag");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Forwards a scene-entry notice to one channel: the named one, or the only registered one when
     * no name is given. Nothing is sent when several channels are registered and none is named.
     */
    private void onEnterAdSceneImpl(Activity act, final String channel, JSONObject inConfig) {
        IRewardedAdAdapter impl = null;
        if (TextUtils.isEmpty(channel)) {
            // channel not specified, use the only registered channel
            if (mImplList.size() == 1) {
                Iterator<String> keys = mImplList.keySet().iterator();
                if (keys.hasNext()) {
                    String channelName = keys.next();
                    impl = mImplList.get(channelName);
                }
            }
        } else {
            impl = mImplList.get(channel);
        }

        if (impl != null) {
            impl.onEnterAdScene(act, inConfig);
        }
    }

    /**
     * Loads one slot after three checks made in order. If the agreement flag is false, it opens
     * the consent activity with the load request code. If GDPR is not approved, it reports a
     * cancelled load. If pooled permissions are missing, it requests them with the load code. Each
     * detour returns early, and the matching result handler later calls load again for
     * mShowSlotIndex.
     */
    private void loadAd(final String channel, final JSONObject item) {
        if (!isAgree) {
            mRefActivity.get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Activity activity = mRefActivity.get();
                    activity.startActivityForResult(
                            new Intent(mRefActivity.get(), QCAdConsentActivity.class),
                            AdAdapterConst.RC_AdLoadConsent);

                }
            });
            return;
        }

        if (!isConsentApproved()) {
            try {
                if (mCb != null) {
                    JSONObject callbackExtra = new JSONObject();
                    callbackExtra.put("err_code", AdAdapterConst.EC_GDPRStatusNotApproved);
                    callbackExtra.put("err_msg", "Not approved yet");
                    // item must hold both ad_slot_index and ad_unit_id; otherwise the exception is
                    // caught and no callback is sent.
                    callbackExtra.put("ad_slot_index", item.getInt("ad_slot_index"));
                    callbackExtra.put("ad_unit_id", item.getString("ad_unit_id"));
                    mCb.callback(AdAdapterConst.FuncLoadAd, AdAdapterConst.ResultCancelled, "all", callbackExtra.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }

        final ArrayList<String> needPermission = new ArrayList<>(mRequiredPermissions.size());
        for (String p : mRequiredPermissions) {
            if (mRefActivity.get().checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                needPermission.add(p);
            }
        }
        if (needPermission.size() != 0) {
            mRefActivity.get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mRefActivity.get().requestPermissions(needPermission.toArray(new String[0]), AdAdapterConst.RC_AdPermissionsLoad);
                }
            });
            return;
        }

        IRewardedAdAdapter impl = mImplList.get(channel);
        if (impl != null) {
            impl.load(mRefActivity.get(), item, mCb);
        } else {
            Log.w(TAG, "loadAd: " + channel + " not found");
        }
    }

    /**
     * Reads the bundled qc_ad_configs.json asset in a single read into a buffer sized by
     * available(), then parses it as a JSON array. It returns null on an I/O or parse error, or
     * when read reports end of stream.
     */
    private JSONArray loadAdConfigs(Context ctx) {
        InputStream is = null;
        JSONArray arr = null;
        try {
            is = ctx.getAssets().open("qc_ad_configs.json");
            byte[] data = new byte[is.available()];
            if (-1 != is.read(data)) {
                arr = new JSONArray(new String(data));
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return arr;
    }

    /**
     * Stores the GDPR status as its enum ordinal together with the age; loadConsentInfo maps the
     * ordinal back through values(), so the order of the enum constants must stay stable.
     */
    private void saveConsentResult(Context ctx, AdConsentInfo info) {
        SharedPreferences p = ctx.getSharedPreferences(sAdapterPrefFile, Context.MODE_PRIVATE);
        p.edit().putInt(sGdprKey, info.gdprStatus.ordinal())
                .putInt(sAgeKey, info.age)
                .apply();
    }

    /**
     * Persists whatever isAgree holds right now, so the field must be set before this call.
     */
    private void saveAgreeResult(Context ctx) {
        SharedPreferences p = ctx.getSharedPreferences(sAdapterPrefFile, Context.MODE_PRIVATE);
        p.edit().putBoolean(isAgreeKey, isAgree).apply();
    }

    /**
     * Restores saved consent into the AdConsentInfo singleton and into isAgree, with defaults of
     * GDPR Unknown, age 0 and not agreed.
     */
    private void loadConsentInfo(Context ctx) {
        SharedPreferences p = ctx.getSharedPreferences(sAdapterPrefFile, Context.MODE_PRIVATE);
        int gdpr = p.getInt(sGdprKey, AdConsentInfo.GDPRStatus.Unknown.ordinal());
        int age = p.getInt(sAgeKey, 0);
        boolean isAgree = p.getBoolean(isAgreeKey, false);
        if (gdpr >= 0) {
            AdConsentInfo.getInstance().gdprStatus = AdConsentInfo.GDPRStatus.values()[gdpr];
        }
        AdConsentInfo.getInstance().age = age;
        this.isAgree = isAgree;
    }

    /**
     * Updates the shared consent singleton, then pushes the same values to each channel registered
     * so far.
     */
    private void applyConsentInfo(Context ctx, AdConsentInfo param) {
        AdConsentInfo.getInstance().gdprStatus = param.gdprStatus;
        AdConsentInfo.getInstance().age = param.age;

        // 将同意信息同步给各已注册渠道
        for (IRewardedAdAdapter impl : mImplList.values()) {
            impl.setConsentInfo(ctx, param);
        }
    }

    private RewardedAdAdapter() {

    }

    /**
     * For each listed class name it loads the class by reflection, calls its static getInstance,
     * and invokes register on the non-null result. Classes missing from the build are logged and
     * skipped, and other reflection failures are printed. init starts only the channels in
     * mImplList at that moment, so this must run before init.
     */
    public void registerChennelImpls() {
        String[] channelNames = {
                "com.privirix.android.adrouter.impl.ad_bytedancead.BytedanceAdRewardedAdapterImpl",
                "com.privirix.android.adrouter.impl.ad_gdt.GDTRewardedAdapterImpl",
                "com.privirix.android.adrouter.impl.ad_ttad.TTAdRewardedAdapterImpl",
                "com.privirix.android.adrouter.impl.ad_4399.M4399RewardedAdapterImpl",
                "com.privirix.android.adrouter.impl.ad_jiuyou.JiuyouRewardedAdapterImpl",
                "com.privirix.android.adrouter.impl.ad_honor.HonorRewardedAdapterImpl",
                "com.privirix.android.adrouter.impl.ad_pps.PPSRewardedAdapterImpl",
                "com.privirix.android.adrouter.impl.ad_mimoad.MimoAdRewardedAdapterImpl",
                "com.privirix.android.adrouter.impl.ad_mobad.MobAdRewardedAdapterImpl",
                "com.privirix.android.adrouter.impl.ad_vivoad.VivoAdRewardedAdapterImpl",
                "com.privirix.android.adrouter.impl.ad_kuaishou.KwaiAdRewardedAdapterImpl",
        };

        for (String className : channelNames) {
            try {
                Class<?> cls = Class.forName(className);
                Method m = cls.getMethod("getInstance");
                Object inst = m.invoke(null);
                if (inst != null) {
                    cls.getMethod("register").invoke(inst);
                }
            } catch (ClassNotFoundException e) {
                Log.w(TAG, className + " not found");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Keys the channel by getChannelName and merges its permissions; permissions stay in the pool
     * even if a later call replaces that channel.
     */
    public void register(IRewardedAdAdapter impl) {
        mImplList.put(impl.getChannelName(), impl);

        mRequiredPermissions.addAll(impl.requiredPermissions());
    }

    /**
     * Returns a new list, so changes made by callers do not reach the pool.
     */
    public final List<String> getRequiredPermissions() {
        ArrayList<String> list = new ArrayList<>(mRequiredPermissions.size());
        list.addAll(mRequiredPermissions);
        return list;
    }

    /**
     * Only Approved counts, so Unknown and Rejected both return false.
     */
    public boolean isConsentApproved() {
        return AdConsentInfo.GDPRStatus.Approved.equals(AdConsentInfo.getInstance().gdprStatus);
    }

    /**
     * Pushes consent to the channels and persists it, leaving the agreement flag unchanged.
     */
    public void setConsentInfo(Context ctx, AdConsentInfo param) {
        applyConsentInfo(ctx, param);
        saveConsentResult(ctx, param);
    }

    /**
     * The order matters. The activity reference and mCb must exist before the channels are started
     * with mCb, and saved consent reaches the channels before their init. The config request comes
     * last and finishes asynchronously, so a load before it completes sees the initial empty array
     * and finds no slot config.
     */
    public void init(final Activity activity, final JSONObject inConfig, final AdapterCallback cb) {
        mRefActivity = new WeakReference<Activity>(activity);
        CtxUtil.init(activity);

        initCallback(activity, inConfig, cb);

        Log.i(TAG, "init called");

        loadConsentInfo(activity.getApplicationContext());
        applyConsentInfo(activity.getApplicationContext(), AdConsentInfo.getInstance());
        for (IRewardedAdAdapter impl : mImplList.values()) {
            try {
                Log.i(TAG, "init: " + impl.getChannelName());
                // Each channel gets the sub-object named after it, or null when there is none, and
                // an exception from one channel does not stop the rest.
                impl.init(activity, inConfig.optJSONObject(impl.getChannelName()), mCb);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        requestConfigs(activity, inConfig, cb);
        Log.i(TAG, "init return");
    }

    /**
     * Passes no channel, so a notice reaches a channel only when exactly one is registered.
     */
    public void onEnterAdScene(final Activity act, JSONObject inConfig) {
        onEnterAdSceneImpl(act, null, inConfig);
    }

    /**
     * Records the slot first so consent and permission detours can resume it, then loads through
     * the slot's resolved channel.
     */
    public void load(final int slot) {
        mShowSlotIndex = slot;
        SlotConfig slotConfig = getSlotConfig(slot, null, mImplConfig);
        if (slotConfig != null) {
            loadAd(slotConfig.channel, slotConfig.config);
        } else {
            // With no slot config, one hard-coded host package loads through a fixed channel key
            // with params that hold only the slot index.
            if ("com.privirix.snail.android.kuaishou".equals(mRefActivity.get().getPackageName())) {
                try {
                    JSONObject params = new JSONObject();
                    params.put("ad_slot_index", slot);

                    loadAd("Kuaishou", params);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.e(TAG, "Can't load ad, config not found");
            }
        }

    }

    /**
     * Forwards activity destruction to each registered channel.
     */
    public void onDestroy(Activity act) {
        for (IRewardedAdAdapter impl : mImplList.values()) {
            impl.onDestroy(act);
        }
    }

    /**
     * Handles both consent request codes. RESULT_OK sets the agreement flag and Approved; any
     * other result clears the flag and sets Rejected. Either way the current age is kept and the
     * outcome is persisted and pushed to the channels. On approval, consent launched from show
     * sets mShowAfterLoaded so the load's callback chains into a show, and both codes then reload
     * mShowSlotIndex.
     */
    public void onActivityResult(Activity activity, int req, int res, Intent intent) {
        if (req == AdAdapterConst.RC_AdConsent
                || req == AdAdapterConst.RC_AdLoadConsent) {
            Log.i(TAG, "onActivityResult: req " + req + " res " + res);
            isAgree = res == Activity.RESULT_OK;
            AdConsentInfo consent = new AdConsentInfo();
            consent.gdprStatus = res == Activity.RESULT_OK ?
                    AdConsentInfo.GDPRStatus.Approved
                    : AdConsentInfo.GDPRStatus.Rejected;
            consent.age = AdConsentInfo.getInstance().age;
            saveAgreeResult(activity);
            saveConsentResult(activity, consent);
            applyConsentInfo(activity, consent);
            if (res == Activity.RESULT_OK) {
                if (req == AdAdapterConst.RC_AdConsent) {
                    mShowAfterLoaded = true;
                }
                load(mShowSlotIndex);
            } else {
                try {
                    // 发送加载或展示失败回调
                    if (mCb != null) {
                        JSONObject callbackExtra = new JSONObject();
                        callbackExtra.put("err_code", AdAdapterConst.EC_GDPRStatusNotApproved);
                        callbackExtra.put("err_msg", "Not approved yet");
                        callbackExtra.put("ad_slot_index", mShowSlotIndex);
                        // A cancelled load or a cancelled show is reported, depending on which
                        // request launched the consent activity.
                        mCb.callback(req == AdAdapterConst.RC_AdLoadConsent ? AdAdapterConst.FuncLoadAd : AdAdapterConst.FuncShowAd,
                                AdAdapterConst.ResultCancelled,
                                "all", callbackExtra.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Each registered channel sees every permission result first, including request codes it never
     * issued. The show code then either shows the pending slot or reports a failed show, and the
     * load code either reloads or reports the failure. An empty grantResults array does nothing
     * here.
     */
    public void onRequestPermissionsResult(final Activity act, int requestCode, String[] permissions, int[] grantResults) {
        Log.d(TAG, "onRequestPermissionsResult: req " + requestCode);
        for (IRewardedAdAdapter impl : mImplList.values()) {
            Log.i(TAG, "call: " + impl.getChannelName() + " onRequestPermissionsResult");
            impl.onRequestPermissionsResult(act, requestCode, permissions, grantResults);
        }

        switch (requestCode) {
            case AdAdapterConst.RC_AdPermissionsShow:
                // A single denial fails the whole request and returns before any show.
                if (grantResults != null && grantResults.length > 0) {
                    for (int result : grantResults) {
                        if (result != PackageManager.PERMISSION_GRANTED) {
                            //未全部授权
                            boolean isNeedJumpSetting = checkAndJudgeJumpToSettings(act, permissions, grantResults);
                            Log.i(TAG, "needJumpToSettings: " + isNeedJumpSetting);
                            // The toast is used only when no settings dialog was posted.
                            if (!isNeedJumpSetting)
                                showNeedGrantPermissonsToast(act);

                            String channel = getLastShowChannel();
                            String unitId = getLastShowUnitId();
                            JSONObject params = new JSONObject();
                            try {
                                params.put("err_code", AdAdapterConst.EC_PermissionsNotGranted);
                                params.put("err_msg", "Permission not granted");
                                params.put("ad_slot_index", mShowSlotIndex);
                                params.put("ad_unit_id", unitId);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            mCb.callback(AdAdapterConst.FuncShowAd, AdAdapterConst.ResultFailed, channel, params.toString());
                            return;
                        }
                    }
                    //开始播广告
                    showAdImpl();
                }

                break;

            case AdAdapterConst.RC_AdPermissionsLoad:
                // All granted means load runs again for the pending slot and checks consent and
                // permissions once more. On a denial, hosts whose package starts with either
                // prefix get no failed-load callback, while a pending chained show is still
                // reported as failed.
                if (grantResults != null && grantResults.length > 0) {
                    for (int result : grantResults) {
                        if (result != PackageManager.PERMISSION_GRANTED) {
                            //未全部授权
                            try {
                                JSONObject params = new JSONObject();
                                params.put("err_code", AdAdapterConst.EC_PermissionsNotGranted);
                                params.put("err_msg", "Permission not granted");

                                params.put("ad_slot_index", mShowSlotIndex);
                                // Package prefixes checked below decide whether the failed-load
                                // callback is sent.
                                String packageName = act.getPackageName();
                                // 这些包名不发送加载失败回调
                                if (!(packageName.startsWith("com.privirix.") || packageName.startsWith("com.qc."))) {
                                    mCb.callback(AdAdapterConst.FuncLoadAd, AdAdapterConst.ResultFailed, "all", params.toString());
                                }
                                if (mShowAfterLoaded) {
                                    mShowAfterLoaded = false;
                                    mCb.callback(AdAdapterConst.FuncShowAd, AdAdapterConst.ResultFailed, "all", params.toString());
                                }
                                return;
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    //开始加载广告
                    load(mShowSlotIndex);
                }

                break;
        }

    }


    /**
     * Shows a slot once consent and permissions allow it. Unlike loadAd, it checks only GDPR
     * approval and not the agreement flag, and when consent is missing it opens the consent
     * activity with the show request code.
     */
    public void show(final int slot) {
        mShowSlotIndex = slot;

        if (!isConsentApproved()) {
            mRefActivity.get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Activity activity = mRefActivity.get();
                    activity.startActivityForResult(
                            new Intent(mRefActivity.get(), QCAdConsentActivity.class),
                            AdAdapterConst.RC_AdConsent);
                }
            });

            return;
        }

        // The same pooled-permission check as loadAd, but a request here carries the show code, so
        // a grant leads to showAdImpl rather than to a load.
        final ArrayList<String> needPermission = new ArrayList<>(mRequiredPermissions.size());
        for (String p : mRequiredPermissions) {
            if (mRefActivity.get().checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                needPermission.add(p);
            }
        }
        if (needPermission.size() != 0) {
            mRefActivity.get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mRefActivity.get().requestPermissions(needPermission.toArray(new String[0]), AdAdapterConst.RC_AdPermissionsShow);
                }
            });
        } else {
            showAdImpl();
        }
    }
}
