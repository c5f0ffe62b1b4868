/*
 * Wraps a Facebook Audience Network NativeAd and builds a view for it. load makes a fresh
 * MediaView and starts a NativeAd load; the ad is stored only when its listener reports
 * onAdLoaded. setup then fills a white RelativeLayout container with a media area topped by an
 * AdChoices icon and a bottom footer holding the icon, a title/body column and a call-to-action
 * button, registers it for clicks and sizes it. Views share FBHighNativeAd ids so the resize
 * methods can find them again. Ad and media events reach the optional listeners through two
 * private forwarder classes; the expected order is load, onAdLoaded, setup, then getNativeAdView,
 * with release dropping every reference.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.facebook.ads.Ad
import com.facebook.ads.AdChoicesView
import com.facebook.ads.AdError
import com.facebook.ads.AdListener
import com.facebook.ads.MediaView
import com.facebook.ads.MediaViewListener
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAd.MediaCacheFlag
import java.util.ArrayList

class FBLowerNativeAd {

    /**
     * Replaced by each load; setup places it inside the media wrapper.
     */
    var mediaView: MediaView? = null
        private set
    /**
     * Stays null until AdListenerForwarder.onAdLoaded stores the loaded ad; load and release clear
     * it, so isLoaded and setup depend on it.
     */
    var nativeAd: NativeAd? = null
        private set

    /**
     * Root view handed out by getNativeAdView; each setup builds a new one through resetContainer.
     */
    private var container: RelativeLayout? = null
    /**
     * Forwarders are created lazily and reused across loads until release clears them.
     */
    private var adListener: AdListener? = null
    private var mediaListener: MediaViewListener? = null

    /**
     * Targets of the forwarders; while null, the matching events are dropped.
     */
    internal var nativeAdListener: FBLowerNativeAdListener? = null
    internal var mediaViewListener: FBLowerMediaViewListener? = null

    // Ratio of the given size's aspect to 16:9.
    private fun aspectRatio(width: Int, height: Int): Float {
        if (width > 0 && height > 0) {
            // Example: 1280x720 gives 1.0; 720x1280 gives 0.5625 / 1.7778 ≈ 0.316, so portrait
            // sizes shrink the footer.
            return (width.toFloat() / height) / (16f / 9f)
        }
        // A zero or negative side yields 1, leaving the footer at its base 20% height.
        return 1f
    }

    private fun dpToPx(context: Context, dp: Int): Float {
        // Example: 4 dp at density 2.0 is 8.0 px; callers truncate the result with toInt.
        return dp * context.resources.displayMetrics.density
    }

    private fun getAdListener(): AdListener {
        if (adListener == null) {
            adListener = AdListenerForwarder(this)
        }
        return adListener!!
    }

    private fun resetContainer(context: Context?) {
        if (context == null) {
            return
        }
        // The previous container is emptied and detached from its parent before the new one
        // replaces the reference.
        container?.run {
            removeAllViews()
            (parent as? ViewGroup)?.removeView(this)
        }
        container = RelativeLayout(context).apply {
            setBackgroundColor(Color.WHITE)
        }
    }

    private fun addMediaAndChoices(context: Context?, ad: NativeAd) {
        if (context == null) {
            return
        }
        // The wrapper has no layout params of its own; the MediaView inside it gets its size from
        // resizeAdViews.
        val mediaWrapper = RelativeLayout(context)
        mediaView?.run {
            setNativeAd(ad)
            // On a repeated setup the view is still in the old wrapper.
            (parent as? ViewGroup)?.removeView(this)
            mediaWrapper.addView(this)
        }
        // AdChoices is added only when the ad supplies an AdChoices icon.
        ad.adChoicesIcon?.run {
            val choicesWrapper = AdChoicesView(context, ad, true).apply {
                // resizeAdViews finds the AdChoices view by its id.
                id = FBHighNativeAd.ADCHOICES_LABEL_ID
            }
            RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                addRule(RelativeLayout.ALIGN_PARENT_TOP)
                rightMargin = dpToPx(context, 4).toInt()
            }.also {
                choicesWrapper.layoutParams = it
            }
            mediaWrapper.addView(choicesWrapper)
        }
        // An empty wrapper is not added, so the container has no media area when both parts are
        // missing.
        if (mediaWrapper.childCount > 0) {
            container?.addView(mediaWrapper)
        }
    }

    private fun resizeAdViews(layout: RelativeLayout, width: Int, height: Int) {
        // Media fills the top 80%: height 500 gives mediaHeight 400 and an AdChoices square of 56
        // px.
        val mediaHeight = (height * 0.8).toInt()
        mediaView?.run {
            val layoutParams = RelativeLayout.LayoutParams(width, mediaHeight).apply {
                addRule(RelativeLayout.ALIGN_PARENT_TOP)
            }
            setLayoutParams(layoutParams)
        }
        val size = (mediaHeight * 0.14).toInt()
        (layout.findViewById<View?>(FBHighNativeAd.ADCHOICES_LABEL_ID) as? AdChoicesView)?.run {
            // Changes the params set in addMediaAndChoices and reassigns them so the view picks up
            // the new size.
            layoutParams.apply {
                this.width = size
                this.height = size
            }.also {
                setLayoutParams(it)
            }
        }
    }

    private fun getMediaViewListener(): MediaViewListener {
        if (mediaListener == null) {
            mediaListener = MediaViewListenerForwarder(this)
        }
        return mediaListener!!
    }

    private fun createMediaView(context: Context?) {
        if (context == null) {
            return
        }
        // Each call makes a new MediaView whose events go to the forwarder shared with earlier
        // views.
        mediaView = MediaView(context).apply {
            // FBHighNativeAd's view ids link the views built here to the lookups in
            // resizeAdViews, resizeAdContent and setup.
            id = FBHighNativeAd.MEDIAVIEW_ID
            setListener(getMediaViewListener())
        }
    }

    private fun buildAdLayout(context: Context?, ad: NativeAd) {
        if (context == null) {
            return
        }
        val adWrapper = RelativeLayout(context).apply {
            // resizeAdContent finds this footer by its id. It is pinned to the container's bottom.
            id = FBHighNativeAd.ADCONTENT_ID
            layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
                    .apply {
                        addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                    }
        }
        // The icon is built only when the ad has one; without it, the column's RIGHT_OF rule has
        // no anchor.
        ad.adIcon?.run {
            ImageView(context).apply {
                NativeAd.downloadAndDisplayImage(ad.adIcon, this)
                id = FBHighNativeAd.ADICON_ID
                // Width starts as MATCH_PARENT, but resizeAdContent sets the icon to a square of
                // 80% of the footer height.
                RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT).apply {
                    addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                    addRule(RelativeLayout.CENTER_VERTICAL)
                    leftMargin = dpToPx(context, 4).toInt()
                }.also {
                    layoutParams = it
                }
            }.let { adWrapper.addView(it) }
        }
        ad.adCallToAction?.run {
            TextView(context).apply {
                id = FBHighNativeAd.CALL_TO_ACTION_ID
                text = ad.adCallToAction
                gravity = Gravity.CENTER
                setTextColor(Color.WHITE)
                setBackgroundDrawable(GradientDrawable().apply {
                    setCornerRadius(dpToPx(context, 5))
                    // Fixed blue rounded button; only horizontal padding is set because
                    // resizeAdContent fixes its height and text size.
                    setColor(Color.parseColor("#4286F4"))
                })
                val padding = dpToPx(context, 4).toInt()
                setPadding(padding, 0, padding, 0)
                RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT).apply {
                    addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                    addRule(RelativeLayout.CENTER_VERTICAL)
                    rightMargin = dpToPx(context, 4).toInt()
                }.also {
                    layoutParams = it
                }
            }.let { adWrapper.addView(it) }
        }
        // The two rules place this column between the icon and the call-to-action button. If
        // either view is absent, that rule has no anchor.
        LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_VERTICAL
            RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT).apply {
                addRule(RelativeLayout.RIGHT_OF, FBHighNativeAd.ADICON_ID)
                addRule(RelativeLayout.LEFT_OF, FBHighNativeAd.CALL_TO_ACTION_ID)
                addRule(RelativeLayout.CENTER_VERTICAL)
                leftMargin = dpToPx(context, 4).toInt()
                rightMargin = dpToPx(context, 4).toInt()
            }.also {
                layoutParams = it
            }
            // The title and body carry ids so resizeAdContent can scale their text.
            ad.adTitle?.run {
                TextView(context).apply {
                    id = FBHighNativeAd.ADVERTISER_NAME_ID
                    text = ad.adTitle
                    typeface = Typeface.DEFAULT_BOLD
                    layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                }.let { addView(it) }
            }
            ad.adBody?.run {
                TextView(context).apply {
                    id = FBHighNativeAd.BODY_TEXT_ID
                    text = ad.adBody
                    layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                }.let { addView(it) }
            }
        }.let {
            // The column is kept only if the ad had a title or a body.
            if (it.childCount > 0) {
                adWrapper.addView(it)
            }
        }
        // The footer is added only when at least one of its parts exists.
        if (adWrapper.childCount > 0) {
            container?.addView(adWrapper)
        }
    }

    private fun resizeAdContent(layout: RelativeLayout, width: Int, height: Int) {
        // Footer height is 20% of the height scaled by aspectRatio: 1280x720 gives 144 px, and
        // 720x1280 gives about 81 px.
        val adFooterHeight = height * 0.2 * aspectRatio(width, height)
        (layout.findViewById<View?>(FBHighNativeAd.ADCONTENT_ID) as? RelativeLayout)?.run {
            layoutParams.apply {
                this.height = adFooterHeight.toInt()
            }.also {
                layoutParams = it
            }
        }
        (layout.findViewById<View?>(FBHighNativeAd.ADICON_ID) as? ImageView)?.run {
            // The icon becomes a square of 80% of the footer height; for a 144 px footer that is
            // 115 px.
            layoutParams.run {
                (adFooterHeight * 0.8).toInt().let {
                    this.height = it
                    this.width = it
                }
            }
        }
        (layout.findViewById<View?>(FBHighNativeAd.CALL_TO_ACTION_ID) as? TextView)?.run {
            // The button is 80% of the footer high, with text at 30% (43.2 px for a 144 px
            // footer).
            layoutParams.run {
                (adFooterHeight * 0.8).toInt().let {
                    this.height = it
                }
            }
            setTextSize(TypedValue.COMPLEX_UNIT_PX, (adFooterHeight * 0.3).toFloat())
        }
        (layout.findViewById<View?>(FBHighNativeAd.ADVERTISER_NAME_ID) as? TextView)?.run {
            // Title text is 40% and body text 20% of the footer height, set in pixels so density
            // does not scale them again.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, (adFooterHeight * 0.4).toFloat())
        }
        (layout.findViewById<View?>(FBHighNativeAd.BODY_TEXT_ID) as? TextView)?.run {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, (adFooterHeight * 0.2).toFloat())
        }
    }

    /**
     * This changes the existing layout params in place and does nothing before setup has placed
     * the MediaView.
     */
    fun changeMediaViewSize(width: Int, height: Int) {
        mediaView?.run {
            layoutParams?.run {
                this.width = width
                this.height = height
            }
        }
    }

    /**
     * Does nothing before setup has made a container; the centering gravity applies when the host
     * is a FrameLayout.
     */
    fun changeNativeAdViewSize(width: Int, height: Int) {
        container?.let {
            it.layoutParams = FrameLayout.LayoutParams(width, height).apply {
                gravity = Gravity.CENTER
            }
            resizeAdViews(it, width, height)
            resizeAdContent(it, width, height)
        }
    }

    fun getNativeAdView(): View? {
        return container
    }

    fun isLoaded(): Boolean {
        // False when no ad has been stored yet.
        return nativeAd?.isAdLoaded ?: false
    }

    fun load(context: Context?, placementId: String) {
        // Unregistering and clearing the old ad first keeps isLoaded false until the new load's
        // onAdLoaded.
        nativeAd?.unregisterView()
        nativeAd = null
        createMediaView(context)
        // The new NativeAd is not stored here; it reaches nativeAd only through the listener's
        // onAdLoaded.
        NativeAd(context, placementId).apply {
            setAdListener(getAdListener())
        }.also {
            it.loadAd(MediaCacheFlag.ALL)
        }
    }

    fun registerViewForInteraction(view: View) {
        nativeAd?.registerViewForInteraction(view)
    }

    fun registerViewForInteraction(view: View, clickableViews: List<View>?) {
        nativeAd?.registerViewForInteraction(view, clickableViews)
    }

    /**
     * Clears every reference, including the forwarders, so a later load creates new ones; events
     * arriving after this are dropped.
     */
    fun release() {
        nativeAd?.unregisterView()
        nativeAd = null
        container = null
        mediaView = null
        adListener = null
        mediaListener = null
        nativeAdListener = null
        mediaViewListener = null
    }

    fun setMediaViewListener(listener: FBLowerMediaViewListener?) {
        mediaViewListener = listener
    }

    fun setNativeAdListener(listener: FBLowerNativeAdListener?) {
        nativeAdListener = listener
    }

    /**
     * Needs a context and a loaded ad, otherwise returns without change. The order matters:
     * unregister the old view, rebuild the container, add media and footer, register, and size
     * last because the resize methods look views up by id.
     */
    fun setup(context: Context?, width: Int, height: Int, _clickableViews: ArrayList<View>?) {
        context ?: return
        nativeAd?.run {
            unregisterView()
            resetContainer(context)
            addMediaAndChoices(context, this)
            buildAdLayout(context, this)
            container?.let {
                val clickableViews = mutableListOf<View>()
                // The call-to-action button, when present, is always clickable, followed by any
                // caller-supplied views.
                it.findViewById<View>(FBHighNativeAd.CALL_TO_ACTION_ID)?.run {
                    clickableViews.add(this)
                }
                _clickableViews?.let {
                    for (view in _clickableViews) {
                        clickableViews.add(view)
                    }
                }
                // This is the class's own method, which passes the container and clickable list to
                // nativeAd.
                registerViewForInteraction(it, clickableViews)
            }
            changeNativeAdViewSize(width, height)
        }
    }

    private class AdListenerForwarder(private val owner: FBLowerNativeAd) : AdListener {
        override fun onAdClicked(ad: Ad?) {
            owner.nativeAdListener?.onAdClicked(ad)
        }

        override fun onError(ad: Ad?, error: AdError?) {
            owner.nativeAdListener?.onError(ad, error)
        }

        override fun onAdLoaded(ad: Ad?) {
            // The ad is stored before the listener is told, so setup works when called from inside
            // onAdLoaded; an Ad that is not a NativeAd stores null.
            owner.nativeAd = ad as? NativeAd
            owner.nativeAdListener?.onAdLoaded(ad)
        }

        override fun onLoggingImpression(ad: Ad?) {
            owner.nativeAdListener?.onLoggingImpression(ad)
        }
    }

    /**
     * Reads owner.mediaViewListener on every event, so a listener set after load still receives
     * later callbacks.
     */
    private class MediaViewListenerForwarder(private val owner: FBLowerNativeAd) :
            MediaViewListener {

        override fun onComplete(mediaView: MediaView?) {
            owner.mediaViewListener?.onComplete(mediaView)
        }

        override fun onPlay(mediaView: MediaView?) {
            owner.mediaViewListener?.onPlay(mediaView)
        }

        override fun onEnterFullscreen(mediaView: MediaView?) {
            owner.mediaViewListener?.onEnterFullscreen(mediaView)
        }

        override fun onVolumeChange(mediaView: MediaView?, volume: Float) {
            owner.mediaViewListener?.onVolumeChange(mediaView, volume)
        }

        override fun onExitFullscreen(mediaView: MediaView?) {
            owner.mediaViewListener?.onExitFullscreen(mediaView)
        }

        override fun onPause(mediaView: MediaView?) {
            owner.mediaViewListener?.onPause(mediaView)
        }

        override fun onFullscreenForeground(mediaView: MediaView?) {
            owner.mediaViewListener?.onFullscreenForeground(mediaView)
        }

        override fun onFullscreenBackground(mediaView: MediaView?) {
            owner.mediaViewListener?.onFullscreenBackground(mediaView)
        }
    }

    companion object

}
