/*
 * A lazily created singleton that caches the device's Android ID and the SDK parameters read from
 * an asset file. The Android ID is looked up in three places in order: memory, private
 * preferences, then the system setting. The parameters come from openAssetsTextFile, and a missing
 * file or bad JSON leaves the cache null, so the next call tries again.
 */
package com.LandeRex.sakuraDemo;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public final class SakuraUtils {
    private JSONObject jsonSDKParams = null;
    private String androidId = "";

    private static volatile SakuraUtils instance;
    private SakuraUtils() {

    }
    public static SakuraUtils getInstance() {
        if (instance == null) {
            synchronized (SakuraUtils.class) {
                if (instance == null) {
                    instance = new SakuraUtils();
                }
            }
        }

        return instance;
    }

    /**
     * An empty string means not cached. A null system value becomes "" and is not saved, so later
     * calls retry. Any exception returns "".
     */
    public String getAndroidId(Context context)
    {
        if(!"".equals(androidId)) return androidId;
        try {
            // The editor is created early but committed only after a new system ID is found.
            SharedPreferences preferences = context.getSharedPreferences("s_sdk_data", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            androidId = preferences.getString("android_id", "");
            if(!"".equals(androidId)) return androidId;
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (androidId != null) {
                editor.putString("android_id", androidId);
                editor.apply();
            } else {
                androidId = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return androidId;
    }

    /**
     * Returns null when the asset is missing, empty or not valid JSON. Only a successful parse is
     * cached.
     */
    public JSONObject getSDKParams(Context context){
        if(jsonSDKParams == null){
            String content =  openAssetsTextFile(context, "SResources/sdkParams.json");
            if(content == null || content.length() <= 0) return jsonSDKParams;
            try {
                jsonSDKParams = new JSONObject(content);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonSDKParams;
    }

    public InputStream openAssetsFile(Context context, String fileName)
    {
        try{
            return context.getAssets().open(fileName);
        }catch (IOException e){
            return null;
        }
    }

    /**
     * Joins lines with no separators, so "{\n}" becomes "{}". The default charset is used. A read
     * error returns the text read so far, and an empty file returns "".
     */
    public String openAssetsTextFile(Context context , String fileName) {
        InputStream is = openAssetsFile(context,fileName);
        if(is == null) return null;
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        String line;
        String text = "";
        try {
            while ((line = reader.readLine()) != null) {
                text += line;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return text;
    }
}
