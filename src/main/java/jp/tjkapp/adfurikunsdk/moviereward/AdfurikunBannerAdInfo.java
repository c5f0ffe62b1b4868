/*
 * Adds no members; it marks info from a banner worker, so AdfurikunBanner can pick it out with a
 * type check.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

/** What a banner worker loaded, handed to AdfurikunBannerLoadListener.onBannerLoadFinish. */
public class AdfurikunBannerAdInfo extends AdfurikunMovieNativeAdInfo {
    public AdfurikunBannerAdInfo(NativeAdWorker worker, String adNetworkKey, String slotId) {
        super(worker, adNetworkKey, slotId);
    }
}
