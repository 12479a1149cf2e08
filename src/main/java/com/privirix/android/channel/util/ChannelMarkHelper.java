/*
 * Looks up a distribution-channel string for the installed app through several optional readers.
 * Three methods each load a helper class by its fully qualified name and call its static
 * getChannel(Context) by reflection. A missing class is logged as a warning, any other failure is
 * printed, and both give null, so the app works whether or not those libraries are packaged.
 * getQCChannel instead chains in-package readers in a fixed order and stops at the first non-empty
 * result.
 */
package com.privirix.android.channel.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.privirix.android.channel.util.vasdolly.ChannelReaderUtil;

import java.lang.reflect.Method;

public class ChannelMarkHelper
{
    private static final String TAG = "ChannelMarkHelper";

    /**
     * Returns what the helper returns, which may be null or empty; returns null when the class is
     * absent or the call throws.
     */
    public static String getChannelMark(Context context)
    {
        try
        {
            // Loaded by name so the build needs no compile-time dependency; getMethod requires a
            // public getChannel(Context).
            Class<?> cls = Class.forName("com.bytedance.hume.readapk.HumeSDK");
            Method m = cls.getMethod("getChannel", Context.class);
            // The null receiver calls getChannel as a static method; a non-String result throws
            // ClassCastException, which is handled below as a generic failure.
            String result = (String) m.invoke(null, context);

            if (!TextUtils.isEmpty(result))
            {
                Log.i(TAG, "bytedance HumeSDK.getChannel found");
            }

            return result;
        }
        catch (ClassNotFoundException e)
        {
            // Absence is expected when the library is not packaged, so it is only a warning.
            Log.w(TAG, "com.bytedance.hume.readapk.HumeSDK not found");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Same reflective lookup as getChannelMark, against a different helper class.
     */
    public static String getGDTChannel(Context context)
    {
        try
        {
            Class<?> cls = Class.forName("com.tencent.vasdolly.helper.ChannelReaderUtil");
            Method m = cls.getMethod("getChannel", Context.class);
            String result = (String) m.invoke(null, context);

            if (!TextUtils.isEmpty(result))
            {
                Log.i(TAG, "tencent helper ChannelReaderUtil.getChannel found");
            }

            return result;
        }
        catch (ClassNotFoundException e)
        {
            Log.w(TAG, "com.tencent.vasdolly.helper.ChannelReaderUtil not found");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Same reflective lookup as getChannelMark, against a different helper class.
     */
    public static String getKwaiChannel(Context context)
    {
        try
        {
            Class<?> cls = Class.forName("com.kwai.monitor.payload.TurboHelper");
            Method m = cls.getMethod("getChannel", Context.class);
            String result = (String) m.invoke(null, context);

            if (!TextUtils.isEmpty(result))
            {
                Log.i(TAG, "Kwai helper TurboHelper.getChannel found");
            }

            return result;
        }
        catch (ClassNotFoundException e)
        {
            Log.w(TAG, "com.kwai.monitor.payload.TurboHelper not found");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Tries PackerNgV1.getMarket, WalleChannelReader.getChannel and ChannelReaderUtil.getChannel
     * in that order and returns the first non-empty result, or whatever the last one gave.
     */
    public static String getQCChannel(Context context)
    {
        String result = PackerNgV1.getMarket(context);
        if (TextUtils.isEmpty(result))
        {
            result = WalleChannelReader.getChannel(context);
        }
        else
        {
            Log.i(TAG, "QC PackerNgV1.getMarket found");
        }

        if (TextUtils.isEmpty(result))
        {
            // Reached only when both earlier readers gave null or empty.
            result = ChannelReaderUtil.getChannel(context);
            if (!TextUtils.isEmpty(result))
            {
                Log.i(TAG, "QC ChannelReaderUtil.getChannel found");
            }
        }
        else
        {
            Log.i(TAG, "QC WalleChannelReader.getChannel found");
        }

        return result;
    }
}
