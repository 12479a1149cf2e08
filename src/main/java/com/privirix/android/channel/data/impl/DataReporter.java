/*
 * Resolves the channel mark for a Context by trying the ChannelMarkHelper sources in a fixed
 * order. It falls back to the channelMark key of the channels.properties asset, whose properties
 * are cached in the shared singleton.
 */
package com.privirix.android.channel.data.impl;

import android.content.Context;
import android.text.TextUtils;

import com.privirix.android.channel.util.ChannelMarkHelper;
import com.privirix.android.channel.util.PropertiesUtil;

import java.util.Properties;

/**
 * 管理上报sdk
 */
public class DataReporter {
    private static DataReporter sInstance = new DataReporter();
    /**
     * Loaded lazily by the first call that reaches the fallback step, then reused.
     */
    protected Properties mChannelProp = null;

    private DataReporter() {

    }

    public static DataReporter getInstance() {
        return sInstance;
    }

    public String getChannelMark(Context context) {
        //1、优先使用 ChannelMarkHelper 渠道标记
        try {
            String channelMark = ChannelMarkHelper.getChannelMark(context);
            // The first non-empty helper result wins, with underscores turned into colons, e.g.
            // abc_123 becomes abc:123; the properties fallback is returned unchanged.
            if (channelMark != null && !TextUtils.isEmpty(channelMark)) {
                return channelMark.replace("_", ":");
            }

            //2、再读取广点通渠道
            channelMark = ChannelMarkHelper.getGDTChannel(context);
            if (channelMark != null && !TextUtils.isEmpty(channelMark)) {
                return channelMark.replace("_", ":");
            }

            //3、再读取 快手渠道
            channelMark = ChannelMarkHelper.getKwaiChannel(context);
            if (channelMark != null && !TextUtils.isEmpty(channelMark)) {
                return channelMark.replace("_", ":");
            }

            //4、再读取 QC渠道
            channelMark = ChannelMarkHelper.getQCChannel(context);
            if (channelMark != null && !TextUtils.isEmpty(channelMark)) {
                return channelMark.replace("_", ":");
            }
        } catch (Exception e) {
            // An exception from any helper abandons the remaining helpers and goes straight to the
            // properties file.
            e.printStackTrace();
        }

        //5、最后读取 assets/channels.properties 中的 channelMark
        if (mChannelProp == null) {
            mChannelProp = PropertiesUtil.loadAssetsPropFile(context, "channels.properties");
        }
        return  PropertiesUtil.getPropValue(mChannelProp, "channelMark");
    }

    /**
     * 报告数据
     */
    public void reportData(String dataJsonStr) {
    }
};
