/*
 * Adapts Vungle banner ads to the BannerWorker contract. initWorker reads application_id and
 * placement_reference_id from getOptions and starts Vungle.init; apart from building adConfig on
 * success, its InitCallback only logs. preload loads a BANNER for the stored placement and, once
 * it has loaded, fetches the VungleBanner into bannerView, which isPrepared, play and
 * getNativeAdView read. mIsLoading keeps loads from overlapping and is cleared in both load
 * callbacks. A preload made before Vungle reports itself initialized does nothing, so the caller
 * has to call preload again later.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.view.View
import com.vungle.warren.AdConfig
import com.vungle.warren.Banners
import com.vungle.warren.InitCallback
import com.vungle.warren.LoadAdCallback
import com.vungle.warren.PlayAdCallback
import com.vungle.warren.Vungle
import com.vungle.warren.VungleBanner
import com.vungle.warren.error.VungleException

internal class BannerWorker_6006: BannerWorker() {

    /**
     * Set in initWorker; a null or blank value stops initialization before Vungle.init is called.
     */
    private var placementReferenceId: String? = null
    /**
     * Created only in InitCallback.onSuccess, so it stays null until the SDK reports successful
     * initialization.
     */
    var adConfig: AdConfig? = null
    var bannerView: VungleBanner? = null

    override fun initWorker() {
        LogUtil.debug("adfurikun", "${loggingTag}: init")

        val activity = getActivity()
        if (null != activity) {
            val appId = getOptions()?.getString("application_id")
            if (appId != null) {
                placementReferenceId = getOptions()?.getString("placement_reference_id")
                // Checked before Vungle.init, so an empty placement means this worker never starts
                // the SDK.
                if (placementReferenceId.isNullOrBlank()) {
                    LogUtil.debug("adfurikun", "${loggingTag}: init is failed. placement_id is empty")
                    return
                }

                // The outcome arrives on the InitCallback below; the application context is passed
                // rather than the activity itself.
                Vungle.init(
                    appId,
                    activity.applicationContext,
                    object : InitCallback {
                        override fun onSuccess() {
                            LogUtil.debug("adfurikun", "${loggingTag}: InitCallback.onSuccess")
                            adConfig = AdConfig()
                            adConfig?.apply {
                                setBackButtonImmediatelyEnabled(false)
                                setImmersiveMode(true)
                            }
                        }

                        override fun onError(e: VungleException?) {
                            LogUtil.debug_e("adfurikun", "${loggingTag}: InitCallback.onError, reason: ${e?.localizedMessage}")
                        }

                        override fun onAutoCacheAdAvailable(placementId: String?) {
                            LogUtil.debug("adfurikun", "${loggingTag}: InitCallback.onAutoCacheAdAvailable")
                        }
                    }
                )
            } else {
                LogUtil.debug("adfurikun", "${loggingTag}: init is failed. application_id is empty")
            }
        }
    }

    override fun preload() {
        postPreload()
    }

    private fun postPreload() {
        // Both conditions are required: without initialization no load is started, and while
        // mIsLoading is set a second load is skipped, each without any log.
        if (Vungle.isInitialized() && !mIsLoading) {
            placementReferenceId?.apply {
                // placementRefId keeps the id for the callbacks, where the parameter name
                // placementReferenceId shadows the field.
                val placementRefId = this

                // Set before loadBanner and cleared first thing in onAdLoad and onError, so the
                // next preload is allowed after either outcome.
                mIsLoading = true
                Banners.loadBanner(placementRefId, AdConfig.AdSize.BANNER, object : LoadAdCallback {
                    override fun onAdLoad(placementReferenceId: String?) {
                        mIsLoading = false

                        // The banner is fetched with the same placement and size that were loaded;
                        // only clicks and leaving the app are acted on, and the other playback
                        // events are ignored.
                        bannerView = Banners.getBanner(placementRefId, AdConfig.AdSize.BANNER, object : PlayAdCallback {
                            override fun onAdClick(placementId: String?) {
                                LogUtil.debug("adfurikun", "${loggingTag}: PlayAdCallback.onAdClick")
                                notifyClick()
                            }
                            override fun onAdRewarded(placementId: String?) {
                            }
                            override fun onAdStart(placementId: String?) {
                            }
                            override fun onAdEnd(placementId: String?) {
                            }
                            override fun onAdEnd(placementId: String?, wasSuccessfulView: Boolean, wasCallToActionClicked: Boolean) {
                            }
                            override fun onAdLeftApplication(placementId: String?) {
                                LogUtil.debug("adfurikun", "${loggingTag}: PlayAdCallback.onAdLeftApplication")
                            }
                            override fun onError(placementId: String?, exception: VungleException?) {
                            }
                        })

                        val bannerAdInfo = AdfurikunBannerAdInfo(this@BannerWorker_6006, getAdNetworkKey(), placementRefId)
                        // The ad is marked as an image before the success is reported.
                        bannerAdInfo.setMediaTypeStatus(AdNetworkWorkerCommon.MediaType.Image.name)
                        notifyLoadSuccess(bannerAdInfo)

                        // This log prints the id passed to the callback, not placementRefId.
                        LogUtil.debug("adfurikun", "${loggingTag}: LoadAdCallback.onAdLoad placementReferenceId:$placementReferenceId")
                    }

                    override fun onError(placementReferenceId: String?, e: VungleException?) {
                        mIsLoading = false

                        LogUtil.debug_e("adfurikun", "${loggingTag}: LoadAdCallback.onError placementReferenceId:$placementReferenceId")
                        LogUtil.debug_e("adfurikun", e.toString())

                        // A null exception is sent as code 0 with a null message.
                        sendLoadFail(getAdNetworkKey(), e?.exceptionCode ?: 0, e?.localizedMessage)
                        notifyLoadFail(AdfurikunMovieError(AdfurikunMovieError.MovieErrorType.NO_AD), getAdNetworkKey())
                    }
                })
            }
        }
    }

    override fun isPrepared(): Boolean {
        // True once onAdLoad has fetched a banner.
        val isPrepared = (null != bannerView)
        LogUtil.debug("adfurikun", "${loggingTag}: try isPrepared: $isPrepared")
        return isPrepared
    }

    override fun play() {
        if (null != bannerView) {
            if (!isPlayStarted) {
                super.setPlayStarted(true)
                super.createViewableChecker()
            }
        } else {
            // With no banner, play reports a play failure.
            super.notifyMovieFailed(AdfurikunMovieError(AdfurikunMovieError.MovieErrorType.PLAYER_ITEM_PLAY_FAILURE))
        }
    }

    override fun isEnable(): Boolean {
        return isEnable(getAdNetworkKey(), "com.vungle.warren.Vungle")
    }

    override fun getNativeAdView(): View? {
        return bannerView
    }

    override fun destroy() {
        super.destroy()
        // Releases the banner's ad through Vungle after the base cleanup.
        bannerView?.destroyAd()
    }

    override fun getAdNetworkKey(): String {
        return "6006"
    }

    override fun getAdNetworkName(): String {
        return "Vungle"
    }

    override fun isProvideTestMode(): Boolean {
        return false
    }

    companion object
}
