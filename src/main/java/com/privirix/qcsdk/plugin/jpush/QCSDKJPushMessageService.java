/*
 * Push SDK receiver that logs each event and then forwards it, with its Context, to the callback
 * held by PushMsgDispatcher. onRegister marks init as successful in JPushDelegateImpl and caches
 * the registration ID there before the callback runs. On a connect while isAliasSet is false, it
 * marks init successful, logs the IDs and asks PushDelegate to set the alias. An alias reply with
 * sequence ALIAS_SET and code 0 sets isAliasSet, so later connects skip that step.
 */
package com.privirix.qcsdk.plugin.jpush;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.engagelab.privates.common.component.MTCommonReceiver;
import com.engagelab.privates.push.api.AliasMessage;
import com.engagelab.privates.push.api.CustomMessage;
import com.engagelab.privates.push.api.MobileNumberMessage;
import com.engagelab.privates.push.api.NotificationMessage;
import com.engagelab.privates.push.api.PlatformTokenMessage;
import com.engagelab.privates.push.api.TagMessage;
import com.privirix.android.channel.PushDelegate;

/**
 * 用来接收推送的消息通道
 */
public class QCSDKJPushMessageService extends MTCommonReceiver
{
    private static String TAG = "QCSDKJPushMessageService";
    private Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Per-instance flag, so it starts false for each new receiver object; only onAliasMessage sets
     * it, and nothing in this class resets it.
     */
    private boolean isAliasSet = false;

    public QCSDKJPushMessageService()
    {

    }

    @Override
    public void onAliasMessage(Context context, AliasMessage message)
    {
        // Code 0 is the only result this check accepts.
        if (message.getSequence() == JPushSDKConst.ALIAS_SET && message.getCode() == 0)
        {
            isAliasSet = true;
        }
        Log.e(TAG, "[onAliasMessage] " + message.toString());
        PushMsgDispatcher.getSDKJPushMessageCallback().onAliasMessage(context,message);
    }

    @Override
    public void onConnectStatus(Context context, boolean connectStatus)
    {
        Log.e(TAG, "[onConnectStatus] " + connectStatus);
        // Both conditions are needed: a disconnect never triggers this setup, and after a
        // successful alias reply a reconnect does not set the alias again; until that reply
        // arrives, every connect retries it.
        if (!isAliasSet && connectStatus)
        {
            JPushDelegateImpl.getInstance().setInitSuccess(true);
            Log.i(TAG,"Push getUserId: " + PushDelegate.getInstance().getUserId());
            Log.i(TAG,"Push getRegistrationID: " + PushDelegate.getInstance().getRegistrationID());
            // Only the context is passed from here; no alias value comes from this class.
            PushDelegate.getInstance().setAlias(context);
        }
        PushMsgDispatcher.getSDKJPushMessageCallback().onConnectStatus(context, connectStatus);
    }

    @Override
    public void onCustomMessage(Context context, CustomMessage message)
    {
        Log.e(TAG, "[onCustomMessage] " + message.toString());
        PushMsgDispatcher.getSDKJPushMessageCallback().onCustomMessage(context, message);
    }

    @Override
    public void onMobileNumber(Context context, MobileNumberMessage message)
    {
        Log.e(TAG, "[onMobileNumber] " + message.toString());
        PushMsgDispatcher.getSDKJPushMessageCallback().onMobileNumber(context, message);
    }

    @Override
    public void onNotificationArrived(Context context, NotificationMessage message)
    {
        Log.e(TAG, "[onNotificationArrived] " + message.toString());
        PushMsgDispatcher.getSDKJPushMessageCallback().onNotificationArrived(context, message);
    }

    @Override
    public void onNotificationClicked(Context context, NotificationMessage message)
    {
        Log.e(TAG, "[onNotificationClicked] 用户点击了通知栏按钮 ," + message.toString());
        PushMsgDispatcher.getSDKJPushMessageCallback().onNotificationClicked(context, message);
    }

    @Override
    public void onNotificationDeleted(Context context, NotificationMessage message)
    {
        Log.e(TAG, "[onNotificationDeleted] 用户删除了通知栏消息 ," + message.toString());
        PushMsgDispatcher.getSDKJPushMessageCallback().onNotificationDeleted(context, message);
    }

    @Override
    public void onNotificationStatus(Context context, boolean status)
    {
        Log.e(TAG, "[onNotificationStatus] " + status);
        PushMsgDispatcher.getSDKJPushMessageCallback().onNotificationStatus(context, status);
    }

    @Override
    public void onPlatformToken(Context context, PlatformTokenMessage message)
    {
        Log.e(TAG, "[onPlatformToken] " + message.toString());
        PushMsgDispatcher.getSDKJPushMessageCallback().onPlatformToken(context, message);
    }

    @Override
    public void onRegister(Context context, String registerInfo)
    {
        Log.e(TAG, "[onRegister] " + registerInfo);
        // Marks init successful and stores the ID before the callback runs, so a callback that
        // calls getRegistrationID sees a value even if the SDK's own lookup is still empty.
        JPushDelegateImpl.getInstance().setInitSuccess(true);
        JPushDelegateImpl.getInstance().setRegistrationID(registerInfo);
        Log.i(TAG,"onRegister getRegistrationID: " + PushDelegate.getInstance().getRegistrationID());
        PushMsgDispatcher.getSDKJPushMessageCallback().onRegister(context, registerInfo);
    }

    @Override
    public void onTagMessage(Context context, TagMessage message)
    {
        Log.e(TAG, "[onTagMessage] " + message.toString());
        PushMsgDispatcher.getSDKJPushMessageCallback().onTagMessage(context, message);
    }
}
