/*
 * Gathers device and environment readings (an identifier from a system service, screen size,
 * network class, a system property check, last known location) and verifies an RSA signature, all
 * through static helpers that share no state. Several helpers build class, method and property
 * names at run time through xorString. Most catch their own exceptions and return a fallback
 * (null, 0 or zeros) instead of throwing.
 */
package com.netease.mobsec.poly;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Method;
import java.security.Key;
import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;

public class DeviceInfo {
	public static int count = 0;
	public static int defaultType = 2;

	public static String getSystemInfo(int type) {
		try {
			// The class, method and service names come from xorString at run time; if the class is
			// absent, ClassNotFoundException lands in the catch and the method returns null.
			Class<?> oemClass = Class.forName(xorString("", ""));
			if (oemClass != null) {
				Method getmethod = oemClass.getDeclaredMethod(xorString("", ""), String.class);
				getmethod.setAccessible(true);
				// The reflected method is static, so the receiver argument is ignored; its result
				// is treated as an IBinder and wrapped by b.a.a.
				Object binder = getmethod.invoke(oemClass, xorString("", ""));
				b oaid = b.a.a((IBinder) binder);
				if (oaid != null) {
					// Type 1 selects b(), type 2 selects c(), and any other type gives an empty
					// string; null means the lookup or the wrapper failed.
					if (type == 1) {
						return oaid.b();
					} else if (type == 2) {
						return oaid.c();
					} else {
						return "";
					}
				}
			}
		} catch (Exception exception) {
		}
		return null;
	}

	public static String getScreenSize(Context context) {
		String screenSize = "";
		WindowManager manager = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));   //得到窗口管理器
		Display display = manager.getDefaultDisplay();   //得到当前屏幕信息

		int width = 0;
		int height = 0;
		Point point = new Point();
		// From API 17 getRealSize gives the full display, including system decorations; older
		// versions use the deprecated getWidth and getHeight.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			display.getRealSize(point);
			width = point.x;
			height = point.y;
		}
		// 小于API17
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			//得到屏幕宽度
			width = display.getWidth();
			//得到屏幕高度
			height = display.getHeight();
		}
		// Width and height are joined with no separator, so 1080 by 1920 becomes "10801920".
		screenSize = width+""+height;
		return screenSize;
	}

	/**
	 * Returns 1 for Wi-Fi, 4 for LTE when not roaming, 3 for the listed 3G subtypes, and 2 for
	 * other mobile networks, including LTE while roaming. It returns 0 when there is no active
	 * network, and -1 for a null context, an unavailable network or another transport.
	 */
	public static int getNetworkType(Context context) {
		if(context != null){
			ConnectivityManager manager =(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = manager.getActiveNetworkInfo();
			if(info != null && info.isAvailable()){
				int type = info.getType();
				if(type == ConnectivityManager.TYPE_WIFI){
					return 1; // wifi网络
				}else if(type == ConnectivityManager.TYPE_MOBILE){
					int subType = info.getSubtype();
					TelephonyManager phone =(TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
					if(subType == TelephonyManager.NETWORK_TYPE_LTE && !phone.isNetworkRoaming()){
						return 4; // LTE非漫游网络
					} else if(subType == TelephonyManager.NETWORK_TYPE_UMTS
							|| subType == TelephonyManager.NETWORK_TYPE_HSDPA
							|| subType == TelephonyManager.NETWORK_TYPE_EVDO_0
							|| subType == TelephonyManager.NETWORK_TYPE_HSPAP
							|| subType == TelephonyManager.NETWORK_TYPE_EHRPD
							|| subType == TelephonyManager.NETWORK_TYPE_EVDO_B
							|| subType == TelephonyManager.NETWORK_TYPE_HSPA
							|| subType == TelephonyManager.NETWORK_TYPE_HSUPA
							|| (subType == TelephonyManager.NETWORK_TYPE_EVDO_A && !phone.isNetworkRoaming())){
						return 3; //3G网络
					} else {
						return 2; //2G及其他网络
					}
				}
			} else{
				if(info == null){
					return 0; // 网络不可用
				}
			}
		}
		return -1; // 未知类型
	}

	public static int hasSystemProperty(Context context) {
		boolean has = false;
		try {
			// A version that is not numeric makes parseInt throw, which is caught and yields 0.
			String osName = System.getProperty(xorString("", ""));
			String osVersion = System.getProperty(xorString("", ""));
			int version = Integer.parseInt(osVersion == null ? xorString("", "") : osVersion);
			if (!TextUtils.isEmpty(osName) && version != -1) {
				has = true;
			}
		} catch (Exception exception) {
		}
		return has ? 1 : 0;
	}

	/**
	 * Each character is XORed with the key character at index i mod key length, so with a
	 * 3-character key the fourth character uses key[0]. Applying it twice with the same key
	 * restores the input. A non-empty message with an empty key throws ArithmeticException.
	 */
	public static String xorString(String message, String key) {
		char[] keys = key.toCharArray();
		StringBuilder mm = new StringBuilder();
		for (int i = 0; i < message.length(); i++) {
			mm.append((char) (message.charAt(i) ^ keys[i % keys.length]));
		}
		return mm.toString();
	}

	public static double[] getLastLocation(Context ctx) {
		// Longitude comes first, then latitude; both stay 0.0 without the fine location
		// permission, without a cached fix, or on any exception.
		double[] location = new double[]{0.0d, 0.0d};
		try {
			LocationManager locmgr = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
			if (ctx.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
				return location;
			Location bestLoc = null;
			List<String> provide = locmgr.getProviders(true);

			// GPS is preferred; the network provider is asked only when GPS gave no location.
			if (provide.contains(LocationManager.GPS_PROVIDER))
				bestLoc = locmgr.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if ((bestLoc == null) && (provide.contains(LocationManager.NETWORK_PROVIDER)))
				bestLoc = locmgr.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (bestLoc != null) {
				location[0] = bestLoc.getLongitude();
				location[1] = bestLoc.getLatitude();
			}
		} catch (Exception localException) {
		}
		return location;
	}

	public static int verifySignature(byte[] signature, byte[] data, byte[] pubKey)
	{
		int res = 0;
		try {
			// Decrypting with the public key recovers the PKCS#1 payload, which must equal data
			// byte for byte. The method returns 1 on a match and 0 on a mismatch or any failure,
			// such as a malformed key.
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			X509EncodedKeySpec pub = new X509EncodedKeySpec(pubKey);
			KeyFactory kf = KeyFactory.getInstance("RSA");
			Key pubKey0 = kf.generatePublic(pub);

			cipher.init(Cipher.DECRYPT_MODE, pubKey0);
			byte[] verifyResult = cipher.doFinal(signature);
			if(Arrays.equals(verifyResult, data))
			{
				res = 1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}
}
