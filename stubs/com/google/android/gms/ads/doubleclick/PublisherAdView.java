/* Stand-in for the Google Mobile Ads SDK's PublisherAdView (stubs/, see README). */
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;

public class PublisherAdView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;
    private boolean destroyed;

    public PublisherAdView(Context context) {
        super(context);
        TextView label = new TextView(context);
        label.setText("Google ad");
        label.setGravity(Gravity.CENTER);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // A click on a loaded banner: onAdClicked, onAdOpened, onAdLeftApplication.
        setOnClickListener(v -> {
            if (!loaded || adListener == null) return;
            adListener.onAdClicked();
            adListener.onAdOpened();
            adListener.onAdLeftApplication();
        });
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setAdSizes(AdSize... adSizes) {
        if (adSizes.length > 0) {
            // Only the first size sets a minimum height; the library treats every size passed as
            // one the slot may serve.
            setMinimumHeight((int) (adSizes[0].getHeight() * getResources().getDisplayMetrics().density));
        }
    }

    // A non-blank unit id fills (onAdLoaded); a blank one fails with ERROR_CODE_INVALID_REQUEST.
    public void loadAd(PublisherAdRequest request) {
        handler.post(() -> {
            if (destroyed) return;
            loaded = adUnitId != null && !adUnitId.trim().isEmpty();
            if (adListener == null) return;
            if (loaded) {
                adListener.onAdLoaded();
            } else {
                adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            }
        });
    }

    /**
     * Empty in this stub, where the library pauses and resumes the view's extra processing.
     */
    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
        destroyed = true;
        loaded = false;
        adListener = null;
        removeAllViews();
    }
}
