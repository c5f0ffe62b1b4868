/* Stand-in for the Vungle SDK's VungleBanner view (stubs/, see README). */
package com.vungle.warren;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

public class VungleBanner extends TextView {
    private final String placementId;
    private PlayAdCallback callback;

    // A click reports onAdClick, then onAdLeftApplication; destroyAd reports onAdEnd.
    VungleBanner(Context context, String placementId, AdConfig.AdSize size, PlayAdCallback callback) {
        super(context);
        this.placementId = placementId;
        this.callback = callback;
        setText("Vungle ad");
        setGravity(Gravity.CENTER);
        setMinimumHeight((int) (size.heightDp * context.getResources().getDisplayMetrics().density));
        // Only reports the callbacks and opens nothing, while the Vungle SDK opens the ad's target
        // on a click.
        setOnClickListener(v -> {
            if (this.callback == null) return;
            this.callback.onAdClick(placementId);
            this.callback.onAdLeftApplication(placementId);
        });
    }

    public void destroyAd() {
        if (callback == null) return;
        PlayAdCallback ended = callback;
        callback = null;
        setOnClickListener(null);
        Vungle.HANDLER.post(() -> ended.onAdEnd(placementId));
    }
}
