/* Stand-in for Xiaomi's MiMo mediation ad SDK (com.xiaomi.ad.*, not served): only the members
 * MimoAdRewardedAdapterImpl calls. */
package com.xiaomi.ad.mediation.mimonew;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.ad.mediation.internal.config.IMediationConfigInitListener;

public final class MiMoNewSdk {
    /** The code init reports when the app id or name is missing. */
    private static final int ERROR_INVALID_APP = -1;

    private MiMoNewSdk() {
    }

    public static void init(Context context, String appId, String appName, MIMOAdSdkConfig config,
                            IMediationConfigInitListener listener) {
        if (config.debug) {
            Log.d("MiMoNewSdk", "init " + appId + " " + appName + " for " + context.getPackageName());
        }
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appName)) {
            listener.onFailed(ERROR_INVALID_APP);
        } else {
            listener.onSuccess();
        }
    }
}
