package com.privirix.android.channel.data.impl;

import android.app.Activity;

import com.privirix.android.channel.data.ChannelDataCallback;

import java.util.List;

import org.json.JSONObject;

/**
 * 数据上报统一接口
 */
public abstract class DataInterface {
    /**
     * Left to subclasses; this base class never reads or writes it.
     */
    protected String channelMark;

    /**
     * 注册SDK
     */
    public abstract void register();

    /**
     * 初始化
     */
    public abstract void init(final Activity activity, JSONObject configValue);

    /**
     * 设置用户
     */
    public abstract void setUserId(String userId);

    /**
     * 记录自定义事件
     * @param eventName 自定义事件名称
     * @return 如果渠道支持，返回true，否则返回false
     */
    public abstract boolean logEvent(Activity activity, String eventName);

    /**
     * 提交上报的数据
     */
    public abstract void flush();

    /**
     * 配置回调接口
     * @param iface 回调接口
     */
    public abstract void setCallback(ChannelDataCallback iface);

    /**
     * 获取渠道标记
     * @return 返回渠道标记
     */
    public abstract String getChannelMark(Activity activity);


    /**
     * 设置渠道标记
     * @param channelMark 需要保存的渠道标记
     */
    public abstract void setChannelMark(String channelMark);

    /**
     * 获取渠道SDK资源名
     * @return
     */
    public abstract String getChannelName();


    /**
     * 资源回收
     */
    public abstract void onTerminate();

    /**
     * 注册所需的权限
     * @return 权限列表
     */
    public abstract List<String> requiredPermissions();

    /**
     * Pause and resume are the only activity lifecycle calls every implementation must handle.
     */
    public abstract void onPause(Activity activity);

    public abstract void onResume(Activity activity);
};
