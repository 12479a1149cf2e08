/*
 * Holds one shared, eagerly created instance with mutable public fields age and gdprStatus, which
 * start at 0 and Unknown.
 */
package com.privirix.android.adrouter.adadapter;

public class AdConsentInfo {

    public enum GDPRStatus {
        Unknown,
        Approved,
        Rejected
    }

    private static AdConsentInfo sInstance = new AdConsentInfo();

    public static AdConsentInfo getInstance() {
        return sInstance;
    }

    public int age = 0;
    public GDPRStatus gdprStatus = GDPRStatus.Unknown;


}
