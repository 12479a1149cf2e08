/*
 * Static helpers that read device and environment data: ids from a system service reached by
 * reflection, the real screen size, a numeric network class, whether a proxy is set, the last
 * known location, and an RSA check of a signed hash. The class, method, service and property names
 * are built at run time by xorDecode. getSystemValue, getProxyState, getLastLocation and
 * verifyRsaSignature catch their own exceptions and return a fallback value. getScreenSize,
 * getNetworkType and xorDecode let exceptions reach the caller.
 */
package com.netease.mobsec.poly;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Method;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;

public class DeviceInfoHelper {
    public static int status = 0;
    public static int mode = 2;

    // Looks up a system service through reflection and reads one of its ids
    public static String getSystemValue(int index) {
        @SuppressLint("PrivateApi") Class<?> serviceManagerType;
        try {
            // The class name, its lookup method and the service name all come from xorDecode, so
            // none of them appear as literals.
            serviceManagerType = Class.forName(xorDecode("", ""));
            if (serviceManagerType != null) {
                Method getService = serviceManagerType.getDeclaredMethod(xorDecode("", ""), String.class);
                getService.setAccessible(true);
                IBinder remote = (IBinder) getService.invoke(serviceManagerType, xorDecode("", ""));
                IdProvider provider = IdProvider.Stub.asInterface(remote);
                if (provider != null) {
                    // Index 1 selects getFirstId and 2 selects getSecondId. Any other index
                    // returns an empty string, while a failed lookup or exception returns null, so
                    // callers can tell the two cases apart.
                    switch (index) {
                        case 1:
                            return provider.getFirstId();
                        case 2:
                            return provider.getSecondId();
                    }
                    return "";
                }
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    /**
     * Real size includes system decorations. Width and height are joined with no separator, so
     * 1080 by 2340 gives "10802340".
     */
    public static String getScreenSize(android.content.Context context){

        //获取屏幕相关参数
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point outPoint = new Point();
        display.getRealSize(outPoint);
        return outPoint.x + "" + outPoint.y;
    }
    /**
     * Codes: -1 for a null context, an unavailable network, or a type other than mobile or Wi-Fi;
     * 0 for no active network; 1 for Wi-Fi; for mobile, 4 for LTE, 3 for the listed subtypes and
     * EVDO_A, and 2 otherwise. This local status hides the static field of the same name.
     */
    public static int getNetworkType(Context c) {
        int status = -1;
        if(c != null){
            ConnectivityManager cm = (ConnectivityManager)c.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null && info.isAvailable()) {
                switch (info.getType())
                {
                    case ConnectivityManager.TYPE_MOBILE:
                        int type = info.getSubtype();
                        TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
                        // Roaming lowers only LTE and EVDO_A to 2; the other listed subtypes stay
                        // at 3 whether or not the device is roaming.
                        boolean isRoaming = tm.isNetworkRoaming();
                        switch (type) {
                            case TelephonyManager.NETWORK_TYPE_LTE:
                                status = isRoaming ? 2 : 4;
                                break;
                            case TelephonyManager.NETWORK_TYPE_UMTS:
                            case TelephonyManager.NETWORK_TYPE_HSDPA:
                            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                            case TelephonyManager.NETWORK_TYPE_HSPAP:
                            case TelephonyManager.NETWORK_TYPE_EHRPD:
                            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                            case TelephonyManager.NETWORK_TYPE_HSPA:
                            case TelephonyManager.NETWORK_TYPE_HSUPA:
                                status = 3;
                                break;
                            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                                status = isRoaming ? 2 : 3;
                                break;
                            default:
                                status = 2;
                        }
                        break;
                    case ConnectivityManager.TYPE_WIFI:
                        status = 1;
                }
            } else {
                if (info == null) {
                    status = 0;
                } else {
                    status = -1;
                }
            }
        }
        return status;
    }
    /**
     * Reads two system properties whose names are decoded, with a decoded default used when the
     * second is unset. It returns 1 only if the first is non-empty and the second parses to
     * something other than -1. A parse failure is caught and gives 0.
     */
    public static int getProxyState(android.content.Context context) {
        boolean proxy_state = false;
        try {
            String proxyAddress = System.getProperty(xorDecode("", ""));
            String portStr = System.getProperty(xorDecode("", ""));
            int proxyPort = Integer.parseInt((portStr != null ? portStr : xorDecode("", "")));
            proxy_state = (!TextUtils.isEmpty(proxyAddress)) && (proxyPort != -1);
        }
        catch (Exception e) {}
        return proxy_state ? 1 : 0;
    }
    /**
     * Each character of raw is XORed with the keyword character at index i modulo the key length,
     * so the key repeats: with a two-character key, positions 0, 2 and 4 use its first character.
     * Applying it twice with the same key restores the input.
     */
    public static String xorDecode(String raw, String keyword) {
        char[] pass = keyword.toCharArray();
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < raw.length(); i++)
            sb.append((char)(raw.charAt(i) ^ pass[i % pass.length]));

        return sb.toString();
    }
    /**
     * Returns {longitude, latitude}, longitude first. Only enabled providers are used, and GPS is
     * tried before network. It returns {0, 0} if fine-location permission is missing, if no fix
     * exists, or if any call throws.
     */
    @SuppressLint("MissingPermission")
    public static double[] getLastLocation(Context context) {
        double[] location = new double[] { 0d, 0d };
        Location loc = null;
        try {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                List<String> list = locationManager.getProviders(true);
                if (list.contains(LocationManager.GPS_PROVIDER))
                    loc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (loc == null && list.contains(LocationManager.NETWORK_PROVIDER))
                    loc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (loc != null) {
                    location[0] = loc.getLongitude();
                    location[1] = loc.getLatitude();
                }
            }
        } catch (Exception e) {
        }
        return location;
    }

    /**
     * Decrypts buf with the X.509-encoded RSA public key and compares the recovered bytes with
     * hash. It returns 1 on an exact match, including length, and 0 on a mismatch or on any
     * exception.
     */
    public static int verifyRsaSignature(byte[] buf, byte[] hash, byte[] key) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            X509EncodedKeySpec publicKey = new X509EncodedKeySpec(key);
            PublicKey publicKeyInstance = KeyFactory.getInstance("RSA").generatePublic(publicKey);
            // Mode 2 is Cipher.DECRYPT_MODE, which recovers with the public key what the matching
            // private key encrypted.
            cipher.init(2, publicKeyInstance);
            byte[] originalHash = cipher.doFinal(buf);
            return Arrays.equals(originalHash, hash) ? 1: 0;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }
}
