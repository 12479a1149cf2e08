/*
 * Fetches device identifiers (OAID, AAID, VAID) through MdidSdkHelper and stores any String values
 * in the DeviceInfo singleton. A static flag, read and written under the class lock, stops a
 * second lookup from starting while one is pending. The optional callback runs at once when an
 * identifier is already known. Otherwise it runs after the listener finishes, when InitSdk returns
 * one of two listed codes, or when InitSdk throws.
 */
package com.privirix.android.channel.data.adapter.oaid;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.privirix.android.channel.util.DeviceInfo;

/**
 * OAID adapter
 */

public class OaidAdapter {
    private static final String TAG = "OaidAdapter";
    /**
     * True from just before InitSdk is called until the listener, the return-code switch or the
     * exception handler clears it.
     */
    private static boolean processing = false;

    private static boolean isProcessing() {
        synchronized (OaidAdapter.class) {
            return processing;
        }
    }

    private static void setProcessing(boolean processing) {
        synchronized (OaidAdapter.class) {
            OaidAdapter.processing = processing;
        }
    }

    /**
     * try to get oaid
     * @param context
     * @param cb 成功拿到oaid or 错误发生后执行的回调，可以为空
     */

    public static void tryGetOAID(Context context, Runnable cb) {
        // Any one non-empty identifier counts as done: no new lookup starts and cb runs at once on
        // the calling thread.
        if(!TextUtils.isEmpty(DeviceInfo.getInstance().getOaid()) ||
           !TextUtils.isEmpty(DeviceInfo.getInstance().getAaid()) ||
           !TextUtils.isEmpty(DeviceInfo.getInstance().getVaid()))
        {
            //避免重复调用
            //invoke callback
            if (cb != null) {
                cb.run();
            }
            return;
        }

        // While a lookup is pending, this call returns without running its cb, so only the first
        // caller's callback fires.
        if (isProcessing()) {
            return;
        }
        try {
            setProcessing(true);
            int ret = MdidSdkHelper.InitSdk(context, true, new IIdentifierListener() {
                @Override
                public void OnSupport(boolean isSupport, IdSupplier idSupplier) {
                    //callback get oaid
                    if (!isSupport || idSupplier == null || !idSupplier.isSupported()) {
                        // The callback still runs, with no identifiers stored, so the caller
                        // learns the lookup ended.
                        android.util.Log.w(TAG, "OnSupport: idSupplier null or not supported");
                        if (cb != null) {
                            cb.run();
                        }
                        setProcessing(false);
                        return;
                    }
                    // If one getter throws, the later ones are skipped, but the finally block
                    // still runs cb and clears the flag.
                    try {
                        Object oaid = idSupplier.getOAID();
                        // Only String values are stored; null or any other type leaves the earlier
                        // DeviceInfo value untouched.
                        if (oaid instanceof String) {
                            DeviceInfo.getInstance().setOaid((String)oaid);
                            android.util.Log.d(TAG, "OAID = " + DeviceInfo.getInstance().getOaid());
                        }
                        Object aaid = idSupplier.getAAID();
                        if (aaid instanceof String) {
                            DeviceInfo.getInstance().setAaid((String)aaid);
                            android.util.Log.d(TAG, "AAID = " + DeviceInfo.getInstance().getAaid());
                        }
                        Object vaid = idSupplier.getVAID();
                        if (vaid instanceof String) {
                            DeviceInfo.getInstance().setVaid((String)vaid);
                            android.util.Log.d(TAG, "VAID = " + DeviceInfo.getInstance().getVaid());
                        }
                    } catch (Exception e ) {
                        e.printStackTrace();
                    } finally {
                        //invoke callback
                        if (cb != null) {
                            cb.run();
                        }
                        setProcessing(false);
                    }
                }
            });
            android.util.Log.d(TAG, "MdidSdkHelper.InitSdk returns " + ret);

            // Two specific return codes run cb right here. Any other code only clears the flag, so
            // cb then runs only if the listener is invoked.
            switch (ret) {
                case 1008612:
                case 1008615:
                    //invoke callback
                    if (cb != null) {
                        cb.run();
                    }
                    setProcessing(false);
                    break;
                default:
                    setProcessing(false);
                    break;
            }

        } catch (Exception e) {
            // Any exception from InitSdk still runs cb and clears the flag, so a later call can
            // start a new lookup.
            e.printStackTrace();
            //invoke callback
            if (cb != null) {
                cb.run();
            }
            setProcessing(false);
        }
    }

}
