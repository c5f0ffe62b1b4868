/*
 * Shows a 50-pixel-high Facebook Audience Network banner inside a white RelativeLayout. Each load
 * first releases the previous AdView and layout, then creates new ones and starts the request. SDK
 * callbacks reach the user listener through one lazily created forwarder, which release does not
 * clear. The user listener also lasts across loads.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdListener
import com.facebook.ads.AdSize
import com.facebook.ads.AdView

class FBLowerBannerAd {
    private var adView: AdView? = null
    private var bannerLayout: RelativeLayout? = null
    private var userListener: AdListener? = null
    private var adListener: AdListener? = null

    private fun getAdListener(): AdListener? {
        if (adListener == null) {
            adListener = BannerAdListenerForwarder(this)
        }
        return adListener
    }

    /**
     * Reads userListener on each callback, so changing it later affects requests already in
     * flight.
     */
    private class BannerAdListenerForwarder(
        private val bannerAd: FBLowerBannerAd
    ) : AdListener {
        override fun onLoggingImpression(ad: Ad?) {
            bannerAd.userListener?.onLoggingImpression(ad)
        }

        override fun onAdClicked(ad: Ad?) {
            bannerAd.userListener?.onAdClicked(ad)
        }

        override fun onError(ad: Ad?, adError: AdError?) {
            bannerAd.userListener?.onError(ad, adError)
        }

        override fun onAdLoaded(ad: Ad?) {
            bannerAd.userListener?.onAdLoaded(ad)
        }
    }

    /**
     * With a null context no layout is made, so load leaves bannerLayout null and getBannerAdView
     * returns null.
     */
    private fun createLayout(context: Context?) {
        if (context == null) {
            return
        }
        bannerLayout?.let {
            it.removeAllViews()
            (it.parent as? ViewGroup)?.removeView(it)
        }
        bannerLayout = RelativeLayout(context)
        bannerLayout?.setBackgroundColor(Color.WHITE)
    }

    fun getBannerAdView(): View? {
        return bannerLayout
    }

    fun getBannerAd(): AdView? {
        return adView
    }

    fun load(context: Context?, placementId: String) {
        // Destroys any previous AdView and detaches its layout before new ones are created.
        release()
        val adView = AdView(context, placementId, AdSize.BANNER_HEIGHT_50)
        this.adView = adView

        createLayout(context)
        bannerLayout?.addView(adView)

        // The listener is set after the view is attached, and loading starts last.
        adView.setAdListener(getAdListener())
        adView.loadAd()
    }

    fun release() {
        // destroy is called before the reference is dropped, so the old banner stops before a new
        // one replaces it.
        adView?.destroy()
        adView = null
        bannerLayout?.removeAllViews()
        (bannerLayout?.parent as? ViewGroup)?.removeView(bannerLayout)
        bannerLayout = null
    }

    fun setNativeAdListener(listener: AdListener?) {
        userListener = listener
    }
}
