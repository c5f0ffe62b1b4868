/* Stand-in for the Pangle (ByteDance) SDK's TTAdSdk (stubs/, see README). */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {
    private static final TTAdManager MANAGER = new TTAdManager();
    static TTAdConfig config;

    // Records the configuration; loads fail until init ran with a non-blank app id.
    public static void init(Context context, TTAdConfig adConfig) {
        config = adConfig;
    }

    public static TTAdManager getAdManager() {
        return MANAGER;
    }
}
