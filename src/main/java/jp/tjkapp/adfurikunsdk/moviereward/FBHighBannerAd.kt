/*
 * Wraps a Facebook Audience Network banner of height 50 in a white RelativeLayout and forwards its
 * listener events to an optional FBHighNativeAdListener. load first releases any earlier ad and
 * container, then creates the AdView, places it in a fresh container, attaches the cached
 * NativeListener and starts loading. Callers show the container returned by getBannerAdView rather
 * than the AdView itself. release destroys the ad and detaches the container from its parent.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdSize
import com.facebook.ads.AdView
import com.facebook.ads.NativeAdListener

internal class FBHighBannerAd {
    private var bannerAd: AdView? = null
    private var bannerContainer: RelativeLayout? = null
    private var adListener: NativeAdListener? = null

    /**
     * Read when each callback fires, so it can be set or cleared after load; while it is null,
     * events are dropped.
     */
    private var nativeAdListener: FBHighNativeAdListener? = null

    private fun getNativeAdListener(): NativeAdListener {
        if(adListener == null) {
            adListener = NativeListener()
        }
        return adListener!!
    }

    /**
     * Inner so onAdLoaded can write the outer bannerAd field.
     */
    inner class NativeListener : NativeAdListener {
        override fun onAdClicked(ad: Ad?) {
            nativeAdListener?.onAdClicked(ad)
        }

        override fun onLoggingImpression(ad: Ad?) {
            nativeAdListener?.onLoggingImpression(ad)
        }

        override fun onMediaDownloaded(ad: Ad?) {
            nativeAdListener?.onMediaDownloaded(ad)
        }

        override fun onAdLoaded(ad: Ad?) {
            if (ad != null) {
                // Replaces bannerAd with the loaded ad object; a null ad leaves the AdView set by
                // load in place.
                bannerAd = ad as AdView
            }
            nativeAdListener?.onAdLoaded(ad)
        }

        override fun onError(ad: Ad?, adError: AdError?) {
            nativeAdListener?.onError(ad, adError)
        }
    }

    private fun recreateContainer(context: Context?) {
        context?.let {
            bannerContainer?.let {
                it.removeAllViews()
                (it.parent as? ViewGroup)?.removeView(it)
            }

            // With a null context no container is made, so load's addView is skipped and
            // getBannerAdView returns null.
            bannerContainer = RelativeLayout(context).also {
                it.setBackgroundColor(Color.WHITE)
            }
        }
    }

    fun getBannerAd() = bannerAd
    fun getBannerAdView(): View? = bannerContainer

    fun load(context: Context?, placementId: String) {
        release()
        bannerAd = AdView(context, placementId, AdSize.BANNER_HEIGHT_50).also {
            recreateContainer(context)
            bannerContainer?.addView(it)

            it.setAdListener(getNativeAdListener())
            it.loadAd()
        }
    }

    fun release() {
        bannerAd?.destroy()
        bannerAd = null

        bannerContainer?.removeAllViews()
        (bannerContainer?.parent as? ViewGroup)?.removeView(bannerContainer)
        bannerContainer = null
    }

    fun setNativeAdListener(listener: FBHighNativeAdListener?) {
        nativeAdListener = listener
    }
}
