/* Stand-in for Xiaomi's MiMo mediation ad SDK (com.xiaomi.ad.*, not served): only the members
 * MimoAdRewardedAdapterImpl calls. */
package com.xiaomi.ad.mediation;

public class MMAdError {
    /** No ad for the request (an empty unit id). */
    public static final int LOAD_NO_AD = -100;

    public final int errorCode;
    private final String errorMessage;

    public MMAdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return "MMAdError{errorCode=" + errorCode + ", errorMessage='" + errorMessage + "'}";
    }
}
