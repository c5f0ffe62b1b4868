/* Stand-in for the Pangle (ByteDance) SDK's TTAdManager (stubs/, see README). */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {
    TTAdManager() {
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative();
    }
}
