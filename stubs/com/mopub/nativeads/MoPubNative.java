/* Stand-in for the MoPub SDK's MoPubNative (stubs/, see README). */
package com.mopub.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * makeRequest fills a non-blank ad unit id with an ad of the kind the first registered renderer
 * draws (a VideoNativeAd for MoPubVideoNativeAdRenderer, else a StaticNativeAd), drawn by the first
 * renderer that supports it; a blank id gives NETWORK_NO_FILL, no supporting renderer
 * NATIVE_ADAPTER_CONFIGURATION_ERROR. The result comes on the main looper.
 */
public class MoPubNative {
    public interface MoPubNativeNetworkListener {
        void onNativeLoad(NativeAd nativeAd);

        void onNativeFail(NativeErrorCode errorCode);
    }

    private final String adUnitId;
    private final MoPubNativeNetworkListener listener;
    private final List<MoPubAdRenderer<?>> renderers = new ArrayList<>();

    public MoPubNative(Context context, String adUnitId, MoPubNativeNetworkListener listener) {
        this.adUnitId = adUnitId;
        this.listener = listener;
    }

    public void registerAdRenderer(MoPubAdRenderer<?> renderer) {
        renderers.add(renderer);
    }

    @SuppressWarnings("unchecked")
    public void makeRequest(RequestParameters requestParameters) {
        // Builds the ad from fixed texts without any network request, unlike the MoPub SDK, which
        // fetches the ad for the ad unit from its servers.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adUnitId == null || adUnitId.trim().isEmpty()) {
                listener.onNativeFail(NativeErrorCode.NETWORK_NO_FILL);
                return;
            }
            BaseNativeAd ad = !renderers.isEmpty() && renderers.get(0) instanceof MoPubVideoNativeAdRenderer ? new VideoNativeAd() : new StaticNativeAd();
            ad.setTitle("MoPub native title");
            ad.setText("MoPub native text");
            ad.setCallToAction("MoPub native call to action");
            for (MoPubAdRenderer<?> renderer : renderers) {
                if (renderer.supports(ad)) {
                    listener.onNativeLoad(new NativeAd(adUnitId, ad, (MoPubAdRenderer<BaseNativeAd>) renderer));
                    return;
                }
            }
            listener.onNativeFail(NativeErrorCode.NATIVE_ADAPTER_CONFIGURATION_ERROR);
        });
    }
}
