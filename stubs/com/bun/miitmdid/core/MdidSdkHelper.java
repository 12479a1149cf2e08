/*
 * Stand-in for the MSA OAID SDK (device identifier service), which can't be had here. Only the
 * members OaidAdapter calls. It answers as a device that supports the ids, with OAID, AAID and
 * VAID made once per install and kept in preferences.
 */
package com.bun.miitmdid.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

import java.util.UUID;

public class MdidSdkHelper {
    /** Returned when the ids were handed to the listener. */
    private static final int RESULT_DELIVERED = 0;

    public static int InitSdk(Context context, boolean isGetOAID, IIdentifierListener listener) {
        final SharedPreferences prefs = context.getSharedPreferences("msa_standin_ids", Context.MODE_PRIVATE);
        if (!prefs.contains("oaid")) {
            prefs.edit().putString("oaid", UUID.randomUUID().toString().replace("-", ""))
                    .putString("aaid", UUID.randomUUID().toString())
                    .putString("vaid", UUID.randomUUID().toString().replace("-", "").substring(0, 16))
                    .apply();
        }
        listener.OnSupport(true, new IdSupplier() {
            @Override
            public boolean isSupported() {
                return true;
            }

            @Override
            public String getOAID() {
                return prefs.getString("oaid", null);
            }

            @Override
            public String getAAID() {
                return prefs.getString("aaid", null);
            }

            @Override
            public String getVAID() {
                return prefs.getString("vaid", null);
            }
        });
        // This always reports support and always returns this one code. The MSA SDK's return value
        // also signals unsupported devices and setup errors.
        return RESULT_DELIVERED;
    }
}
