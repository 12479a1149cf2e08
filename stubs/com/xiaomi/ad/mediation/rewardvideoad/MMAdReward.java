/* Stand-in for Xiaomi's MiMo mediation ad SDK (com.xiaomi.ad.*, not served): only the members
 * MimoAdRewardedAdapterImpl calls. */
package com.xiaomi.ad.mediation.rewardvideoad;

public class MMAdReward {
}
