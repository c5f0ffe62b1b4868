/* Stand-in for the Facebook Audience Network SDK's NativeAd (stubs/, see README). */
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

public class NativeAd extends NativeAdBase {
    public enum AdCreativeType { VIDEO }

    public enum MediaCacheFlag { ALL }

    public NativeAd(Context context, String placementId) {
        super(context, placementId);
    }

    public void loadAd(MediaCacheFlag flag) {
        // The cache flag is ignored.
        loadAd();
    }

    public AdCreativeType getAdCreativeType() {
        // Always VIDEO here, whatever the ad, unlike Audience Network, where the creative type
        // comes from the loaded ad.
        return AdCreativeType.VIDEO;
    }

    @Override
    boolean isVideo() {
        return true;
    }

    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
        if (image != null && imageView != null) {
            imageView.setImageDrawable(image.drawable);
        }
    }

    public void registerViewForInteraction(View view) {
        register(view, null, null);
    }

    public void registerViewForInteraction(View view, List<View> clickableViews) {
        register(view, null, clickableViews);
    }

    public void registerViewForInteraction(View view, MediaView mediaView, ImageView iconView) {
        registerViewForInteraction(view, mediaView, iconView, null);
    }

    public void registerViewForInteraction(View view, MediaView mediaView, ImageView iconView,
                                           List<View> clickableViews) {
        downloadAndDisplayImage(getAdIcon(), iconView);
        register(view, mediaView, clickableViews);
    }

    public void registerViewForInteraction(View view, MediaView mediaView, AdIconView iconView) {
        register(view, mediaView, null);
    }

    public void registerViewForInteraction(View view, MediaView mediaView, AdIconView iconView,
                                           List<View> clickableViews) {
        register(view, mediaView, clickableViews);
    }
}
