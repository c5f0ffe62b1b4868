/* Stand-in for the Facebook Audience Network SDK's NativeAdBase (stubs/, see README). */
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class NativeAdBase implements Ad {
    static final int NO_FILL = 1001;
    private static final long VALID_MS = 60 * 60 * 1000L;

    public static class Image {
        final GradientDrawable drawable = new GradientDrawable();

        Image(int size) {
            drawable.setColor(Color.LTGRAY);
            drawable.setSize(size, size);
        }
    }

    final Handler handler = new Handler(Looper.getMainLooper());
    private final String placementId;
    private AdListener listener;
    private long loadedAt = -1;
    private Image adIcon;
    private Image adChoicesIcon;
    private final List<View> clickables = new ArrayList<>();
    MediaView mediaView;
    private boolean impressionLogged;

    NativeAdBase(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(AdListener adListener) {
        listener = adListener;
    }

    // Fills for a non-blank placement: onMediaDownloaded (NativeAdListener only), then onAdLoaded.
    public void loadAd() {
        // Fills at once for any non-blank placement without a request, while Audience Network
        // fetches the ad over the network.
        handler.post(() -> {
            if (placementId == null || placementId.trim().isEmpty()) {
                if (listener != null) listener.onError(this, new AdError(NO_FILL, "No fill"));
                return;
            }
            loadedAt = SystemClock.elapsedRealtime();
            // Icons are plain gray squares here rather than images from the loaded ad.
            adIcon = new Image(128);
            adChoicesIcon = new Image(32);
            impressionLogged = false;
            if (listener instanceof NativeAdListener) ((NativeAdListener) listener).onMediaDownloaded(this);
            if (listener != null) listener.onAdLoaded(this);
        });
    }

    public boolean isAdLoaded() {
        return loadedAt >= 0;
    }

    // A loaded ad expires an hour after it was loaded.
    public boolean isAdInvalidated() {
        return isAdLoaded() && SystemClock.elapsedRealtime() - loadedAt > VALID_MS;
    }

    public Image getAdIcon() {
        return adIcon;
    }

    public Image getAdChoicesIcon() {
        return adChoicesIcon;
    }

    public String getAdTitle() {
        // Title, body, advertiser and call to action are fixed strings here, not the loaded ad's
        // text.
        return isAdLoaded() ? "Facebook native title" : null;
    }

    public String getAdBody() {
        return isAdLoaded() ? "Facebook native body" : null;
    }

    public String getAdvertiserName() {
        return isAdLoaded() ? "Facebook advertiser" : null;
    }

    public String getAdBodyText() {
        return getAdBody();
    }

    public String getAdCallToAction() {
        return isAdLoaded() ? "Learn more" : null;
    }

    public boolean hasCallToAction() {
        return isAdLoaded();
    }

    public void registerViewForInteraction(View view, MediaView mediaView) {
        register(view, mediaView, null);
    }

    public void registerViewForInteraction(View view, MediaView mediaView, List<View> clickableViews) {
        register(view, mediaView, clickableViews);
    }

    // The clickable views (or the whole view without a list) report onAdClicked; the first
    // registration logs the impression and, for a video ad, plays the media: onPlay, onComplete.
    void register(View view, MediaView media, List<View> clickableViews) {
        // Without a MediaView argument, the one bound by MediaView.setNativeAd plays.
        MediaView bound = media != null ? media : mediaView;
        unregisterView();
        for (View v : clickableViews != null ? clickableViews : Collections.singletonList(view)) {
            if (v == null) continue;
            v.setOnClickListener(c -> {
                if (listener != null) listener.onAdClicked(this);
            });
            clickables.add(v);
        }
        mediaView = bound;
        if (impressionLogged) {
            return;
        }
        impressionLogged = true;
        // The impression is logged on registration itself, while Audience Network waits until the
        // ad is on screen.
        handler.post(() -> {
            if (listener != null) listener.onLoggingImpression(this);
        });
        MediaView played = mediaView;
        if (played != null && isVideo()) {
            handler.post(() -> {
                if (played.listener != null) played.listener.onPlay(played);
            });
            handler.post(() -> {
                if (played.listener != null) played.listener.onComplete(played);
            });
        }
    }

    boolean isVideo() {
        return false;
    }

    public void unregisterView() {
        for (View v : clickables) {
            v.setOnClickListener(null);
        }
        clickables.clear();
        mediaView = null;
    }
}
