/* Stand-in for the MoPub SDK's NativeAd (stubs/, see README). */
package com.mopub.nativeads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/** A loaded ad with the renderer that draws it; impressions and clicks of the prepared view reach the listener. */
public class NativeAd {
    public interface MoPubNativeEventListener {
        void onImpression(View view);

        void onClick(View view);
    }

    private final String adUnitId;
    private final BaseNativeAd baseNativeAd;
    private final MoPubAdRenderer<BaseNativeAd> renderer;
    private MoPubNativeEventListener listener;
    private View preparedView;

    public NativeAd(String adUnitId, BaseNativeAd baseNativeAd, MoPubAdRenderer<BaseNativeAd> renderer) {
        this.adUnitId = adUnitId;
        this.baseNativeAd = baseNativeAd;
        this.renderer = renderer;
        baseNativeAd.nativeAd = this;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public BaseNativeAd getBaseNativeAd() {
        return baseNativeAd;
    }

    public void setMoPubNativeEventListener(MoPubNativeEventListener listener) {
        this.listener = listener;
    }

    public View createAdView(Context context, ViewGroup parent) {
        return renderer.createAdView(context, parent);
    }

    public void renderAdView(View view) {
        renderer.renderAdView(view, baseNativeAd);
    }

    public void prepare(View view) {
        preparedView = view;
        baseNativeAd.prepare(view);
    }

    void onImpression() {
        if (listener != null) listener.onImpression(preparedView);
    }

    void onClick() {
        if (listener != null) listener.onClick(preparedView);
    }
}
