/*
 * Shared constants for the ad adapters: numbered functions, string keys, result codes, error codes
 * and request codes. The class is final and holds only static values.
 */
package com.privirix.android.adrouter.adadapter;

public final class AdAdapterConst {

    public static final int FuncInit = 1;
    public static final int FuncLoadAd = 2;
    public static final int FuncShowAd = 3;

    /**
     * Each key's string value is a snake_case spelling that differs from its field name, so code
     * that builds or reads these keys should use the constants.
     */
    public static final String ChannelId = "channel_id";
    public static final String AppId = "app_id";
    public static final String AppKey = "app_key";
    public static final String AppName = "app_name";
    public static final String UserId = "user_id";

    public static final String ErrorCode = "err_code";
    public static final String ErrorMsg = "err_msg";

    public static final String AdSlotIndex = "ad_slot_index";
    public static final String AdLandScape = "ad_landscape";
    public static final String AdRewardType = "reward_type";
    public static final String AdRewardAmount = "reward_amount";
    public static final String AdUnitId = "ad_unit_id";
    public static final String AdExpire = "ad_expire";
    public static final String AdMuted = "ad_muted";

    /**
     * Success is 0, failure and cancellation are negative, and later ad events are positive (1 to
     * 3).
     */
    public static final int ResultSuccess = 0;
    public static final int ResultFailed = -1;
    public static final int ResultCancelled = -2;
    public static final int ResultFinished = 1;
    public static final int ResultBegin = 2;
    public static final int ResultClosed = 3;


    /**
     * EC_Unknown and ResultFailed are both -1, so a result code and an error code cannot share one
     * field without ambiguity.
     */
    public static final int EC_Unknown = -1;
    public static final int EC_NotLoad = -2;
    public static final int EC_GDPRStatusNotApproved = -1000;
    public static final int EC_PermissionsNotGranted = -1001;


    /**
     * Four consecutive codes from 11023 to 11026, each distinct from the others.
     */
    public static final int RC_AdPermissionsShow = 11023;
    public static final int RC_AdConsent = 11024;
    public static final int RC_AdPermissionsLoad = 11025;
    public static final int RC_AdLoadConsent = 11026;

}
