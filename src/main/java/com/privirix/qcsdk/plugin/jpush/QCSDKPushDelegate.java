/*
 * Public facade with one shared instance, whose every method forwards unchanged to the
 * JPushDelegateImpl singleton, so app code needs no direct reference to the adapter. Query methods
 * such as getAlias and getAllTags return nothing. Alias and tag messages reach the app through the
 * callback set with setPushMessageCallback.
 */
package com.privirix.qcsdk.plugin.jpush;

import android.app.Activity;
import android.content.Context;

import com.engagelab.privates.push.api.NotificationLayout;
import com.engagelab.privates.push.api.NotificationMessage;

public class QCSDKPushDelegate {
    private static final String TAG = "QCSDKPushDelegate";
    private static final QCSDKPushDelegate ourInstance = new QCSDKPushDelegate();

    private QCSDKPushDelegate() { }

    public static QCSDKPushDelegate getInstance()
    {
        return ourInstance;
    }

    public void addLocalNotification(NotificationMessage message) {
        JPushDelegateImpl.getInstance().addLocalNotification(message);
    }

    /**
     * tags is one comma-separated string; JPushDelegateImpl splits it and drops repeats, so
     * "a,b,a" adds a and b.
     */
    public void addTags(String tags) {
        JPushDelegateImpl.getInstance().addTags(tags);
    }

    public void cleanTags() {
        JPushDelegateImpl.getInstance().cleanTags();
    }

    public void clearAllNotifications() {
        JPushDelegateImpl.getInstance().clearAllNotifications();
    }

    public void clearLocalNotifications(int notificationId) {
        JPushDelegateImpl.getInstance().clearLocalNotifications(notificationId);
    }

    public void deleteAlias() {
        JPushDelegateImpl.getInstance().deleteAlias();
    }

    /**
     * Uses the same comma-separated format as addTags; entries are not trimmed, so a space after a
     * comma stays part of the tag.
     */
    public void deleteTags(String tags) {
        JPushDelegateImpl.getInstance().deleteTags(tags);
    }

    public void getAlias() {
        JPushDelegateImpl.getInstance().getAlias();
    }

    public void getAllTags() {
        JPushDelegateImpl.getInstance().getAllTags();
    }

    /**
     * Returns the SDK's ID, or the one cached at registration when the SDK reports none.
     */
    public String getRegistrationID() {
        return JPushDelegateImpl.getInstance().getRegistrationID();
    }

    public String getUserId() {
        return JPushDelegateImpl.getInstance().getUserId();
    }

    public void goToAppNotificationSettings() {
        JPushDelegateImpl.getInstance().goToAppNotificationSettings();
    }

    /**
     * JPushDelegateImpl.onPause has an empty body, so this call has no effect.
     */
    public void onPause(Context context) {
        JPushDelegateImpl.getInstance().onPause(context);
    }

    public void onResume(Context context) {
        JPushDelegateImpl.getInstance().onResume(context);
    }

    public void requestPermission(Activity activity) {
        JPushDelegateImpl.getInstance().requestPermission(activity);
    }

    public void requestRequiredPermission(Activity activity) {
        JPushDelegateImpl.getInstance().requestRequiredPermission(activity);
    }

    public void resetNotificationBadge() {
        JPushDelegateImpl.getInstance().resetNotificationBadge();
    }

    public void resetNotificationCount() {
        JPushDelegateImpl.getInstance().resetNotificationCount();
    }

    public void resetNotificationLayout(int id) {
        JPushDelegateImpl.getInstance().resetNotificationLayout(id);
    }

    /**
     * Sends the alias with sequence ALIAS_SET; a successful reply makes the receiver stop setting
     * the alias on each connect.
     */
    public void setAlias(String alias) {
        JPushDelegateImpl.getInstance().setAlias(alias);
    }

    /**
     * Reaches an empty method in JPushDelegateImpl, so the channel argument is not used.
     */
    public void setChannel(String channel) {
        JPushDelegateImpl.getInstance().setChannel(channel);
    }

    public void setLatestNotificationNumber(int number) {
        JPushDelegateImpl.getInstance().setLatestNotificationNumber(number);
    }

    public void setMobileNumber(String number) {
        JPushDelegateImpl.getInstance().setMobileNumber(number);
    }

    public void setNotificationBadge(int number) {
        JPushDelegateImpl.getInstance().setNotificationBadge(number);
    }

    public void setNotificationLayout(int id, NotificationLayout layout) {
        JPushDelegateImpl.getInstance().setNotificationLayout(id, layout);
    }

    /**
     * Call this before push events arrive in order to receive them; until then PushMsgDispatcher
     * hands events to a callback that ignores them.
     */
    public void setPushMessageCallback(IPushMessageCallback iPushMessageCallback)
    {
        JPushDelegateImpl.getInstance().setPushMessageCallback(iPushMessageCallback);
    }

    /**
     * Replaces the tag set, using the same comma-separated parsing as addTags, and is sent with
     * sequence TAG_SET.
     */
    public void setTags(String tags) {
        JPushDelegateImpl.getInstance().setTags(tags);
    }

    public void turnOffPush() {
        JPushDelegateImpl.getInstance().turnOffPush();
    }

    public void turnOnPush() {
        JPushDelegateImpl.getInstance().turnOnPush();
    }
}
