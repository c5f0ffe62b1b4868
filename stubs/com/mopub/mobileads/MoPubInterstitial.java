/* Stand-in for the MoPub SDK's MoPubInterstitial (stubs/, see README). */
package com.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/** load: a non-blank ad unit id fills (onInterstitialLoaded), a blank one fails with NO_FILL. show: shown, then dismissed. */
public class MoPubInterstitial {
    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

        void onInterstitialShown(MoPubInterstitial interstitial);

        void onInterstitialClicked(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private InterstitialAdListener listener;
    private boolean ready;

    public MoPubInterstitial(Activity activity, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public boolean isReady() {
        return ready;
    }

    public void load() {
        handler.post(() -> {
            ready = adUnitId != null && !adUnitId.trim().isEmpty();
            if (listener == null) return;
            if (ready) listener.onInterstitialLoaded(this);
            else listener.onInterstitialFailed(this, MoPubErrorCode.NO_FILL);
        });
    }

    /** Plays a loaded ad once; without one nothing happens. */
    public void show() {
        if (!ready) return;
        ready = false;
        // Nothing is drawn: shown and dismissed follow at once and onInterstitialClicked is never
        // called here, while the library's ad stays up until closed.
        handler.post(() -> {
            if (listener != null) listener.onInterstitialShown(this);
        });
        handler.post(() -> {
            if (listener != null) listener.onInterstitialDismissed(this);
        });
    }
}
