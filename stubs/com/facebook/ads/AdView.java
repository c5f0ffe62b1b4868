/* Stand-in for the Facebook Audience Network SDK's banner AdView (stubs/, see README). */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout implements Ad {
    private final String placementId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener listener;
    private boolean loaded;
    private boolean destroyed;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        setMinimumHeight((int) (adSize.heightDp * context.getResources().getDisplayMetrics().density));
        TextView label = new TextView(context);
        label.setText("Facebook ad");
        label.setGravity(Gravity.CENTER);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOnClickListener(v -> {
            if (loaded && listener != null) {
                listener.onAdClicked(this);
            }
        });
    }

    public void setAdListener(AdListener adListener) {
        listener = adListener;
    }

    // Fills for a non-blank placement: onAdLoaded, then onLoggingImpression; otherwise onError.
    public void loadAd() {
        // Fills at once without a request and logs the impression right after loading, unlike
        // Audience Network, which logs it only once the banner is on screen.
        handler.post(() -> {
            if (destroyed || listener == null) {
                return;
            }
            if (TextUtils.isEmpty(placementId) || placementId.trim().isEmpty()) {
                listener.onError(this, new AdError(NativeAdBase.NO_FILL, "No fill"));
                return;
            }
            loaded = true;
            listener.onAdLoaded(this);
            listener.onLoggingImpression(this);
        });
    }

    public void destroy() {
        destroyed = true;
        loaded = false;
        listener = null;
        setOnClickListener(null);
        removeAllViews();
    }
}
