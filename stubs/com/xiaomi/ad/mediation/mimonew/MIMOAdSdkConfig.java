/* Stand-in for Xiaomi's MiMo mediation ad SDK (com.xiaomi.ad.*, not served): only the members
 * MimoAdRewardedAdapterImpl calls. */
package com.xiaomi.ad.mediation.mimonew;

public final class MIMOAdSdkConfig {
    final boolean debug;

    private MIMOAdSdkConfig(boolean debug) {
        this.debug = debug;
    }

    public static final class Builder {
        private boolean debug;

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public MIMOAdSdkConfig build() {
            return new MIMOAdSdkConfig(debug);
        }
    }
}
