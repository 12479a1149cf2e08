/*
 * Callbacks for rewarded video availability, open, close, failure, click and reward, each keyed by
 * a placement string.
 */
package com.LandeRex.ads.ironsrc;

public interface STopToAdListener {
    void onRewardedVideoAdAvailable(boolean isAvailable);

    void onRewardedVideoAdOpened();
    void onRewardedVideoAdClosed();

    void onRewardedVideoAdFailed(String error);
    void onRewardedVideoAdClicked(String placement);
    void onRewardedVideoAdRewarded(String placement);
}
