/*
 * Part of the small working replacement for EngageLab's private push client (com.engagelab.privates,
 * not served): the service the client starts while it is connected, so that the system keeps the
 * process that holds the connection. The app declares its subclass with ACTION.
 */
package com.engagelab.privates.common.component;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class MTCommonService extends Service {
    public static final String ACTION = "com.engagelab.privates.intent.SERVICE";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
