/*
 * A lazily created singleton reached through getInstance. customEvent, setAFCustomerUserId,
 * applicationInit and setAFAdditionalData write their arguments to the Android log under the tag
 * SLogEvent and do nothing else. The account and purchase methods from login to purchaseWithPrice
 * have empty bodies. mapToBundle is the one helper that returns data.
 */
package com.s.event;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * 日志上传通用接口
 */
public class SLogEventHelper {

    public static boolean isUseGDT;
    public static boolean isUseKS;
    //巨量引擎
    public static boolean isUseJuLiang;


    private static final String TAG = "SLogEvent";

    private static SLogEventHelper helper;

    /**
     * Creates the shared instance on the first call and returns that same object on every later
     * call.
     */
    public static SLogEventHelper getInstance() {
        if (helper == null) {
            helper = new SLogEventHelper();
        }
        return helper;
    }


    /**
     * 自定义事件
     */
    public void customEvent(Context ctx, String eventName, Map<String, Object> eventData) {

        // The map is printed through its toString, and a null map appears as the text null.
        Log.i(TAG, "customEvent eventName=" + eventName + ", map=" + eventData);

    }

    /**
     * 设置自定义用户ID
     */
    public void setAFCustomerUserId(String customerUserId) {
        Log.i(TAG, "setAFCustomerUserId customerUserId=" + customerUserId);

    }

    public void applicationInit(Context ctx, JSONObject jsonObject, boolean isDebug) {
        Log.i(TAG, "applicationInit jsonObject=" + jsonObject);

    }

    public void setAFAdditionalData(Map<String, Object> additionalData){
        Log.i(TAG, "setAFAdditionalData map=" + additionalData);

    }




    public void login(Context context, Map<String, Object> eventMap) {
    }

    public void createRole(Context context, Map<String, Object> eventMap) {
    }

    public void checkOut(Context context, Map<String, Object> eventMap) {
    }

    public void completeRegister(Context context, Map<String, Object> eventMap) {
    }

    /**
     * 新手引导完成
     */
    public void completeTutorial(Context context, Map<String, Object> eventMap) {
    }


    /**
     * 充值事件
     *
     * @param context
     * @param price
     * @param currency
     * @param productName
     * @param transactionID
     */
    public void purchaseWithPrice(Context context, double price, String currency, String productName, String transactionID) {
    }

    /**
     * 将 map 转换为 bundle
     */
    public Bundle mapToBundle(Map<String, Object> map) {
        // A null map gives a null Bundle, not an empty one, so callers must check the result
        // before use.
        if (map == null) {
            return null;
        } else {
            Bundle bundle = new Bundle();
            // Map keys are unique, so each putString below writes a distinct key and nothing is
            // overwritten.
            Iterator<Map.Entry<String, Object>> it = map.entrySet().iterator();

            while (it.hasNext()) {
                Map.Entry<String, Object> entry = it.next();
                String key = entry.getKey();
                // A null value is stored as null. Every other value is stored as its
                // toString() text, so numbers and booleans arrive as strings.
                String value = entry.getValue() == null ? null : entry.getValue().toString();
                // For example, {"level": 5, "vip": null} becomes a Bundle where "level" holds the
                // string "5" and "vip" holds null.
                bundle.putString(key, value);
            }

            return bundle;
        }
    }


}
