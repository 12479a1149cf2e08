/*
 * Lazily created, double-checked singleton. Its init takes a context, app id and sum, and its body
 * is empty.
 */
package com.LandeRex.juLiang;

import android.content.Context;

public class SJuLiang {
    public static String TAG = "SJuLiang";
    private static volatile SJuLiang JuLiangIns;

    public static SJuLiang getInstance() {
        if (JuLiangIns == null) {
            synchronized (SJuLiang.class) {
                if (JuLiangIns == null) {
                    JuLiangIns = new SJuLiang();
                }
            }
        }
        return JuLiangIns;
    }

    public void init(Context context, String appId, String appSum) {
    }
}
