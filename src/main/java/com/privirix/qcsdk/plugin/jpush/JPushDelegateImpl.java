/*
 * Adapts the push SDK's static MTPushPrivatesApi and MTCorePrivatesApi calls to the IPushAdapter
 * interface through one shared instance. onAppCreate stores the application context and configures
 * the server address, heartbeat interval and debug mode. init then stores the context it is given
 * and starts the push SDK on that context's application context. Every later call passes the
 * stored mContext to the SDK, so those calls depend on one of these two having run first.
 * QCSDKJPushMessageService writes the init flag and the registration ID back into this object as
 * events arrive.
 */
package com.privirix.qcsdk.plugin.jpush;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import com.engagelab.privates.core.api.Address;
import com.engagelab.privates.core.api.MTCorePrivatesApi;
import com.engagelab.privates.push.api.MTPushPrivatesApi;
import com.engagelab.privates.push.api.NotificationLayout;
import com.engagelab.privates.push.api.NotificationMessage;
import com.privirix.android.channel.IPushAdapter;
import com.privirix.android.channel.PushDelegate;
import com.privirix.android.channel.util.CtxUtil;

import java.util.LinkedHashSet;
import java.util.Set;

public class JPushDelegateImpl implements IPushAdapter {
    /**
     * Created eagerly when the class loads; the receiver and QCSDKPushDelegate both reach this
     * same object through getInstance.
     */
    private static final JPushDelegateImpl ourInstance = new JPushDelegateImpl();
    private static final String TAG = "JPushDelegateImpl";
    /**
     * Set by onAppCreate and again by init, and whichever runs last wins; every SDK call in this
     * class reads it.
     */
    private Context mContext;
    private boolean isInit = false;
    /**
     * Set to true by QCSDKJPushMessageService and read back through getInitStatus.
     */
    private boolean isInitSuccess = false;
    /**
     * Fallback registration ID, which stays an empty string until onRegister stores one through
     * setRegistrationID.
     */
    private String registrationId = "";

    private JPushDelegateImpl() { }

    public static JPushDelegateImpl getInstance()
    {
        return ourInstance;
    }

    /**
     * Returns false when there is no active network, and true only if the active network reports
     * connected; context must not be null, because getSystemService is called on it.
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Splits on commas and keeps each piece once, in first-seen order, so "vip,sport,vip" gives
     * [vip, sport]. Pieces are not trimmed, so "a, b" keeps " b", and a null string throws
     * NullPointerException from split.
     */
    private Set<String> parseTags(String tags)
    {
        String[] arr = tags.split(",");
        Set<String> set = new LinkedHashSet<>();

        for (String a : arr) {
            set.add(a);
        }

        return set;
    }

    public void addLocalNotification(NotificationMessage message) {
        MTPushPrivatesApi.showNotification(this.mContext, message);
    }

    @Override
    public void addTags(String tags) {
        Set<String> tagSet = parseTags(tags);
        if(tagSet == null){
            Log.d(TAG, "addTags fail");
            return;
        }
        // The request goes out with sequence TAG_ADD, and no result is returned here.
        MTPushPrivatesApi.addTags(this.mContext, JPushSDKConst.TAG_ADD, tagSet);
    }

    @Override
    public void cleanTags() {
        MTPushPrivatesApi.cleanTags(this.mContext, JPushSDKConst.TAG_CLEAR_ALL);
    }

    @Override
    public void clearAllNotifications() {
        MTPushPrivatesApi.clearAllNotifications(this.mContext);
    }

    @Override
    public void clearLocalNotifications(int notificationId) {
        MTPushPrivatesApi.clearNotification(this.mContext, notificationId);
    }

    @Override
    public void deleteAlias() {
        MTPushPrivatesApi.clearAlias(this.mContext, JPushSDKConst.ALIAS_CLEAR);
    }

    @Override
    public void deleteTags(String tags) {
        Set<String> tagSet = parseTags(tags);
        if(tagSet == null){
            Log.d(TAG, "deleteTags fail");
            return;
        }
        MTPushPrivatesApi.deleteTags(this.mContext, JPushSDKConst.TAG_DELETE, tagSet);
    }

    @Override
    public void getAlias() {
        MTPushPrivatesApi.getAlias(this.mContext, JPushSDKConst.ALIAS_GET);
    }

    @Override
    public void getAllTags() {
        MTPushPrivatesApi.queryAllTag(this.mContext, JPushSDKConst.TAG_QUERY_ALL);
    }

    public boolean getInitStatus() {
        return this.isInitSuccess;
    }

    @Override
    public String getPushChannelName() {
        return "JPush";
    }

