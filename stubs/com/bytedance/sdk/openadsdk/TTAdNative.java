/* Stand-in for the Pangle (ByteDance) SDK's TTAdNative (stubs/, see README). */
package com.bytedance.sdk.openadsdk;

import android.os.Handler;
import android.os.Looper;

public class TTAdNative {
    static final int ERROR_NOT_INIT = 40000;
    static final int ERROR_NO_AD = 20001;

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

        void onFullScreenVideoCached();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());

    TTAdNative() {
    }

    // Fills a non-blank code id after TTAdSdk.init with an app id: ...AdLoad, then ...Cached.
    public void loadRewardVideoAd(AdSlot slot, RewardVideoAdListener listener) {
        // Fills at once on the main thread without a network request, unlike the Pangle SDK, which
        // fetches the ad and downloads its video before onRewardVideoCached.
        handler.post(() -> {
            int error = check(slot);
            if (error != 0) {
                listener.onError(error, message(error));
                return;
            }
            listener.onRewardVideoAdLoad(new TTRewardVideoAd());
            listener.onRewardVideoCached();
        });
    }

    public void loadFullScreenVideoAd(AdSlot slot, FullScreenVideoAdListener listener) {
        handler.post(() -> {
            int error = check(slot);
            if (error != 0) {
                listener.onError(error, message(error));
                return;
            }
            listener.onFullScreenVideoAdLoad(new TTFullScreenVideoAd());
            listener.onFullScreenVideoCached();
        });
    }

    private static int check(AdSlot slot) {
        TTAdConfig config = TTAdSdk.config;
        if (config == null || config.appId == null || config.appId.trim().isEmpty()) return ERROR_NOT_INIT;
        if (slot.codeId == null || slot.codeId.trim().isEmpty()) return ERROR_NO_AD;
        return 0;
    }

    private static String message(int error) {
        return error == ERROR_NOT_INIT ? "sdk not initialized" : "no ad";
    }
}
