/* Stand-in for Xiaomi's MiMo mediation ad SDK (com.xiaomi.ad.*, not served): only the members
 * MimoAdRewardedAdapterImpl calls. */
package com.xiaomi.ad.mediation;

import android.app.Activity;

public class MMAdConfig {
    public boolean supportDeeplink;
    public int rewardCount;
    public String rewardName;
    public String userId;
    public int imageWidth;
    public int imageHeight;
    public int viewWidth;
    public int viewHeight;
    private Activity rewardVideoActivity;

    public void setRewardVideoActivity(Activity activity) {
        rewardVideoActivity = activity;
    }
}
