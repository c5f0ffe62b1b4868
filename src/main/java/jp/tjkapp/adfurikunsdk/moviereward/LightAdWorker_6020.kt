/*
 * Adapts MoPub ads to the LightAdWorker lifecycle. It serves either a native ad or a MoPubView
 * banner at HEIGHT_250 as a rectangle, and isNativeAd() picks which. initWorker reads the ad unit
 * id, starts the MoPub SDK if needed and, for native ads, builds the MoPubNative requester;
 * preload then issues the request. Listener callbacks store the loaded NativeAd or MoPubView and
 * report success or failure to the base class, and isPrepared and getAdView read those same
 * fields. For native ads, setup renders the loaded ad into a fresh container, and setup and
 * changeAdSize scale the media, icon and text from the content size.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.graphics.Color
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.mopub.common.MoPub
import com.mopub.common.SdkConfiguration
import com.mopub.common.SdkInitializationListener
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubView
import com.mopub.nativeads.MediaLayout
import com.mopub.nativeads.MediaViewBinder
import com.mopub.nativeads.MoPubNative
import com.mopub.nativeads.MoPubStaticNativeAdRenderer
import com.mopub.nativeads.MoPubVideoNativeAdRenderer
import com.mopub.nativeads.NativeAd
import com.mopub.nativeads.NativeErrorCode
import com.mopub.nativeads.RequestParameters
import com.mopub.nativeads.VideoNativeAd
import com.mopub.nativeads.ViewBinder

internal class LightAdWorker_6020: LightAdWorker() {

    /**
     * Read once in initWorker. When it is blank the worker stays unconfigured and preload returns
     * at once. onBannerLoaded also compares against it.
     */
    private var adUnitId: String? = null
    /**
     * Set only by onNativeLoad with a non-null ad; isPrepared reports its presence for native ads.
     */
    private var nativeAd: NativeAd? = null
    /**
     * Created in initWorker only for native ads. preload reaches it through safe calls, so no
     * request is made while it is null.
     */
    private var mopubNative: MoPubNative? = null
    private var networkListener: MoPubNative.MoPubNativeNetworkListener? = null
    private var eventListener: NativeAd.MoPubNativeEventListener? = null
    /**
     * Holds a banner only after onBannerLoaded accepts it; while a load is running, this field is
     * null.
     */
    private var rectangleView: MoPubView? = null
    private var bannerListener: MoPubView.BannerAdListener? = null
    /**
     * Returned by getAdView for native ads and rebuilt on every setup call.
     */
    private var adContainer: RelativeLayout? = null
    /**
     * Set from the loaded ad's concrete type; it picks the layout in setup and which media view
     * resizeMediaViews sizes.
     */
    private var isVideoAd: Boolean = false

    companion object {
        const val KEY_AD_UNIT_ID = "ad_unit_id"
    }

    override fun initWorker() {
        LogUtil.debug("adfurikun", "${getUnitName()}: init")
        getActivity()?.also {
            // Without an activity nothing is configured, and adUnitId stays null.
            adUnitId = getOptions()?.getString(KEY_AD_UNIT_ID)
            if (adUnitId.isNullOrBlank()) {
                LogUtil.debug_e("adfurikun", "${getUnitName()}: init is failed. ad_unit_id is empty")
            }
            else {
                // Initialization is only started when not yet done. The listener only logs, so
                // neither the native requester nor a later preload waits for it to finish.
                if (!MoPub.isSdkInitialized()) {
                    // 未初期化の場合はSDKを初期化
                    val config = SdkConfiguration.Builder(adUnitId ?: "")
                    MoPub.initializeSdk(it, config.build(),
                        object : SdkInitializationListener {
                            override fun onInitializationFinished() {
                                LogUtil.debug("adfurikun", "${getUnitName()}: SdkInitializationListener.onInitializationFinished")
                            }
                        })
                }

                // アダプタSDKバージョン設定
                setSdkVersion("5.13.1")
                LogUtil.debug("adfurikun", getUnitName() + ": >>>>>> sdk_version:" + getSdkVersion())

                // Binding the requester to the network listener routes load results to
                // onNativeLoad and onNativeFail.
                if (isNativeAd()) {
                    getNetworkListener()?.also { listener ->
                        mopubNative = MoPubNative(it, adUnitId ?: "", listener)
                    }
                }
            }

        }
    }

    override fun isPrepared(): Boolean {
        // For rectangles readiness means a banner has been accepted; for native ads it means an ad
        // object was delivered.
        val isPrepared = if (isNativeAd()) nativeAd != null else rectangleView != null
        LogUtil.debug("adfurikun", "${getUnitName()}: try isPrepared: $isPrepared")
        return isPrepared
    }

    override fun preload() {
        // A blank id means initWorker did not configure the worker, so no request is attempted.
        if (adUnitId.isNullOrBlank()) {
            return
        }
        getActivity()?.also {
            super.preload()
            if (isNativeAd()) {
                // Both binders map the same view ids onto the video and image layouts that setup
                // later inflates. The ids here, in setup and in the resize helpers must stay in
                // step.
                val videoViewBinder = MediaViewBinder.Builder(R.layout.mopub_native_video_layout)
                    .mediaLayoutId(R.id.mopub_native_media)
                    .iconImageId(R.id.mopub_native_icon)
                    .titleId(R.id.mopub_native_title)
                    .textId(R.id.mopub_native_text)
                    .privacyInformationIconImageId(R.id.mopub_native_privacy_information_icon)
                    .callToActionId(R.id.mopub_native_call_to_action)
                val videoRenderer = MoPubVideoNativeAdRenderer(videoViewBinder.build())
                val staticViewBinder = ViewBinder.Builder(R.layout.mopub_native_image_layout)
                    .mainImageId(R.id.mopub_native_main_image)
                    .iconImageId(R.id.mopub_native_icon)
                    .titleId(R.id.mopub_native_title)
                    .textId(R.id.mopub_native_text)
                    .privacyInformationIconImageId(R.id.mopub_native_privacy_information_icon)
                    .callToActionId(R.id.mopub_native_call_to_action)
                val staticRenderer = MoPubStaticNativeAdRenderer(staticViewBinder.build())
                // Both renderers are registered before makeRequest so that either a static or a
                // video ad can be rendered.
                mopubNative?.registerAdRenderer(staticRenderer)
                mopubNative?.registerAdRenderer(videoRenderer)
                mopubNative?.makeRequest(RequestParameters.Builder().build())
            }
            else {
                // The previous banner is destroyed and dropped first, so isPrepared is false until
                // the new one is accepted.
                rectangleView?.also { view ->
                    view.destroy()
                    rectangleView = null
                }
                // 読み込み完了時にrectangleViewへ保持する
                MoPubView(it).also { view ->
                    view.setAdUnitId(adUnitId ?: "")
                    view.setAdSize(MoPubView.MoPubAdSize.HEIGHT_250)
                    view.setBannerAdListener(getBannerListener())
                    // Autorefresh is off, so each preload call loads the view once.
                    view.setAutorefreshEnabled(false)
                    view.loadAd()
                }
            }
        }
    }

    override fun play() {
        super.play()
        // Viewability checking starts only on the first play of a loaded rectangle. Native ads
        // start it from onImpression instead.
        if (!isNativeAd() && rectangleView != null && !isPlayStarted()) {
            setPlayStarted(true)
            createViewableChecker()
        }
    }

    override fun setup(contentWidth: Int, contentHeight: Int) {
        super.setup(contentWidth, contentHeight)
        if (isNativeAd()) {
            val activity = getActivity() ?: return

            // The old container is emptied and detached from its parent, so the replacement can be
            // attached without the old views lingering.
            adContainer?.also { container ->
                container.removeAllViews()
                val parentView = container.parent
                if (parentView is ViewGroup) {
                    parentView.removeView(container)
                }
            }
            adContainer = RelativeLayout(activity)
            adContainer?.setBackgroundColor(Color.WHITE)

            // isVideoAd has to be set by onNativeLoad beforehand. If setup runs before any load,
            // nativeAd is null and the new container stays empty.
            val layoutId = if (isVideoAd) {
                R.layout.mopub_native_video_layout
            } else {
                R.layout.mopub_native_image_layout
            }
            val view = LayoutInflater.from(activity).inflate(layoutId, null)
            val ad = nativeAd
            if (ad != null) {
                // The view is created, prepared for impression and click tracking, then filled
                // with ad content, in that order.
                val adView = ad.createAdView(activity, view as ViewGroup)
                ad.prepare(adView)

                ad.renderAdView(adView)
                val parent = adView.findViewById<RelativeLayout>(R.id.mopub_native_parent)
                // Sizing is applied only if the rendered layout contains mopub_native_parent;
                // otherwise the ad keeps its inflated sizes.
                if (parent != null) {

                    adView.layoutParams = RelativeLayout.LayoutParams(
                        contentWidth,
                        contentHeight
                    )

                    resizeMediaViews(parent, contentWidth, contentHeight)
                    resizeAdViews(parent, contentWidth, contentHeight)
                }

                // The event listener is attached after rendering, so impressions start viewability
                // checks and clicks reach notifyClick.
                ad.setMoPubNativeEventListener(getEventListener())
                adContainer?.addView(adView)
            }
        }
    }

    override fun changeAdSize(resizedContentWidth: Int, resizedContentHeight: Int) {
        super.changeAdSize(resizedContentWidth, resizedContentHeight)
        // Only the native view is resized here; a rectangle banner keeps the size the base class
        // gives it.
        if (isNativeAd()) {
            adContainer?.also { view ->
                val parent = view.findViewById<RelativeLayout>(R.id.mopub_native_parent)
                if (parent != null) {
                    parent.layoutParams = RelativeLayout.LayoutParams(
                        resizedContentWidth,
                        resizedContentHeight
                    )

                    resizeMediaViews(parent, resizedContentWidth, resizedContentHeight)
                    resizeAdViews(parent, resizedContentWidth, resizedContentHeight)
                }
            }
        }
    }

    private fun resizeMediaViews(parent: RelativeLayout, contentWidth: Int, contentHeight: Int) {
        // The media area takes 80% of the content height. For example, a height of 360 gives 288,
        // and the privacy icon then gets 288 * 0.14 = 40.32, truncated to 40 px square.
        val mediaHeight = (contentHeight * 0.8).toInt()
        if (isVideoAd) {
            parent.findViewById<MediaLayout>(R.id.mopub_native_media)?.also { mediaLayout ->
                mediaLayout.layoutParams = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    mediaHeight
                )
            }
        } else {
            parent.findViewById<ImageView>(R.id.mopub_native_main_image)?.also { imageView ->
                imageView.layoutParams = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    mediaHeight
                )
            }
        }
        parent.findViewById<ImageView>(R.id.mopub_native_privacy_information_icon)?.also { imageView ->
            val size = (mediaHeight * 0.14).toInt()
            imageView.layoutParams.also { param ->
                param.width = size
                param.height = size
                // Reassigning the mutated params makes the view pick up the new size.
                imageView.layoutParams = param
            }
        }
    }

    private fun resizeAdViews(parent: RelativeLayout, contentWidth: Int, contentHeight: Int) {
        // unitSize scales with the content height and the aspect fraction. For 640x360 the
        // fraction is 1.0 and unitSize is 72, giving a 72 px bottom area, a 57 px icon and button,
        // and text of 21.6, 28.8 and 14.4 px. For 360x640 the fraction is about 0.316 and unitSize
        // about 40.5.
        val fraction = calcAspectRatio(contentWidth, contentHeight)
        val unitSize = (contentHeight) * 0.2 * fraction

        parent.findViewById<RelativeLayout>(R.id.mopub_native_bottom_area)?.also { view ->
            view.layoutParams = view.layoutParams?.also { param ->
                param.height = unitSize.toInt()
            }
        }
        // Icon width and height are both 80% of unitSize, so it stays square.
        parent.findViewById<ImageView>(R.id.mopub_native_icon)?.also { imageView ->
            imageView.layoutParams.also { param ->
                val size = (unitSize * 0.8).toInt()
                param.width = size
                param.height = size
            }
        }
        // The call-to-action height matches the icon, and its text is 30% of unitSize in pixels.
        parent.findViewById<TextView>(R.id.mopub_native_call_to_action)?.also { textView ->
            textView.layoutParams.also { param ->
                param.height = (unitSize * 0.8).toInt()
            }
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (unitSize * 0.3).toFloat())
        }
        parent.findViewById<TextView>(R.id.mopub_native_title)?.also { textView ->
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (unitSize * 0.4).toFloat())
        }
        parent.findViewById<TextView>(R.id.mopub_native_text)?.also { textView ->
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (unitSize * 0.2).toFloat())
        }
    }

    /**
     * Created lazily once and reused, so the requester built in initWorker and any later caller
     * share the same listener.
     */
    private fun getNetworkListener(): MoPubNative.MoPubNativeNetworkListener? {
        if (networkListener == null) {
            networkListener = object : MoPubNative.MoPubNativeNetworkListener {
                override fun onNativeLoad(ad: NativeAd?) {
                    LogUtil.debug("adfurikun", "${getUnitName()}: MoPubNativeNetworkListener.onNativeLoad")
                    if (ad != null) {
                        // The type is recorded before success is reported, so a setup triggered by
                        // the success notice already sees the right layout choice.
                        isVideoAd = ad.baseNativeAd is VideoNativeAd
                        nativeAd = ad
                        notifyLoadSuccess(AdfurikunNativeAdInfo(null, getAdNetworkKey(), ad.adUnitId))
                    }
                    else {
                        // A null ad is reported as NO_AD, the same as a network failure.
                        notifyLoadFail(AdfurikunMovieError(AdfurikunMovieError.MovieErrorType.NO_AD))
                    }
                }

                override fun onNativeFail(errorCode: NativeErrorCode?) {
                    LogUtil.debug(
                        "adfurikun",
                        "${getUnitName()}: MoPubNativeNetworkListener.onNativeFail errorCode=${errorCode?.name}"
                    )
                    notifyLoadFail(AdfurikunMovieError(AdfurikunMovieError.MovieErrorType.NO_AD))
                }
            }
        }
        return networkListener
    }

    /**
     * A new listener is built on every call and replaces the field. setup calls it once for each
     * rendered ad.
     */
    private fun getEventListener(): NativeAd.MoPubNativeEventListener {
        eventListener = object : NativeAd.MoPubNativeEventListener {
            override fun onImpression(view: View?) {
                LogUtil.debug("adfurikun", "${getUnitName()}: MoPubNativeEventListener.onImpression")
                // Native ads begin viewability checking on the SDK's impression callback rather
                // than in play().
                createViewableChecker()
            }
            override fun onClick(view: View?) {
                LogUtil.debug("adfurikun", "${getUnitName()}: MoPubNativeEventListener.onClick")
                notifyClick()
            }
        }
        // The field was assigned just above, so the non-null assertion cannot fail here.
        return eventListener!!
    }

    private fun getBannerListener(): MoPubView.BannerAdListener? {
        // Created lazily and reused for every MoPubView that preload creates.
        if (bannerListener == null) {
            bannerListener = object : MoPubView.BannerAdListener {
                override fun onBannerLoaded(banner: MoPubView) {
                    LogUtil.debug(
                        "adfurikun",
                        "${getUnitName()}: BannerAdListener.onBannerLoaded adUnitId=${banner.adUnitId}"
                    )
                    // Only a banner whose unit id matches the configured adUnitId is kept and
                    // reported. Any other load is ignored, with neither a success nor a failure
                    // notice.
                    if (!adUnitId.isNullOrBlank() && (adUnitId == banner.adUnitId)) {
                        rectangleView = banner
                        notifyLoadSuccess(AdfurikunRectangleAdInfo(null, getAdNetworkKey(), banner.adUnitId))
                    }
                }

                override fun onBannerFailed(
                    banner: MoPubView?,
                    errorCode: MoPubErrorCode?
                ) {
                    LogUtil.debug(
                        "adfurikun",
                        "${getUnitName()}: BannerAdListener.onBannerFailed adUnitId=${banner?.adUnitId}, errorCode=${errorCode?.name}"
                    )
                    // The failed banner is destroyed. rectangleView stays null, because preload
                    // already cleared it.
                    banner?.destroy()
                    notifyLoadFail(AdfurikunMovieError(AdfurikunMovieError.MovieErrorType.NO_AD))
                }

                override fun onBannerExpanded(banner: MoPubView?) {
                    LogUtil.debug(
                        "adfurikun",
                        "${getUnitName()}: BannerAdListener.onBannerExpanded adUnitId=${banner?.adUnitId}"
                    )
                }

                override fun onBannerCollapsed(banner: MoPubView?) {
                    LogUtil.debug(
                        "adfurikun",
                        "${getUnitName()}: BannerAdListener.onBannerCollapsed adUnitId=${banner?.adUnitId}"
                    )
                }

                override fun onBannerClicked(banner: MoPubView?) {
                    LogUtil.debug(
                        "adfurikun",
                        "${getUnitName()}: BannerAdListener.onBannerClicked adUnitId=${banner?.adUnitId}"
                    )
                    notifyClick()
                }
            }
        }
        return bannerListener
    }

    override fun destroy() {
        // The banner view is destroyed before the base class tears down the rest of the worker.
        rectangleView?.destroy()
        super.destroy()
    }

    override fun isProvideTestMode(): Boolean = false
    /**
     * Delegates to the base isEnable with this network's key and the MoPub entry class name.
     */
    override fun isEnable(): Boolean = isEnable(getAdNetworkKey(), "com.mopub.common.MoPub")
    override fun getAdView(): View? = if (isNativeAd()) adContainer else rectangleView

    /**
     * Returns the content aspect ratio relative to 16:9. 1920x1080 gives 1.0, 1080x1920 gives
     * about 0.316, and any zero or negative side falls back to 1.0.
     */
    private fun calcAspectRatio(contentWidth: Int, contentHeight: Int) : Float {
        if ((contentWidth <= 0) || (contentHeight <= 0)) {
            // 0の場合はどうしようもないので1扱い
            return 1.0f
        }
        // 縦長でも横長でも1が使用できる縦の割合で考える
        return ((contentWidth.toFloat() / contentHeight.toFloat()) / (16f / 9f))
    }

    /**
     * This key goes into the load-success info objects and the isEnable check.
     */
    override fun getAdNetworkKey(): String = "6020"
    override fun getAdNetworkName(): String = "MoPub"
}
