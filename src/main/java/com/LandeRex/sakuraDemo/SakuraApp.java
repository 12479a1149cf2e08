/*
 * Passes each Application lifecycle event to the platform SDK after running the framework's own
 * handling.
 */
package com.LandeRex.sakuraDemo;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import androidx.multidex.MultiDex;

import com.privirix.android.channel.PlatformAPI;

public class SakuraApp extends Application {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed before the platform hook, so classes in secondary dex files can be
        // loaded when the hook runs.
        MultiDex.install(this);
        PlatformAPI.getInstance().onApplicationAttachBaseContext(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        PlatformAPI.getInstance().onApplicationCreate(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        PlatformAPI.getInstance().onApplicationTerminate(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        PlatformAPI.getInstance().onAppConfigurationChanged(newConfig);
    }
}
