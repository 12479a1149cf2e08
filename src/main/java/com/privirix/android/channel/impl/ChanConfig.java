package com.privirix.android.channel.impl;

/**
 * Static channel settings. qcGameId is placed in the path of every server URL that ChannelAPIImpl
 * builds.
 */
class ChanConfig {
    static String adAppId = "";
    static String adAppKey = "";

    // 渠道 app id, app key, app secret, CP ID
    static String appId = "YOUR_MI_APP_ID";
    static String appKey = "YOUR_MI_APP_KEY";
    static String appSecret = "";
    static String cpId = "";
    // APP 显示名称
    static String appName = "";
    // 游戏id
    static String qcGameId = "74";

}
