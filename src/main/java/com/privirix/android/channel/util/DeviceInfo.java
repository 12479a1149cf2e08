/*
 * Gathers device and network details: an Android ID and a phone identifier read on demand, a
 * connection class such as "WIFI" or "4G" worked out on each call, and a transport list, SIM
 * operator and cellular data type cached in static fields by queryNetworkState. Those cached
 * fields start at placeholder values ("none", "UNKNOWN"), so getNetType, getSimOperator and
 * getSimNetType return the placeholders until queryNetworkState has run and found the matching
 * data. A single eagerly created instance holds four string identifiers behind getters and setters
 * that lock on that instance.
 */
package com.privirix.android.channel.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

public class DeviceInfo {

    /**
     * Created when the class loads, so getInstance never returns null and needs no locking.
     */
    private static DeviceInfo sInstance = new DeviceInfo();

    private static final String NETWORK_OTHER = "UNKNOWN";
    private static final String NETWORK_WIFI = "WIFI";
    private static final String NETWORK_4G = "4G";
    private static final String NETWORK_3G = "3G";
    private static final String NETWORK_2G = "2G";
    private static final String NETWORK_5G = "5G";

    /**
     * Indexed by the numeric network type passed to cellNetworkTypeToString, so position N holds
     * the name for code N, e.g. 13 gives "LTE" and 20 gives "NR"; new names must keep this
     * positional order.
     */
    private static final String[] mTypeStrings = {
        "UNKNOWN",      // 0x00000000, NetworkType - Unavailable
        "GPRS",         // 0x00000001, NetworkType - GPRS
        "EDGE",         // 0x00000002, NetworkType - EDGE
        "UMTS",         // 0x00000003, NetworkType - UMTS
        "CDMA",         // 0x00000004, NetworkType - Cdma
        "EVDO_0",       // 0x00000005, NetworkType - Evdo 0
        "EVDO_A",       // 0x00000006, NetworkType - Evdo A
        "1xRTT",        // 0x00000007, NetworkType - 1xrtt
        "HSDPA",        // 0x00000008, NetworkType - Hsdpa
        "HSUPA",        // 0x00000009, NetworkType - Hsupa
        "HSPA",         // 0x0000000a, NetworkType - Hspa
        "IDEN",         // 0x0000000b, NetworkType - iDen
        "EVDO_B",       // 0x0000000c, NetworkType - Evdo B
        "LTE",          // 0x0000000d, NetworkType - Lte
        "EHRPD",        // 0x0000000e, NetworkType - Ehrpd
        "HSPAP",        // 0x0000000f, NetworkType - HspaP
        "GSM",          // 0x00000010, NetworkType - GSM
        "TD_SCDMA",     // 0x00000011, NetworkType - TD_SCDMA
        "IWLAN",        // 0x00000012, NetworkType - IWLAN
        "LTE_CA",       // 0x00000013, NetworkType - LTE_CA
        "NR"            // 0x00000014, NetworkType - NR (5G)
    };

    /**
     * Parallel to mCapStrings: entry i of each array describes the same transport, so both arrays
     * must keep the same length and order.
     */
    private static final int[] mCapInts = new int[]{
            NetworkCapabilities.TRANSPORT_CELLULAR,
            NetworkCapabilities.TRANSPORT_WIFI,
            NetworkCapabilities.TRANSPORT_BLUETOOTH,
            NetworkCapabilities.TRANSPORT_ETHERNET,
            NetworkCapabilities.TRANSPORT_VPN,
            NetworkCapabilities.TRANSPORT_WIFI_AWARE,
            NetworkCapabilities.TRANSPORT_LOWPAN
    };

    private static final String[] mCapStrings = new String[]{
            "CELLULAR",
            "WIFI",
            "BLUETOOTH",
            "ETHERNET",
            "VPN",
            "WIFI_AWARE",
            "LoWPAN"
    };

    // 安卓ID
    private static String androidId = "";
    // 网络运营商
    private static String simOperator = "none";
    // 读取的网络类型
    private static String simNetType = mTypeStrings[0];
    // 当前的网络类型
    private static String netType = "none";

    /**
     * All start as empty strings except devId, which stays null until setDevId is called, so
     * callers of getDevId must handle null.
     */
    private String oaid = "";
    private String vaid = "";
    private String aaid = "";
    private String devId = null;

    private DeviceInfo() {
    }

    public static DeviceInfo getInstance() {
        return sInstance;
    }

    /**
     * Codes outside the table, negative or 21 and above, fall back to "UNKNOWN" instead of
     * throwing, e.g. a type code of 25 yields "UNKNOWN".
     */
    private static String cellNetworkTypeToString(int networkType) {
        String typeString = "UNKNOWN";
        if (networkType >= 0 && networkType < mTypeStrings.length) {
            typeString = mTypeStrings[networkType];
        }
        return typeString;
    }

    /**
     * Caches only a non-empty result; while the lookup returns null or empty, each call queries
     * the content resolver again.
     */
    public static String getAndroidId(Context context) {
        if (TextUtils.isEmpty(androidId)) {
            androidId = Settings.System.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }
        return androidId;
    }

