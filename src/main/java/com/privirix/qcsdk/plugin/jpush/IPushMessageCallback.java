/*
 * Callback contract for push events, with one method for each event that QCSDKJPushMessageService
 * receives. The service passes each event, along with its Context, to the implementation held by
 * PushMsgDispatcher. App code supplies that implementation through setPushMessageCallback.
 */
package com.privirix.qcsdk.plugin.jpush;

import android.content.Context;

import com.engagelab.privates.push.api.AliasMessage;
import com.engagelab.privates.push.api.CustomMessage;
import com.engagelab.privates.push.api.MobileNumberMessage;
import com.engagelab.privates.push.api.NotificationMessage;
import com.engagelab.privates.push.api.PlatformTokenMessage;
import com.engagelab.privates.push.api.TagMessage;

public interface IPushMessageCallback {
    void onAliasMessage(Context context, AliasMessage message);

    void onConnectStatus(Context context, boolean connectStatus);

    void onCustomMessage(Context context, CustomMessage message);

    void onMobileNumber(Context context, MobileNumberMessage message);

    void onNotificationArrived(Context context, NotificationMessage message);

    void onNotificationClicked(Context context, NotificationMessage message);

    void onNotificationDeleted(Context context, NotificationMessage message);

    void onNotificationStatus(Context context, boolean status);

    void onPlatformToken(Context context, PlatformTokenMessage message);

    /**
     * regId is the string the receiver was given on registration, and JPushDelegateImpl has
     * already cached it before this method runs.
     */
    void onRegister(Context context, String regId);

    void onTagMessage(Context context, TagMessage message);
}
