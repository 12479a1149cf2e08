/*
 * Shows a long toast on the held activity saying authorization was refused and SDK initialization
 * failed; Toast needs the UI thread, so post it there.
 */
package com.privirix.android.channel.data;

import android.app.Activity;
import android.widget.Toast;

class PermissionDeniedToast implements Runnable {
    final DataAPI api;
    final Activity activity;

    PermissionDeniedToast(DataAPI dataAPI, Activity activity) {
        this.api = dataAPI;
        this.activity = activity;
    }

    public void run() {
        Toast.makeText(this.activity, "未授权，初始化sdk失败！", Toast.LENGTH_LONG).show();
    }
}
