/* Stand-in for the AdColony SDK's AdColonyAdView (stubs/, see README). */
package com.adcolony.sdk;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A plain TextView in this stub, unlike AdColony's AdColonyAdView, which is a FrameLayout.
 */
public class AdColonyAdView extends TextView {
    private final String zoneId;
    private AdColonyAdViewListener listener;

    // A click reports onClicked, then onLeftApplication.
    AdColonyAdView(Context context, String zoneId, AdColonyAdViewListener listener, AdColonyAdSize size) {
        super(context);
        this.zoneId = zoneId;
        this.listener = listener;
        setText("AdColony ad");
        setGravity(Gravity.CENTER);
        setMinimumHeight((int) (size.heightDp * context.getResources().getDisplayMetrics().density));
        setOnClickListener(v -> {
            if (this.listener == null) return;
            this.listener.onClicked(this);
            this.listener.onLeftApplication(this);
        });
    }

    public String getZoneId() {
        return zoneId;
    }

    public void destroy() {
        listener = null;
        setOnClickListener(null);
    }
}
