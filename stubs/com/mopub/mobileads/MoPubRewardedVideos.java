/* Stand-in for the MoPub SDK's MoPubRewardedVideos (stubs/, see README). */
package com.mopub.mobileads;

import android.os.Handler;
import android.os.Looper;

import com.mopub.common.MoPubReward;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * One process-wide listener. load: a non-blank ad unit id fills (onRewardedVideoLoadSuccess), a
 * blank one fails with NO_FILL. show of a loaded id: started, completed (successful reward),
 * closed; of an id not loaded: onRewardedVideoPlaybackError.
 */
public class MoPubRewardedVideos {
    private static final Set<String> loaded = Collections.synchronizedSet(new HashSet<>());
    /**
     * One fixed successful reward serves every ad unit, where the library reports the reward set
     * up for each unit.
     */
    private static final MoPubReward reward = MoPubReward.success("", 0);
    private static MoPubRewardedVideoListener listener;

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static void setRewardedVideoListener(MoPubRewardedVideoListener rewardedVideoListener) {
        listener = rewardedVideoListener;
    }

    public static void loadRewardedVideo(String adUnitId) {
        post(() -> {
            boolean fill = adUnitId != null && !adUnitId.trim().isEmpty();
            if (fill) loaded.add(adUnitId);
            if (listener == null) return;
            if (fill) listener.onRewardedVideoLoadSuccess(adUnitId);
            else listener.onRewardedVideoLoadFailure(String.valueOf(adUnitId), MoPubErrorCode.NO_FILL);
        });
    }

    public static boolean hasRewardedVideo(String adUnitId) {
        return loaded.contains(adUnitId);
    }

    public static Set<MoPubReward> getAvailableRewards(String adUnitId) {
        return loaded.contains(adUnitId) ? Collections.singleton(reward) : Collections.emptySet();
    }

    public static void showRewardedVideo(String adUnitId) {
        if (!loaded.remove(adUnitId)) {
            post(() -> {
                if (listener != null) listener.onRewardedVideoPlaybackError(adUnitId, MoPubErrorCode.VIDEO_PLAYBACK_ERROR);
            });
            return;
        }
        // Nothing plays: started, completed and closed follow at once, and onRewardedVideoClicked
        // is never called here.
        post(() -> {
            if (listener != null) listener.onRewardedVideoStarted(adUnitId);
        });
        post(() -> {
            if (listener != null) listener.onRewardedVideoCompleted(new HashSet<>(Collections.singleton(adUnitId)), reward);
        });
        post(() -> {
            if (listener != null) listener.onRewardedVideoClosed(adUnitId);
        });
    }
}
