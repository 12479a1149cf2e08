/*
 * Provides the shared base for channel adapters. It guards initialization and registration against
 * repeats, reports results through one stored callback, and leaves the lifecycle hooks empty for
 * subclasses to override. init calls the subclass's initSdk. Once callbackSuccess(EVT_Init) has
 * been reported, isInited is set and later init calls return early. A throw from initSdk becomes a
 * failed EVT_Init report instead.
 */
package com.privirix.android.channel.data;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Log;

import com.privirix.android.channel.data.impl.DataInterface;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public abstract class AbsAdapter extends DataInterface {
    /**
     * Set after the first register call, so repeated calls register the adapter only once.
     */
    private boolean registered = false;
    private ChannelDataCallback mCb = null;
    /**
     * Only callbackSuccess with EVT_Init sets this. A failed init leaves it false, so init can be
     * retried.
     */
    protected AtomicBoolean isInited = new AtomicBoolean(false);

    /**
     * Dropped without any report when no callback has been set.
     */
    protected void callbackFail(int evt, String msg) {
        if (mCb != null) {
            mCb.callback(evt, DataConst.ResultFailed, getChannelName(), msg);
        }
    }

    protected void callbackSuccess(int evt) {
        if (evt == DataConst.EVT_Init) {
            isInited.set(true);
        }
        if (mCb != null) {
            mCb.callback(evt, DataConst.ResultSuccess, getChannelName(), null);
        }
    }

    @Override
    public void flush() {
    }

    @Override
    public String getChannelMark(Activity activity) {
        return channelMark;
    }

    @Override
    public void init(Activity activity, JSONObject optArgsObj) {
        if (isInited.get()) {
            return;
        }
        // Exceptions from initSdk are printed and reported as a failed EVT_Init.
        try {
            initSdk(activity, optArgsObj);
        } catch (Exception e) {
            e.printStackTrace();
            callbackFail(DataConst.EVT_Init, e.getMessage());
        }
    }

    protected abstract void initSdk(Activity activity, JSONObject optArgsObj) throws Exception;

    /**
     * getApplicationInfo throws NameNotFoundException for a package that is not on the device, and
     * that maps to false.
     */
    protected boolean isAppInstalled(Activity activity, String pkgName) {
        PackageManager pm = activity.getPackageManager();
        try {
            pm.getApplicationInfo(pkgName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException ignore) {
        }
        return false;
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onTerminate() {
    }

    @Override
    public void register() {
        Log.d("AdsAdapter", "register-" + this.getClass().getName() + " registered=" + registered);
        if (registered) {
            return;
        }
        PlatformDataAPI.getInstance().registerImpl(this);
        registered = true;
    }

    @Override
    public void setCallback(ChannelDataCallback cb) {
        mCb = cb;
    }

    @Override
    public void setChannelMark(String channelMark) {
        this.channelMark = channelMark;
    }
}