    @Override
    public String getRegistrationID() {
        // Prefers the ID the SDK reports; TextUtils.isEmpty treats null and empty alike, so either
        // one falls back to the value cached by onRegister.
        String registrationId = MTCorePrivatesApi.getRegistrationId(this.mContext);

        if (!TextUtils.isEmpty(registrationId)) {
            return registrationId;
        } else {
            return this.registrationId;
        }
    }

    @Override
    public String getUserId() {
        return "" + MTCorePrivatesApi.getUserId(this.mContext);
    }

    public void goToAppNotificationSettings() {
        MTPushPrivatesApi.goToAppNotificationSettings(this.mContext);
    }

    @Override
    public void init(Context activityContext) {

        // Kept so that later calls have a context, while init itself hands the SDK only the
        // application context.
        mContext = activityContext;

        MTPushPrivatesApi.init(mContext.getApplicationContext());
        isInit = true;
    }

    @Override
    public void logEvent(String event) {

    }

    @Override
    public void onAppCreate(Context application) {
        mContext = application;
        MTCorePrivatesApi.configAddress(application.getApplicationContext(), new Address()
                .setDefaultHost("push.example")
                .setDefaultPort(3000)
                .setDefaultReportUrl("https://push.example")
        );
        MTCorePrivatesApi.configHeartbeatInterval(application.getApplicationContext(), 60000);
        // Debug mode follows CtxUtil.isDebuggable, evaluated for the same application context.
        MTCorePrivatesApi.configDebugMode(application.getApplicationContext(), CtxUtil.isDebuggable(application.getApplicationContext()));
    }

    @Override
    public void onPause(Context activityContext) {

    }

    @Override
    public void onResume(Context activityContext) {

    }

    @Override
    public void queryTag(String tag) {
        MTPushPrivatesApi.queryTag(this.mContext, JPushSDKConst.TAG_QUERY, tag);
    }

    public void register()
    {
        // Hands this adapter to the shared PushDelegate; the receiver asks that PushDelegate, not
        // this class, for the IDs and for setting the alias.
        PushDelegate.getInstance().register(this);
    }

    @Override
    public void requestPermission(Activity activity) {

    }

    @Override
    public void requestRequiredPermission(Activity activity) {

    }

    public void resetNotificationBadge() {
        MTPushPrivatesApi.resetNotificationBadge(this.mContext);
    }

    public void resetNotificationCount() {
        MTPushPrivatesApi.resetNotificationCount(this.mContext);
    }

    public void resetNotificationLayout(int id) {
        MTPushPrivatesApi.resetNotificationLayout(this.mContext, id);
    }

    @Override
    public void setAlias(String alias) {
        // Sent with sequence ALIAS_SET, the value QCSDKJPushMessageService checks before marking
        // the alias as set.
        MTPushPrivatesApi.setAlias(this.mContext, JPushSDKConst.ALIAS_SET, alias);
    }

    @Override
    public void setChannel(String channel) {

    }

    public void setInitSuccess(boolean initSuccess) {
        // QCSDKJPushMessageService calls this on registration, and on a connect while its alias
        // flag is still false.
        this.isInitSuccess = initSuccess;
    }

    @Override
    public void setLatestNotificationNumber(int number) {
        MTPushPrivatesApi.setLatestNotificationNumber(this.mContext, number);
    }

    @Override
    public void setMobileNumber(String number) {
        MTPushPrivatesApi.setMobileNumber(this.mContext, JPushSDKConst.MOBILE_NUMBER_SET, number);
    }

    public void setNotificationBadge(int number) {
        MTPushPrivatesApi.setNotificationBadge(this.mContext, number);
    }

    public void setNotificationLayout(int id, NotificationLayout layout) {
        MTPushPrivatesApi.setNotificationLayout(this.mContext, id, layout);
    }

    public void setPushMessageCallback(IPushMessageCallback iPushMessageCallback)
    {
        // The callback is stored statically in PushMsgDispatcher, so every receiver instance
        // shares it and it replaces any earlier callback.
        PushMsgDispatcher.init(iPushMessageCallback);
    }

    public void setRegistrationID(String regId) {
        // Called from onRegister before the registration callback runs, so getRegistrationID can
        // return this value whenever the SDK's own value is empty.
        this.registrationId = regId;
    }

    @Override
    public void setReportLog(boolean enabled) {

    }

    @Override
    public void setTags(String tags) {
        Set<String> tagSet = parseTags(tags);
        if(tagSet == null){
            Log.d(TAG, "setTags fail");
            return;
        }

        MTPushPrivatesApi.setTags(this.mContext, JPushSDKConst.TAG_SET, tagSet);
    }

    public void turnOffPush() {
        MTPushPrivatesApi.turnOffPush(this.mContext);
    }

    public void turnOnPush() {
        MTPushPrivatesApi.turnOnPush(this.mContext);
    }

}