    /**
     * Chooses the identifier call by SDK level, each one guarded by READ_PHONE_STATE: getDeviceId
     * below O, getImei from O up to P, and getMeid from P up to Q, which is returned only when
     * non-empty. It returns null on Q and above, without the permission, when there is no
     * telephony service, or when a call throws (the exception is printed).
     */
    public static String getImei(Context context) {
        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = null;
        if (tm == null) {
            return null;
        }
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) ==
                        PackageManager.PERMISSION_GRANTED) {
                    return tm.getDeviceId();
                }
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) ==
                        PackageManager.PERMISSION_GRANTED) {
                    return tm.getImei();
                }
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) ==
                        PackageManager.PERMISSION_GRANTED) {
                    imei = tm.getMeid();
                    if (imei != null && !imei.isEmpty()) {
                        Log.d("DeviceInfo", "imei :" + imei);
                        return imei;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the "|"-joined transport list last stored by queryNetworkState, or "none" if nothing
     * has been stored yet.
     */
    public static String getNetType() {
        return netType;
    }

    /**
     * Works the result out on every call. No active or no available network gives "UNKNOWN". A
     * Wi-Fi link that is connected or connecting wins over cellular. Otherwise the telephony
     * network type is sorted into 5G, 4G, 3G or 2G, and any type missing from the switch, or any
     * exception, falls through to "UNKNOWN".
     */
    public static String getNetworkState(Context context) {
        try {
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                return NETWORK_OTHER;
            }
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo == null || !networkInfo.isAvailable()) {
                return NETWORK_OTHER;
            }

            // The Wi-Fi entry is read separately from the active network, so Wi-Fi that is still
            // connecting reports "WIFI" even while the active network is cellular.
            networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (networkInfo != null) {
                NetworkInfo.State state = networkInfo.getState();
                if (state != null && (state == NetworkInfo.State.CONNECTED
                        || state == NetworkInfo.State.CONNECTING)) {
                    return NETWORK_WIFI;
                }
            }

            TelephonyManager telephonyManager =
                    (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager == null) {
                return NETWORK_OTHER;
            }

            // For example, NETWORK_TYPE_HSPAP yields "3G", while GSM, TD_SCDMA and IWLAN have no
            // case and end as "UNKNOWN".
            int networkType = telephonyManager.getNetworkType();
            switch (networkType) {
                case TelephonyManager.NETWORK_TYPE_NR:
                    return NETWORK_5G;
                case TelephonyManager.NETWORK_TYPE_LTE:
                case 19: // NETWORK_TYPE_LTE_CA（隐藏常量）
                    // ok, LTE, LTE_CA 4G
                    return NETWORK_4G;
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                    // ok, HSPA, HSPAP, HSDPA, HSUPA, EVDO_0, EVDO_A, EVDO_B, UMTS, EHRPD 3G
                    return NETWORK_3G;
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    // ok,  GPRS, EDGE, CDMA, 1xRTT, IDEN 2G
                    return NETWORK_2G;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return NETWORK_OTHER;
    }

    /**
     * Holds the mTypeStrings name for the last data network type read by queryNetworkState, and
     * starts as "UNKNOWN".
     */
    public static String getSimNetType() {
        return simNetType;
    }

    /**
     * Holds "operatorCode:operatorName" once a ready SIM has been seen, and "none" before that.
     */
    public static String getSimOperator() {
        return simOperator;
    }

    /**
     * Joins every transport present with "|" in mCapInts order, e.g. Wi-Fi under a VPN gives
     * "WIFI|VPN". Returns "" when none match. isFirst stays true only until the first name is
     * written, so there is no leading separator.
     */
    private static String netCapTransportsString(NetworkCapabilities nc){
        StringBuilder sb = new StringBuilder();
        boolean isFirst = true;
        for (int i = 0; i < mCapInts.length; i++) {
            if (nc.hasTransport(mCapInts[i])) {
                if (!isFirst) {
                    sb.append("|");
                }
                sb.append(mCapStrings[i]);
                isFirst = false;
            }
        }
        return sb.toString();
    }

    /**
     * Refreshes the three cached static fields. With no active network, or with null capabilities,
     * it returns before touching telephony, so the SIM operator and data type keep their old
     * values. When the connectivity service itself is null it skips netType but still reads
     * telephony. The operator is updated only for a ready SIM, and the data type only when
     * READ_PHONE_STATE is granted.
     */
    public static void queryNetworkState(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null){
            Network net = cm.getActiveNetwork();
            if (net == null) return;
            NetworkCapabilities nc = cm.getNetworkCapabilities(net);
            if (nc == null) return;
            // For example, an active Wi-Fi network under a VPN stores "WIFI|VPN", and a network
            // with none of the listed transports stores "".
            netType = netCapTransportsString(nc);
        }

        TelephonyManager telephonyManager = (TelephonyManager)
                context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            return;
        }
        int simState = telephonyManager.getSimState();
        if (TelephonyManager.SIM_STATE_READY == simState) {
            simOperator = telephonyManager.getSimOperator() + ":" + telephonyManager.getSimOperatorName();
        }

        if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) ==
                PackageManager.PERMISSION_GRANTED) {
            simNetType = cellNetworkTypeToString(telephonyManager.getDataNetworkType());
        }
    }

    /**
     * Every accessor below locks on the singleton, so a value written on one thread is visible to
     * reads on another.
     */
    public String getAaid() {
        synchronized (this) {
            return aaid;
        }
    }

    public String getDevId() {
        synchronized (this) {
            return devId;
        }
    }

    public String getOaid() {
        synchronized (this) {
            return oaid;
        }
    }

    public String getVaid() {
        synchronized (this) {
            return vaid;
        }
    }

    public void setAaid(String aaid) {
        synchronized (this) {
            this.aaid = aaid;
        }
    }

    public void setDevId(String devId) {
        synchronized (this) {
            this.devId = devId;
        }
    }

    public void setOaid(String oaid) {
        synchronized (this) {
            this.oaid = oaid;
        }
    }

    public void setVaid(String vaid) {
        synchronized (this) {
            this.vaid = vaid;
        }
    }
}
