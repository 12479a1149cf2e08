/*
 * Stand-in for Xiaomi's MiMo mediation ad SDK (com.xiaomi.ad.*, not served): only the members
 * MimoAdRewardedAdapterImpl calls. It loads a reward video for a non-empty unit id and, when shown,
 * reports shown, video complete, reward and closed, so the app's callbacks run.
 */
package com.xiaomi.ad.mediation.rewardvideoad;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;

public class MMAdRewardVideo {
    private final Context context;
    private final String unitId;

    public interface RewardVideoAdListener {
        void onRewardVideoAdLoaded(MMRewardVideoAd ad);

        void onRewardVideoAdLoadError(MMAdError error);
    }

    public MMAdRewardVideo(Context context, String unitId) {
        this.context = context;
        this.unitId = unitId;
    }

    public void onCreate() {
    }

    public void load(MMAdConfig config, RewardVideoAdListener listener) {
        if (TextUtils.isEmpty(unitId)) {
            listener.onRewardVideoAdLoadError(new MMAdError(MMAdError.LOAD_NO_AD,
                    "no ad for unit '" + unitId + "' in " + context.getPackageName()));
        } else {
            listener.onRewardVideoAdLoaded(new MMRewardVideoAd(unitId));
        }
    }
}
