/*
 * Holds one static IPushMessageCallback, to which QCSDKJPushMessageService forwards every push
 * event. init stores the callback given through setPushMessageCallback, and
 * getSDKJPushMessageCallback returns it. If none has been stored, getSDKJPushMessageCallback first
 * creates and keeps a callback whose methods do nothing, so events arriving before init are
 * dropped instead of failing on null. Passing null to init clears the stored callback, and the
 * next get puts a do-nothing callback back in its place.
 */
package com.privirix.qcsdk.plugin.jpush;

import android.content.Context;

import com.engagelab.privates.push.api.AliasMessage;
import com.engagelab.privates.push.api.CustomMessage;
import com.engagelab.privates.push.api.MobileNumberMessage;
import com.engagelab.privates.push.api.NotificationMessage;
import com.engagelab.privates.push.api.PlatformTokenMessage;
import com.engagelab.privates.push.api.TagMessage;

public class PushMsgDispatcher
{
    /**
     * Static, so a single callback serves the whole process until init replaces it.
     */
    private static IPushMessageCallback sSDKPushMessageCallback = null;

    public static IPushMessageCallback getSDKJPushMessageCallback()
    {
        if (sSDKPushMessageCallback == null)
        {
            // Default callback that ignores every event; it stays in place until init stores
            // another one.
            sSDKPushMessageCallback = new IPushMessageCallback()
            {
                @Override
                public void onAliasMessage(Context context, AliasMessage aliasMessage)
                {

                }

                @Override
                public void onConnectStatus(Context context, boolean status)
                {
                }

                @Override
                public void onCustomMessage(Context context, CustomMessage customMessage)
                {

                }

                @Override
                public void onMobileNumber(Context context, MobileNumberMessage mobileNumberMessage)
                {

                }

                @Override
                public void onNotificationArrived(Context context, NotificationMessage notificationMessage)
                {

                }

                @Override
                public void onNotificationClicked(Context context, NotificationMessage notificationMessage)
                {

                }

                @Override
                public void onNotificationDeleted(Context context, NotificationMessage notificationMessage)
                {

                }

                @Override
                public void onNotificationStatus(Context context, boolean status)
                {

                }

                @Override
                public void onPlatformToken(Context context, PlatformTokenMessage platformTokenMessage)
                {

                }

                @Override
                public void onRegister(Context context, String regId)
                {

                }

                @Override
                public void onTagMessage(Context context, TagMessage tagMessage)
                {
                }
            };
        }

        return sSDKPushMessageCallback;
    }

    public static void init(IPushMessageCallback iPushMessageCallback)
    {
        // Replaces the current callback outright; events that were already forwarded are not
        // replayed to the new one.
        sSDKPushMessageCallback = iPushMessageCallback;
    }
}
