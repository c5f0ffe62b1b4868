/* Stand-in for the Pangle (ByteDance) SDK's TTFullScreenVideoAd (stubs/, see README). */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class TTFullScreenVideoAd {
    public interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private FullScreenVideoAdInteractionListener listener;
    private boolean shown;

    TTFullScreenVideoAd() {
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    // Shows once: onAdShow, onVideoComplete, onAdClose.
    public void showFullScreenVideoAd(Activity activity) {
        // The activity is ignored and no video plays, unlike the Pangle SDK, which opens its own
        // player screen.
        if (shown || listener == null) return;
        shown = true;
        FullScreenVideoAdInteractionListener l = listener;
        handler.post(l::onAdShow);
        handler.post(l::onVideoComplete);
        handler.post(l::onAdClose);
    }
}
