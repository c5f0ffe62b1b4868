/*
 * Wraps one native ad from the com.facebook.ads SDK and builds its on-screen layout in code.
 * load() creates a fresh MediaView with a video renderer and starts the request, and the ad is
 * kept only when the SDK reports it loaded. setup() then builds a white RelativeLayout holding a
 * media area and a bottom strip with icon, texts and a call-to-action button, registers it for
 * interaction, and sizes it. The resize methods find those parts again by the companion ids and
 * scale them from one width and height. Private forwarders pass SDK callbacks on to whatever
 * listeners are set at that moment, and release() clears all state.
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
import com.facebook.ads.AdIconView
import com.facebook.ads.DefaultMediaViewVideoRenderer
import com.facebook.ads.MediaView
import com.facebook.ads.MediaViewListener
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdListener

class FBHighNativeAd {

    /**
     * Ids are set on the generated views so that setup() and the resize methods can find them with
     * findViewById after the layout is built.
     */
    companion object {
        // View ids used to find the generated ad parts again when resizing
        internal const val MEDIAVIEW_ID = 101
        internal const val ADICON_ID = 102
        internal const val ADVERTISER_NAME_ID = 103
        internal const val BODY_TEXT_ID = 104
        internal const val ADCHOICES_LABEL_ID = 105
        internal const val CALL_TO_ACTION_ID = 106
        internal const val ADCONTENT_ID = 107
    }

    /**
     * Stays null from the start of load() until onAdLoaded, so isLoaded(), setup() and the
     * registerViewForInteraction overloads do nothing in that window.
     */
    var nativeAd: NativeAd? = null
        private set

    /**
     * Rebuilt by every setup() call and dropped by release().
     */
    private var container: RelativeLayout? = null

    /**
     * Replaced on every load() and reused across repeated setup() calls for the same load.
     */
    var mediaView: MediaView? = null
        private set
    private var videoRenderer: DefaultMediaViewVideoRenderer? = null
    private var nativeAdListener: NativeAdListener? = null
    private var mediaViewListener: MediaViewListener? = null
    private var fbNativeAdListener: FBHighNativeAdListener? = null
    private var fbMediaViewListener: FBHighMediaViewListener? = null

    fun getNativeAdView(): View? {
        return container
    }

    /**
     * Call this first, then wait for onAdLoaded before calling setup().
     */
    fun load(context: Context?, placementId: String) {
        // Clears the old ad so the ad from the previous request is not used while the new one
        // loads.
        nativeAd = null
        createMediaView(context)
        // The ad is only stored once it has been loaded (see onAdLoaded)
        val ad = NativeAd(context, placementId)
        ad.setAdListener(getNativeAdListener())
        ad.loadAd()
    }

    /**
     * Needs a loaded ad; otherwise it returns without building anything.
     */
    fun setup(
        context: Context?, width: Int, height: Int
    ) {
        if (context == null) {
            return
        }
        val ad = nativeAd ?: return
        // Detaches the ad from any container built by an earlier setup() before a new container
        // replaces it.
        ad.unregisterView()
        resetContainer(context)
        buildMediaLayout(context, ad)
        buildAdContent(context, ad)
        container ?: return
        // The button is clickable only if buildAdContent created it, which requires the ad to have
        // call-to-action text.
        val clickableViews = ArrayList<View>()
        container?.findViewById<View>(CALL_TO_ACTION_ID)?.
            let { view ->
                clickableViews.add(view)
            }
        val iconView = container?.findViewById<View>(ADICON_ID)
        // The overload that takes an icon view is used only when the ad supplied an icon and
        // buildAdContent added an AdIconView.
        if (iconView is AdIconView) {
            ad.registerViewForInteraction(container, mediaView, iconView, clickableViews)
        } else {
            ad.registerViewForInteraction(container, mediaView, clickableViews)
        }
        changeNativeAdViewSize(width, height)
    }

    /**
     * Same as the other setup(), but any caller views are registered as clickable in addition to
     * the generated button.
     */
    fun setup(
        context: Context?, width: Int, height: Int, _clickableViews: ArrayList<View>?
    ) {
        if (context == null) {
            return
        }
        val ad = nativeAd ?: return
        ad.unregisterView()
        resetContainer(context)
        buildMediaLayout(context, ad)
        buildAdContent(context, ad)
        container ?: return
        val clickableViews = ArrayList<View>()
        container?.findViewById<View>(CALL_TO_ACTION_ID)?.
        let { view ->
            clickableViews.add(view)
        }
        // Null adds nothing, and duplicates of the button are added as given.
        _clickableViews?.forEach { view ->
            clickableViews.add(view)
        }
        val iconView = container?.findViewById<View>(ADICON_ID)
        if (iconView is AdIconView) {
            ad.registerViewForInteraction(container, mediaView, iconView, clickableViews)
        } else {
            ad.registerViewForInteraction(container, mediaView, clickableViews)
        }
        changeNativeAdViewSize(width, height)
    }

    /**
     * Resizes only the video renderer, not the container or the text strip; it does nothing before
     * load() has created a media view.
     */
    fun changeMediaViewSize(width: Int, height: Int) {
        mediaView ?: return
        videoRenderer?.run {
            layoutParams = RelativeLayout.LayoutParams(width, height)
            // Inner control of the renderer: second child of its root layout
            val rootLayout = getChildAt(0) as? RelativeLayout
            val controlLayout = rootLayout?.getChildAt(1) as? RelativeLayout
            val textView = controlLayout?.getChildAt(0) as? TextView
            textView?.let { view ->
                val iconSize = (height / 7f).toInt()
                view.layoutParams.width = iconSize
                view.layoutParams.height = iconSize
            }
        }
    }

    /**
     * Uses FrameLayout params centred in the parent, so the container is meant to sit in a
     * FrameLayout; it does nothing before setup() has built a container.
     */
    fun changeNativeAdViewSize(width: Int, height: Int) {
        container?.run {
            layoutParams = FrameLayout.LayoutParams(width, height, Gravity.CENTER)
            resizeMediaViews(this, width, height)
            resizeTextViews(this, width, height)
        }
    }

    /**
     * Each overload passes its arguments straight to the SDK ad and does nothing while no ad is
     * loaded.
     */
    fun registerViewForInteraction(
        view: View,
        mediaView: MediaView
    ) {
        nativeAd?.registerViewForInteraction(view, mediaView)
    }

    fun registerViewForInteraction(
        view: View,
        mediaView: MediaView,
        imageView: ImageView?
    ) {
        nativeAd?.registerViewForInteraction(view, mediaView, imageView)
    }

    fun registerViewForInteraction(
        view: View,
        mediaView: MediaView,
        imageView: ImageView?,
        clickableViews: List<View>?
    ) {
        nativeAd?.registerViewForInteraction(view, mediaView, imageView,
            clickableViews)
    }

    fun registerViewForInteraction(
        view: View,
        mediaView: MediaView,
        adIconView: AdIconView?
    ) {
        nativeAd?.registerViewForInteraction(view, mediaView, adIconView)
    }

    fun registerViewForInteraction(
        view: View,
        mediaView: MediaView,
        adIconView: AdIconView?,
        clickableViews: List<View>?
    ) {
        nativeAd?.registerViewForInteraction(view, mediaView, adIconView,
            clickableViews)
    }

    fun registerViewForInteraction(
        view: View,
        mediaView: MediaView,
        clickableViews: List<View>?
    ){
        nativeAd?.registerViewForInteraction(view, mediaView, clickableViews)
    }

    /**
     * Read by the forwarder at the moment each callback arrives, so the listener can be set before
     * or after load().
     */
    fun setNativeAdListener(listener: FBHighNativeAdListener?) {
        fbNativeAdListener = listener
    }

    fun setMediaViewListener(listener: FBHighMediaViewListener?) {
        fbMediaViewListener = listener
    }

    /**
     * True only when an ad has been stored, the SDK reports it loaded, and it has not been
     * invalidated.
     */
    fun isLoaded(): Boolean {
        val ad = nativeAd ?: return false
        return ad.isAdLoaded && !ad.isAdInvalidated
    }

    fun isVideoAd(): Boolean {
        val ad = nativeAd ?: return false
        return ad.adCreativeType === NativeAd.AdCreativeType.VIDEO
    }

    /**
     * Unregisters views before the references are dropped; after this, callbacks still in flight
     * reach no listener, and a later load() creates new forwarders.
     */
    fun release() {
        nativeAd?.unregisterView()
        nativeAd = null
        container = null
        mediaView = null
        videoRenderer = null
        nativeAdListener = null
        mediaViewListener = null
        fbNativeAdListener = null
        fbMediaViewListener = null
    }

    private fun resetContainer(context: Context?) {
        context ?: return
        // The old container is emptied and taken out of its parent so the new one can be attached
        // to the view tree in its place.
        container?.let { container ->
            container.removeAllViews()
            (container.parent as? ViewGroup)?.removeView(container)
        }
        container = RelativeLayout(context)
        container?.setBackgroundColor(Color.WHITE)
    }

    /**
     * Adds the media view and the AdChoices badge to one layout; that layout goes into the
     * container before the ad content, so the content strip is drawn over it.
     */
    private fun buildMediaLayout(context: Context?, ad: NativeAd) {
        context ?: return
        val mediaLayout = RelativeLayout(context)
        mediaView?.let { view ->
            // On a repeated setup the view is still in the old media layout.
            (view.parent as? ViewGroup)?.removeView(view)
            mediaLayout.addView(view)
        }
        ad.adChoicesIcon?.let {
            // Pinned to the top right of the media area with a 4 dp right margin; resizeMediaViews
            // sizes it later.
            val choicesView = AdChoicesView(context, ad, true).apply {
                id = ADCHOICES_LABEL_ID
                layoutParams = RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply {
                    addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                    addRule(RelativeLayout.ALIGN_PARENT_TOP)
                    rightMargin = dpToPx(context, 4).toInt()
                }
            }
            mediaLayout.addView(choicesView)
        }
        // With no media view and no AdChoices icon, nothing is added to the container.
        if (mediaLayout.childCount <= 0) {
            return
        }
        container?.addView(mediaLayout)
    }

    /**
     * Builds the bottom strip: icon on the left, button on the right, and a vertical text column
     * between them; resizeTextViews sets its height.
     */
    private fun buildAdContent(context: Context?, ad: NativeAd) {
        context ?: return
        val adContent = RelativeLayout(context).apply {
            id = ADCONTENT_ID
            layoutParams = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            }
        }
        ad.adIcon?.let {
            val iconView = AdIconView(context).apply {
                id = ADICON_ID
                layoutParams = RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply {
                    addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                    addRule(RelativeLayout.CENTER_VERTICAL)
                    leftMargin = dpToPx(context, 4).toInt()
                }
            }
            adContent.addView(iconView)
        }
        // Both checks must pass: the text must be non-null and the SDK must report a call to
        // action.
        ad.adCallToAction?.let { callToAction ->
            if (ad.hasCallToAction()) {
                val button = TextView(context).apply {
                    id = CALL_TO_ACTION_ID
                    text = callToAction
                    gravity = Gravity.CENTER
                    setTextColor(Color.WHITE)
                    // Rounded 5 dp corners with a solid blue fill, used as the button background.
                    GradientDrawable().apply {
                        cornerRadius = dpToPx(context, 5)
                    }.also { drawable ->
                        drawable.setColor(Color.parseColor("#4286F4"))
                    }.also { drawable ->
                        setBackgroundDrawable(drawable)
                    }
                    val padding = dpToPx(context, 4).toInt()
                    setPadding(padding, 0, padding, 0)
                    layoutParams = RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    ).apply {
                        addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                        addRule(RelativeLayout.CENTER_VERTICAL)
                        rightMargin = dpToPx(context, 4).toInt()
                    }
                }
                adContent.addView(button)
            }
        }
        // Placed to the right of the icon and to the left of the button by their ids, with 4 dp
        // gaps on each side.
        val textLayout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_VERTICAL
            layoutParams = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                addRule(RelativeLayout.RIGHT_OF, ADICON_ID)
                addRule(RelativeLayout.LEFT_OF, CALL_TO_ACTION_ID)
                addRule(RelativeLayout.CENTER_VERTICAL)
                leftMargin = dpToPx(context, 4).toInt()
                rightMargin = dpToPx(context, 4).toInt()
            }
        }
        ad.advertiserName?.let { name ->
            val nameView = TextView(context).apply {
                id = ADVERTISER_NAME_ID
                text = name
                setTypeface(Typeface.DEFAULT_BOLD)
                layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            }
            textLayout.addView(nameView)
        }
        ad.adBodyText?.let { bodyText ->
            val bodyView = TextView(context).apply {
                id = BODY_TEXT_ID
                text = bodyText
                layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            }
            textLayout.addView(bodyView)
        }
        // Empty layouts are left out, and if the strip has no children at all, it is not added to
        // the container.
        if (textLayout.childCount > 0) {
            adContent.addView(textLayout)
        }
        if (adContent.childCount <= 0) {
            return
        }
        container?.addView(adContent)
    }

    /**
     * Media view takes the full size; the renderer takes 80 % of the height, centred; for example,
     * height 720 gives 576 for the renderer, a 102 px control icon (720 / 7) and an 80 px
     * AdChoices badge (576 × 0.14 = 80.64).
     */
    private fun resizeMediaViews(container: RelativeLayout, width: Int, height: Int) {
        val viewHeightWithoutPadding = (height * 0.8).toInt()
        mediaView?.run {
            layoutParams = RelativeLayout.LayoutParams(width, height).apply {
                addRule(RelativeLayout.ALIGN_PARENT_TOP)
            }
        }
        videoRenderer?.run {
            layoutParams = RelativeLayout.LayoutParams(width, viewHeightWithoutPadding).apply {
                addRule(RelativeLayout.CENTER_HORIZONTAL)
            }
            val rootLayout = getChildAt(0) as? RelativeLayout
            val controlLayout = rootLayout?.getChildAt(1) as? RelativeLayout
            // Unlike changeMediaViewSize, any view type in that slot is sized here, not only a
            // TextView.
            controlLayout?.getChildAt(0)?.let { view ->
                val iconSize: Int = height / 7
                view.layoutParams.width = iconSize
                view.layoutParams.height = iconSize
            }
        }
        (container.findViewById<View>(ADCHOICES_LABEL_ID) as? AdChoicesView)?.run {
            val iconSize = (viewHeightWithoutPadding * 0.14).toInt()
            layoutParams = layoutParams.apply {
                this.width = iconSize
                this.height = iconSize
            }
        }
    }

    // Ratio of the view's aspect to 16:9, or 1 for an empty size
    private fun computeAspectScale(width: Int, height: Int): Float {
        if (width <= 0 || height <= 0) {
            return 1f
        }
        return width / height.toFloat() / 1.7777778f
    }

    /**
     * All sizes derive from one base value, height × 0.2 × aspect scale; for 1280×720 the base is
     * 144, so the strip is 144 px high, the icon and button are 115 px, and the button, name and
     * body text are 43.2, 57.6 and 28.8 px.
     */
    private fun resizeTextViews(container: RelativeLayout, width: Int, height: Int) {
        val fontSize = height * 0.2 * computeAspectScale(width, height)
        (container.findViewById<View>(ADCONTENT_ID) as? RelativeLayout)?.run {
            layoutParams = layoutParams.apply {
                this.height = fontSize.toInt()
            }
        }
        (container.findViewById<View>(ADICON_ID) as? AdIconView)?.run {
            layoutParams.run {
                val iconSize = (fontSize * 0.8).toInt()
                layoutParams.height = iconSize
                layoutParams.width = iconSize
            }
        }
        (container.findViewById<View>(CALL_TO_ACTION_ID) as? TextView)?.run {
            layoutParams.height = (fontSize * 0.8).toInt()
            this.setTextSize(TypedValue.COMPLEX_UNIT_PX, (fontSize * 0.3).toFloat())
        }
        (container.findViewById<View>(ADVERTISER_NAME_ID) as? TextView)?.run {
            this.setTextSize(TypedValue.COMPLEX_UNIT_PX, (fontSize * 0.4).toFloat())
        }
        (container.findViewById<View>(BODY_TEXT_ID) as? TextView)?.run {
            this.setTextSize(TypedValue.COMPLEX_UNIT_PX, (fontSize * 0.2).toFloat())
        }
    }

    /**
     * Created once and reused for every later load() until release() clears it.
     */
    private fun getNativeAdListener(): NativeAdListener? {
        if (nativeAdListener == null) {
            nativeAdListener = NativeAdListenerForwarder(this)
        }
        return nativeAdListener
    }

    /**
     * Holds the owner rather than the listener itself, so a listener set after loading still
     * receives callbacks.
     */
    private class NativeAdListenerForwarder(private val owner: FBHighNativeAd)
        : NativeAdListener {

        override fun onAdClicked(ad: Ad?) {
            owner.fbNativeAdListener?.onAdClicked(ad)
        }

        override fun onAdLoaded(ad: Ad?) {
            // The ad is stored before the caller is told, so the callback can call isLoaded() or
            // setup() right away.
            ad?.let { owner.nativeAd = it as NativeAd }
            owner.fbNativeAdListener?.onAdLoaded(ad)
        }

        override fun onError(ad: Ad?, error: AdError?) {
            owner.fbNativeAdListener?.onError(ad, error)
        }

        override fun onLoggingImpression(ad: Ad?) {
            owner.fbNativeAdListener?.onLoggingImpression(ad)
        }

        override fun onMediaDownloaded(ad: Ad?) {
            owner.fbNativeAdListener?.onMediaDownloaded(ad)
        }
    }

    private class MediaViewListenerForwarder(private val owner: FBHighNativeAd)
        : MediaViewListener {

        override fun onComplete(mediaView: MediaView?) {
            owner.fbMediaViewListener?.onComplete(mediaView)
        }

        override fun onEnterFullscreen(mediaView: MediaView?) {
            owner.fbMediaViewListener?.onEnterFullscreen(mediaView)
        }

        override fun onExitFullscreen(mediaView: MediaView?) {
            owner.fbMediaViewListener?.onExitFullscreen(mediaView)
        }

        override fun onFullscreenBackground(mediaView: MediaView?) {
            owner.fbMediaViewListener?.onFullscreenBackground(mediaView)
        }

        override fun onFullscreenForeground(mediaView: MediaView?) {
            owner.fbMediaViewListener?.onFullscreenForeground(mediaView)
        }

        override fun onPause(mediaView: MediaView?) {
            owner.fbMediaViewListener?.onPause(mediaView)
        }

        override fun onPlay(mediaView: MediaView?) {
            owner.fbMediaViewListener?.onPlay(mediaView)
        }

        override fun onVolumeChange(mediaView: MediaView?, volume: Float) {
            owner.fbMediaViewListener?.onVolumeChange(mediaView, volume)
        }
    }

    /**
     * Converts using the screen density, for example 4 dp at density 2.0 gives 8 px.
     */
    private fun dpToPx(context: Context, dp: Int): Float {
        return dp * context.resources.displayMetrics.density
    }

    /**
     * Does nothing when context is null, which leaves mediaView and videoRenderer from the
     * previous load.
     */
    private fun createMediaView(context: Context?) {
        context ?: return
        MediaView(context).apply {
            id = MEDIAVIEW_ID
            // The renderer is kept in a field so that the resize methods can reach its inner
            // views.
            this@FBHighNativeAd.videoRenderer = DefaultMediaViewVideoRenderer(context)
            this@FBHighNativeAd.videoRenderer?.let {
                setVideoRenderer(it)
            }
            setListener(getMediaViewListener())
        }.also {
            mediaView = it
        }
    }

    /**
     * Created once on first use, like the native ad forwarder, and cleared by release().
     */
    private fun getMediaViewListener(): MediaViewListener? {
        if (mediaViewListener == null) {
            mediaViewListener = MediaViewListenerForwarder(this)
        }
        return mediaViewListener
    }
}
