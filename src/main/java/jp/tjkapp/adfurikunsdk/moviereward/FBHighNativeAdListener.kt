/*
 * Ad-level events of the com.facebook.ads SDK, given as nullable Ad and AdError values; unlike
 * FBLowerNativeAdListener, it also has onMediaDownloaded.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import com.facebook.ads.Ad
import com.facebook.ads.AdError

/**
 * Receives the Facebook ad events that FBHighNativeAd, FBHighBannerAd and FBHighNativeBannerAd
 * pass on.
 */
interface FBHighNativeAdListener {
    fun onAdLoaded(ad: Ad?)
    fun onError(ad: Ad?, error: AdError?)
    fun onAdClicked(ad: Ad?)
    fun onLoggingImpression(ad: Ad?)
    fun onMediaDownloaded(ad: Ad?)
}
