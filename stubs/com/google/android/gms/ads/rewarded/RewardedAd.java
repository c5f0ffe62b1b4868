/* Stand-in for the Google Mobile Ads SDK's RewardedAd (stubs/, see README). */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class RewardedAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private boolean loaded;

    public RewardedAd(Context context, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public boolean isLoaded() {
        return loaded;
    }

    // A non-blank unit id fills (onRewardedAdLoaded); a blank one fails with ERROR_CODE_INVALID_REQUEST.
    public void loadAd(AdRequest request, RewardedAdLoadCallback callback) {
        handler.post(() -> {
            loaded = adUnitId != null && !adUnitId.trim().isEmpty();
            if (loaded) {
                callback.onRewardedAdLoaded();
            } else {
                callback.onRewardedAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            }
        });
    }

    // A loaded ad is used up: onRewardedAdOpened, onUserEarnedReward, onRewardedAdClosed;
    // otherwise onRewardedAdFailedToShow(ERROR_CODE_NOT_READY).
    public void show(Activity activity, RewardedAdCallback callback) {
        if (!loaded) {
            handler.post(() -> callback.onRewardedAdFailedToShow(RewardedAdCallback.ERROR_CODE_NOT_READY));
            return;
        }
        loaded = false;
        handler.post(callback::onRewardedAdOpened);
        // The reward is fixed here at type "reward" and amount 1, where the library reports the
        // reward set up for the ad unit.
        handler.post(() -> callback.onUserEarnedReward(new RewardItem() {
            public String getType() {
                return "reward";
            }

            public int getAmount() {
                return 1;
            }
        }));
        handler.post(callback::onRewardedAdClosed);
    }
}
