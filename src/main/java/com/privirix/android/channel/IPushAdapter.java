/*
 * Declares what a push provider must supply: lifecycle hooks, registration and user ids, alias,
 * phone number, tags, notifications, event logging and permission requests. PushDelegate keeps the
 * implementations and calls each method on every registered one.
 */
package com.privirix.android.channel;

import android.app.Activity;
import android.content.Context;

public interface IPushAdapter {
    void    init(Context application);

    // Push接口

    /**
     * 应用启动入口调用
     */
    void    onAppCreate(Context application);
    void    setChannel(String channel);
    String  getRegistrationID();
    void    onPause(Context context);
    void    onResume(Context context);
    void    setAlias(String name);
    String  getUserId();
    void    deleteAlias();
    void    getAlias();
    void    setMobileNumber(String phoneNumber);
    /**
     * PushDelegate.register stores the adapter under this name, so a second adapter returning the
     * same name replaces the first.
     */
    String  getPushChannelName();
    void    clearAllNotifications();
    void    clearLocalNotifications(int id);
    void    setLatestNotificationNumber(int num);
    void    logEvent(String name);
    void    setReportLog(boolean reportLog);
    void    setTags(String tags);
    void    addTags(String tags);
    void    deleteTags(String tags);
    void    getAllTags();
    void    queryTag(String tag);
    void    cleanTags();

    // Permission 系统权限接口
    void    requestRequiredPermission(Activity activity);
    void    requestPermission(Activity activity);

}
