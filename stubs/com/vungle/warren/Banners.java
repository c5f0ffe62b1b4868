/* Stand-in for the Vungle SDK's Banners (stubs/, see README). */
package com.vungle.warren;

import com.vungle.warren.error.VungleException;

import java.util.HashSet;
import java.util.Set;

public class Banners {
    private static final Set<String> LOADED = new HashSet<>();

    // After init, a non-blank placement loads (onAdLoad); otherwise onError.
    public static void loadBanner(String placementId, AdConfig.AdSize size, LoadAdCallback callback) {
        Vungle.HANDLER.post(() -> {
            if (!Vungle.isInitialized()) {
                callback.onError(placementId, new VungleException(Vungle.NOT_INITIALIZED, "Vungle is not initialized"));
            } else if (placementId == null || placementId.trim().isEmpty()) {
                callback.onError(placementId, new VungleException(Vungle.NO_SERVE, "no ad for placement"));
            } else {
                LOADED.add(placementId);
                callback.onAdLoad(placementId);
            }
        });
    }

    // Hands out the loaded banner once (posting onAdStart); null when none was loaded.
    public static VungleBanner getBanner(String placementId, AdConfig.AdSize size, PlayAdCallback callback) {
        if (!LOADED.remove(placementId)) return null;
        VungleBanner banner = new VungleBanner(Vungle.context, placementId, size, callback);
        Vungle.HANDLER.post(() -> callback.onAdStart(placementId));
        return banner;
    }
}
