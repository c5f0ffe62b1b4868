/* Stand-in for the MoPub SDK's MoPubView banner (stubs/, see README). */
package com.mopub.mobileads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/** A filled load shows a TextView "MoPub ad"; a click on the view reports onBannerClicked. */
public class MoPubView extends FrameLayout {
    public enum MoPubAdSize {
        HEIGHT_50(50),
        HEIGHT_250(250);

        final int heightDp;

        MoPubAdSize(int heightDp) {
            this.heightDp = heightDp;
        }
    }

    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);

        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

        void onBannerClicked(MoPubView banner);

        void onBannerExpanded(MoPubView banner);

        void onBannerCollapsed(MoPubView banner);
    }

    private String adUnitId;
    private BannerAdListener bannerAdListener;

    public MoPubView(Context context) {
        super(context);
        // Any click reports onBannerClicked, even before a filled load, and onBannerExpanded and
        // onBannerCollapsed are never called here, unlike the library, which reports clicks on a
        // shown ad.
        setOnClickListener(v -> {
            if (bannerAdListener != null) bannerAdListener.onBannerClicked(this);
        });
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(MoPubAdSize adSize) {
        setMinimumHeight(Math.round(adSize.heightDp * getResources().getDisplayMetrics().density));
    }

    public BannerAdListener getBannerAdListener() {
        return bannerAdListener;
    }

    public void setBannerAdListener(BannerAdListener bannerAdListener) {
        this.bannerAdListener = bannerAdListener;
    }

    /** This stand-in never refreshes on its own. */
    public void setAutorefreshEnabled(boolean enabled) {
    }

    /** A non-blank ad unit id fills, a blank one gives NO_FILL; the result comes on the main looper. */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (bannerAdListener == null) return;
            if (adUnitId == null || adUnitId.trim().isEmpty()) {
                bannerAdListener.onBannerFailed(this, MoPubErrorCode.NO_FILL);
                return;
            }
            TextView ad = new TextView(getContext());
            ad.setText("MoPub ad");
            ad.setGravity(Gravity.CENTER);
            removeAllViews();
            addView(ad, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            bannerAdListener.onBannerLoaded(this);
        });
    }

    public void destroy() {
        bannerAdListener = null;
        removeAllViews();
    }
}
