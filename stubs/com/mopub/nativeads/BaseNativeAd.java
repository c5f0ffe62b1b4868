/* Stand-in for the MoPub SDK's BaseNativeAd (stubs/, see README). */
package com.mopub.nativeads;

import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the ad's texts. prepare(view) reports an impression once the view is attached to a window
 * and a click when the view is clicked; they reach the NativeAd wrapping this ad.
 */
public abstract class BaseNativeAd {
    private final Map<String, Object> extras = new HashMap<>();
    private String title;
    private String text;
    private String callToAction;
    NativeAd nativeAd;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public void setCallToAction(String callToAction) {
        this.callToAction = callToAction;
    }

    public final Map<String, Object> getExtras() {
        return extras;
    }

    public void prepare(View view) {
        view.setOnClickListener(v -> notifyAdClicked());
        // Being attached is enough for an impression here, whereas the library's impression
        // tracking waits until the view is visible on screen.
        if (view.isAttachedToWindow()) {
            notifyAdImpressed();
            return;
        }
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                notifyAdImpressed();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    public void clear(View view) {
        view.setOnClickListener(null);
    }

    public void destroy() {
    }

    protected final void notifyAdImpressed() {
        if (nativeAd != null) nativeAd.onImpression();
    }

    protected final void notifyAdClicked() {
        if (nativeAd != null) nativeAd.onClick();
    }
}
