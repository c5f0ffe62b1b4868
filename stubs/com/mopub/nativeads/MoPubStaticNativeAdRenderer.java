/* Stand-in for the MoPub SDK's MoPubStaticNativeAdRenderer (stubs/, see README). */
package com.mopub.nativeads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** Inflates the binder's layout and sets the ad's texts into the TextViews the binder names. */
public class MoPubStaticNativeAdRenderer implements MoPubAdRenderer<StaticNativeAd> {
    private final ViewBinder viewBinder;

    public MoPubStaticNativeAdRenderer(ViewBinder viewBinder) {
        this.viewBinder = viewBinder;
    }

    @Override
    public View createAdView(Context context, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(viewBinder.layoutId, parent, false);
    }

    @Override
    public void renderAdView(View view, StaticNativeAd ad) {
        NativeRendererHelper.addTextView(view.findViewById(viewBinder.titleId), ad.getTitle());
        NativeRendererHelper.addTextView(view.findViewById(viewBinder.textId), ad.getText());
        NativeRendererHelper.addTextView(view.findViewById(viewBinder.callToActionId), ad.getCallToAction());
    }

    @Override
    public boolean supports(BaseNativeAd nativeAd) {
        return nativeAd instanceof StaticNativeAd;
    }
}
