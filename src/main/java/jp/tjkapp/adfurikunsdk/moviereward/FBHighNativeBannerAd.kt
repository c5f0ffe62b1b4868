/*
 * Wraps a Facebook Audience Network native banner ad in a LinearLayout that callers can embed.
 * load starts a request through a private forwarder, and the ad object is stored only when
 * onAdLoaded arrives. setup then builds the layout and renders the ad into it, and
 * changeNativeAdViewSize resizes the layout and renders it again. Every listener callback is
 * passed on to the user listener. release drops the ad, the layout and both listeners.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout

import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdIconView
import com.facebook.ads.NativeAdListener
import com.facebook.ads.NativeAdViewAttributes
import com.facebook.ads.NativeBannerAd
import com.facebook.ads.NativeBannerAdView

class FBHighNativeBannerAd {
    /**
     * Assigned only in the forwarder's onAdLoaded. It stays null from load until that callback,
     * and again after release.
     */
    private var nativeBannerAd: NativeBannerAd? = null
    private var bannerLayout: LinearLayout? = null
    /**
     * These style values go into every render, in both renderAd and refreshAdView.
     */
    private var viewType = NativeBannerAdView.Type.HEIGHT_100
    private var backgroundColor = Color.WHITE
    private var titleTextColor = Color.rgb(144, 148, 156)
    private var buttonTextColor = Color.WHITE
    private var descriptionTextColor = Color.rgb(78, 86, 101)
    private var buttonColor = Color.rgb(64, 128, 255)
    private var userListener: FBHighNativeAdListener? = null
    private var nativeAdListener: NativeAdListener? = null

    /**
     * Creates one forwarder lazily and reuses it across loads until release clears it.
     */
    private fun getNativeAdListener(): NativeAdListener? {
        if (nativeAdListener == null) {
            nativeAdListener = NativeAdListenerForwarder(this)
        }
        return nativeAdListener
    }

    /**
     * Reads userListener at callback time, so a listener set after load still receives the events.
     */
    private class NativeAdListenerForwarder(
        private val bannerAd: FBHighNativeBannerAd
    ) : NativeAdListener {
        override fun onAdClicked(ad: Ad?) {
            bannerAd.userListener?.onAdClicked(ad)
        }

        override fun onMediaDownloaded(ad: Ad?) {
            bannerAd.userListener?.onMediaDownloaded(ad)
        }

        override fun onLoggingImpression(ad: Ad?) {
            bannerAd.userListener?.onLoggingImpression(ad)
        }

        override fun onError(ad: Ad?, adError: AdError?) {
            bannerAd.userListener?.onError(ad, adError)
        }

        override fun onAdLoaded(ad: Ad?) {
            if (ad != null) {
                // Storing the ad here is what lets setup, isLoaded and registerViewForInteraction
                // see it. A null ad leaves the field as it was, which is null after load.
                bannerAd.nativeBannerAd = ad as NativeBannerAd
            }
            bannerAd.userListener?.onAdLoaded(ad)
        }
    }

    private fun createLayout(context: Context) {
        // Empties the old layout and detaches it from any parent before it is replaced.
        bannerLayout?.let {
            it.removeAllViews()
            (it.parent as? ViewGroup)?.removeView(it)
        }
        bannerLayout = LinearLayout(context)
        // The layout stays white whatever backgroundColor is; backgroundColor only styles the
        // rendered ad view.
        bannerLayout?.setBackgroundColor(Color.WHITE)
    }

    private fun renderAd(context: Context, ad: NativeBannerAd) {
        val attrs = NativeAdViewAttributes()
            .setBackgroundColor(backgroundColor)
            .setTitleTextColor(titleTextColor)
            .setDescriptionTextColor(descriptionTextColor)
            .setButtonBorderColor(buttonColor)
            .setButtonTextColor(buttonTextColor)
            .setButtonColor(buttonColor)

        val adView = NativeBannerAdView.render(context, ad, viewType, attrs)

        // Index 0 puts the ad view before any other child.
        bannerLayout?.addView(adView, 0)
    }

    fun setup(context: Context?) {
        // Does nothing without a context, before onAdLoaded, or while the current layout is
        // attached to a parent. Rendering happens only once per detached or missing layout.
        if (context == null || bannerLayout?.parent != null || nativeBannerAd == null) {
            return
        }

        createLayout(context)
        renderAd(context, nativeBannerAd!!)
    }

    private fun refreshAdView(context: Context?) {
        if (context == null) {
            return
        }
        // Renders again only when the stored ad reports loaded. Otherwise the layout keeps its
        // current children.
        if (nativeBannerAd != null && nativeBannerAd!!.isAdLoaded) {
            if (bannerLayout != null) {
                bannerLayout?.removeAllViews()
            }
            val attrs = NativeAdViewAttributes()
                .setBackgroundColor(backgroundColor)
                .setTitleTextColor(titleTextColor)
                .setDescriptionTextColor(descriptionTextColor)
                .setButtonBorderColor(buttonColor)
                .setButtonTextColor(buttonTextColor)
                .setButtonColor(buttonColor)

            val adView = NativeBannerAdView.render(context, nativeBannerAd, viewType, attrs)

            bannerLayout?.addView(adView, 0)
        }
    }

    /**
     * Does nothing before setup has made a layout. For example, width 320 and height 100 set
     * 320x100 pixel FrameLayout params centered by gravity, and the ad is then rendered again.
     */
    fun changeNativeAdViewSize(context: Context?, width: Int, height: Int) {
        if (bannerLayout != null) {
            bannerLayout?.layoutParams =
                FrameLayout.LayoutParams(width, height, Gravity.CENTER)
            refreshAdView(context)
        }
    }

    fun getNativeBannerAdView(): View? {
        return bannerLayout
    }

    fun getNativeBannerAd(): NativeBannerAd? {
        return nativeBannerAd
    }

    /**
     * This is false before onAdLoaded, after release, or once the SDK marks the ad invalidated.
     */
    val isLoaded: Boolean
        get() = nativeBannerAd != null && nativeBannerAd!!.isAdLoaded && !nativeBannerAd!!.isAdInvalidated

    fun load(context: Context, placementId: String) {
        // Unregisters the old ad's views before it is dropped, so a repeated load starts from an
        // empty state.
        nativeBannerAd?.unregisterView()
        nativeBannerAd = null
        // The loaded ad is stored by the listener in onAdLoaded
        val bannerAd = NativeBannerAd(context, placementId)
        bannerAd.setAdListener(getNativeAdListener())
        bannerAd.loadAd()
    }

    /**
     * Does nothing until an ad has been stored by onAdLoaded.
     */
    fun registerViewForInteraction(view: View, adIconView: AdIconView) {
        nativeBannerAd?.registerViewForInteraction(view, adIconView)
    }

    fun registerViewForInteraction(
        view: View,
        adIconView: AdIconView,
        clickableViews: List<View>
    ) {
        nativeBannerAd?.registerViewForInteraction(
            view,
            adIconView,
            clickableViews
        )
    }

    /**
     * The layout is not detached from its parent here. Because userListener is cleared,
     * setNativeAdListener must be called again before the next load.
     */
    fun release() {
        nativeBannerAd?.unregisterView()
        nativeBannerAd = null
        bannerLayout = null
        nativeAdListener = null
        userListener = null
    }

    fun setNativeAdListener(listener: FBHighNativeAdListener?) {
        userListener = listener
    }
}
