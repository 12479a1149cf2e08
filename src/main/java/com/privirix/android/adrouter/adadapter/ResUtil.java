/*
 * Looks up app resources by name in the calling context's own package.
 */
package com.privirix.android.adrouter.adadapter;

import android.content.Context;

public class ResUtil {

    public static int getResId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * Falls back to the name itself when no string resource matches (id 0), so getString(ctx,
     * "app_name") returns "app_name" if that resource is missing.
     */
    public static String getString(Context context, String name) {
        String res = name;
        int id = getResId(context, name, "string");
        if (0 != id) {
            res = context.getString(id);
            if (null == res) {
                res = name;
            }
        }

        return res;
    }

}
