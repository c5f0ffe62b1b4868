/* Stand-in for the Five ad SDK's FiveAd, the process-wide SDK object (stubs/, see README). */
package com.elvovia.ad;

import android.content.Context;

public class FiveAd {
    private static FiveAd singleton;

    public final FiveAdConfig config;

    private FiveAd(FiveAdConfig config) {
        this.config = config;
    }

    public static synchronized void initialize(Context context, FiveAdConfig config) {
        if (singleton == null) {
            singleton = new FiveAd(config);
        }
    }

    public static synchronized boolean isInitialized() {
        return singleton != null;
    }

    public static synchronized FiveAd getSingleton() {
        return singleton;
    }

    public int getVersion() {
        return 1;
    }
}
