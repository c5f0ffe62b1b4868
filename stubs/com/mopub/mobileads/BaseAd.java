/* Stand-in for the MoPub SDK's BaseAd, the base of third-party adapters (stubs/, see README). */
package com.mopub.mobileads;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.mopub.common.LifecycleListener;

public abstract class BaseAd {
    protected AdLifecycleListener.LoadListener mLoadListener;
    protected AdLifecycleListener.InteractionListener mInteractionListener;

    /**
     * MoPub's load path: keep both listeners (inline ads report impressions and clicks without a
     * show), let the adapter set up its SDK (it needs an Activity), then load.
     */
    public final void internalLoad(Context context, AdData adData, AdLifecycleListener.LoadListener loadListener,
                                   AdLifecycleListener.InteractionListener interactionListener) {
        mLoadListener = loadListener;
        mInteractionListener = interactionListener;
        if (context instanceof Activity) checkAndInitializeSdk((Activity) context, adData);
        load(context, adData);
    }

    /** MoPub's show path for full-screen ads. */
    public final void internalShow() {
        show();
    }

    protected abstract boolean checkAndInitializeSdk(Activity launcherActivity, AdData adData);

    protected abstract void load(Context context, AdData adData);

    protected void show() {
    }

    protected abstract String getAdNetworkId();

    protected abstract LifecycleListener getLifecycleListener();

    protected View getAdView() {
        return null;
    }

    protected abstract void onInvalidate();
}
