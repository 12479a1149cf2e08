/*
 * Contract for a channel's rewarded-ad adapter. init, load and show each take an Activity, a
 * JSONObject and an AdapterCallback for reporting results. The remaining methods cover the channel
 * name, entering an ad scene, consent data, required permissions with their grant results, and
 * teardown.
 */
package com.privirix.android.adrouter.adadapter.iface;

import android.app.Activity;
import android.content.Context;

import com.privirix.android.adrouter.adadapter.AdConsentInfo;
import com.privirix.android.adrouter.adadapter.AdapterCallback;

import java.util.List;

import org.json.JSONObject;

/*
 * 渠道SDK驱动类，需要实现IRewardedAdAdapter接口
 */
public interface IRewardedAdAdapter {

    void init(Activity activity, JSONObject params, AdapterCallback callback);

    void load(Activity activity, JSONObject payload, AdapterCallback callback);

    void show(Activity activity, JSONObject payload, AdapterCallback callback);

    String getChannelName();

    void onEnterAdScene(Activity activity, JSONObject params);

    void setConsentInfo(Context context, AdConsentInfo info);

    List<String> requiredPermissions();

    void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

    void onDestroy(Activity activity);
}
