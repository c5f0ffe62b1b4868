/* Stand-in for the MoPub SDK's AdLifecycleListener (stubs/, see README). */
package com.mopub.mobileads;

import com.mopub.common.MoPubReward;

public interface AdLifecycleListener {
    interface LoadListener {
        void onAdLoaded();

        void onAdLoadFailed(MoPubErrorCode errorCode);
    }

    /**
     * MoPub's own InteractionListener also declares onAdExpanded and onAdCollapsed, which are
     * absent here.
     */
    interface InteractionListener {
        void onAdShown();

        void onAdImpression();

        void onAdClicked();

        void onAdComplete(MoPubReward reward);

        void onAdFailed(MoPubErrorCode errorCode);

        void onAdDismissed();
    }
}
