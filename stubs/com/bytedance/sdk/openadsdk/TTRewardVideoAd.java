/* Stand-in for the Pangle (ByteDance) SDK's TTRewardVideoAd (stubs/, see README). */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class TTRewardVideoAd {
    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName);

        void onSkippedVideo();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private RewardAdInteractionListener listener;
    private boolean shown;

    TTRewardVideoAd() {
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    // Shows once: onAdShow, onVideoComplete, onRewardVerify(true, 1, "reward"), onAdClose.
    public void showRewardVideoAd(Activity activity) {
        // The activity is ignored and no video plays, and the reward is fixed; the Pangle SDK
        // opens its own player screen.
        if (shown || listener == null) return;
        shown = true;
        RewardAdInteractionListener l = listener;
        handler.post(l::onAdShow);
        handler.post(l::onVideoComplete);
        handler.post(() -> l.onRewardVerify(true, 1, "reward"));
        handler.post(l::onAdClose);
    }
}
