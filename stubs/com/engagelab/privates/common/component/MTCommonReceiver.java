/*
 * Part of the small working replacement for EngageLab's private push client (com.engagelab.privates,
 * not served): the app's receiver. The client sends each event as a broadcast with ACTION to the
 * app's own package (the app declares its subclass with that action), and this turns it into the
 * matching on... call.
 */
package com.engagelab.privates.common.component;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.engagelab.privates.push.api.AliasMessage;
import com.engagelab.privates.push.api.CustomMessage;
import com.engagelab.privates.push.api.MobileNumberMessage;
import com.engagelab.privates.push.api.NotificationMessage;
import com.engagelab.privates.push.api.PlatformTokenMessage;
import com.engagelab.privates.push.api.TagMessage;

import java.io.Serializable;

public class MTCommonReceiver extends BroadcastReceiver {
    public static final String ACTION = "com.engagelab.privates.intent.EVENT";
    private static final String EXTRA_EVENT = "event";
    private static final String EXTRA_VALUE = "value";

    /** The broadcast that carries one event (the name of its on... method) and its value. */
    public static Intent event(Context context, String event, Serializable value) {
        return new Intent(ACTION).setPackage(context.getPackageName())
                .putExtra(EXTRA_EVENT, event).putExtra(EXTRA_VALUE, value);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Serializable value = intent.getSerializableExtra(EXTRA_VALUE);
        switch (String.valueOf(intent.getStringExtra(EXTRA_EVENT))) {
            case "onRegister": onRegister(context, (String) value); break;
            case "onConnectStatus": onConnectStatus(context, (Boolean) value); break;
            case "onNotificationStatus": onNotificationStatus(context, (Boolean) value); break;
            case "onAliasMessage": onAliasMessage(context, (AliasMessage) value); break;
            case "onTagMessage": onTagMessage(context, (TagMessage) value); break;
            case "onMobileNumber": onMobileNumber(context, (MobileNumberMessage) value); break;
            case "onNotificationArrived": onNotificationArrived(context, (NotificationMessage) value); break;
            case "onNotificationDeleted": onNotificationDeleted(context, (NotificationMessage) value); break;
            case "onNotificationClicked":
                onNotificationClicked(context, (NotificationMessage) value);
                Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                if (launch != null) {
                    context.startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
                break;
            default: break;
        }
    }

    public void onAliasMessage(Context context, AliasMessage message) { }

    public void onConnectStatus(Context context, boolean connectStatus) { }

    /** Custom messages come from the push server; the stand-in connection brings none. */
    public void onCustomMessage(Context context, CustomMessage message) { }

    public void onMobileNumber(Context context, MobileNumberMessage message) { }

    public void onNotificationArrived(Context context, NotificationMessage message) { }

    public void onNotificationClicked(Context context, NotificationMessage message) { }

    public void onNotificationDeleted(Context context, NotificationMessage message) { }

    public void onNotificationStatus(Context context, boolean enabled) { }

    /** Vendor push tokens come from phone makers' push services, which this client doesn't use. */
    public void onPlatformToken(Context context, PlatformTokenMessage message) { }

    public void onRegister(Context context, String registrationId) { }

    public void onTagMessage(Context context, TagMessage message) { }
}
