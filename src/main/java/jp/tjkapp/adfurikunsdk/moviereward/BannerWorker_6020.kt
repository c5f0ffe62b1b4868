/*
 * Loads a MoPub banner of height 50 and reports the outcome through the base class notify methods.
 * initWorker reads the ad unit id and, if it is not blank, starts the MoPub SDK when it is not yet
 * initialized. preload then builds a new MoPubView with autorefresh off and one shared listener.
 * The new view is held only through the listener callbacks until onBannerLoaded stores it in
 * bannerView, which isPrepared, play and getNativeAdView depend on. destroy releases the stored
 * view before the base class teardown.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.view.View
import com.mopub.common.MoPub
import com.mopub.common.SdkConfiguration
import com.mopub.common.SdkInitializationListener
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubView

// MoPub Bannerクラス
internal class BannerWorker_6020 : BannerWorker() {
    companion object {
        const val KEY_AD_UNIT_ID = "ad_unit_id"
    }

    internal var bannerView: MoPubView? = null
    private var bannerListener: MoPubView.BannerAdListener? = null
    /**
     * Null or blank means initWorker failed; preload then does nothing and onBannerLoaded ignores
     * every banner.
     */
    internal var adUnitId: String? = null


    override fun initWorker() {
        LogUtil.debug("adfurikun", "${loggingTag}: init")

        getActivity()?.let {
            // The lookup runs only when an activity is present, so without one adUnitId keeps its
            // earlier value.
            adUnitId = getOptions()?.getString(KEY_AD_UNIT_ID)
            if (adUnitId.isNullOrBlank()) {
                LogUtil.debug_e("adfurikun", "${loggingTag}: init is failed. ad_unit_id is empty")
            }
            else {
                // Once you have an adUnitId you can initialize the MoPub SDK.
                if (!MoPub.isSdkInitialized()) {
                    // The empty-string fallback is not reached here because the blank check above
                    // has already passed.
                    val sdkConfiguration: SdkConfiguration = SdkConfiguration.Builder(adUnitId ?: "").build()
                    MoPub.initializeSdk(it, sdkConfiguration,
                        object : SdkInitializationListener {
                            override fun onInitializationFinished()
                            {
                                LogUtil.debug("adfurikun", "${loggingTag}: SdkInitializationListener.onInitializationFinished")
                            }
                        })
                }

                super.setSdkVersion("5.13.1")
                LogUtil.debug("adfurikun", "${loggingTag}: >>>>>> sdk_version:${sdkVersion}")
            }
        }
    }

    override fun preload() {
        if(!adUnitId.isNullOrBlank()) {
            getActivity()?.let {
                bannerView?.destroy()
                // Cleared before the new load so isPrepared reports false until onBannerLoaded
                // accepts the next banner.
                bannerView = null

                // bannerView is set in onBannerLoaded once the ad has loaded
                MoPubView(it).apply {
                    setAdUnitId(this@BannerWorker_6020.adUnitId ?: "")
                    setAdSize(MoPubView.MoPubAdSize.HEIGHT_50)
                    setBannerAdListener(getBannerListener())

                    // オートリフレッシュをOFF
                    setAutorefreshEnabled(false)
                    loadAd()
                }
            }
        }
    }

    override fun isPrepared(): Boolean {
        // Logs the result on every call, so each polling call adds a log line.
        val isPrepared = bannerView != null
        LogUtil.debug("adfurikun", "${loggingTag}: try isPrepared: $isPrepared")
        return isPrepared
    }

    override fun play() {
        // Without a loaded banner the play attempt is reported as PLAYER_ITEM_PLAY_FAILURE instead
        // of being ignored.
        if (bannerView != null) {
            // Later play calls do nothing while isPlayStarted is true.
            if (!isPlayStarted) {

                setPlayStarted(true)
                createViewableChecker()
            }
        }
        else {
            notifyMovieFailed(AdfurikunMovieError(AdfurikunMovieError.MovieErrorType.PLAYER_ITEM_PLAY_FAILURE))
        }
    }

    /**
     * Builds the listener once; every MoPubView made by preload gets this same instance, so
     * callbacks are told apart by banner.adUnitId.
     */
    private fun getBannerListener(): MoPubView.BannerAdListener {
        if (bannerListener == null) {
            bannerListener = object : MoPubView.BannerAdListener {
                override fun onBannerLoaded(banner: MoPubView) {
                    LogUtil.debug("adfurikun", "${loggingTag}: BannerAdListener.onBannerLoaded adUnitId=${banner.adUnitId}")
                    // A banner whose unit id differs from the configured one, or any banner when
                    // no id is set, is neither stored nor reported as loaded.
                    if(!adUnitId.isNullOrBlank() && adUnitId == banner.adUnitId) {
                        bannerView = banner
                        val adInfo = AdfurikunBannerAdInfo(this@BannerWorker_6020, adNetworkKey, banner.adUnitId)
                        // Marks the result as image media for the load-success report.
                        adInfo.mediaTypeStatus =
                                AdNetworkWorkerCommon.MediaType.Image.name
                        notifyLoadSuccess(adInfo)
                    }
                }

                override fun onBannerFailed(banner: MoPubView?, errorCode: MoPubErrorCode?) {
                    LogUtil.debug("adfurikun", "${loggingTag}: BannerAdListener.onBannerFailed adUnitId=${banner?.adUnitId}, errorCode=${errorCode?.name}")
                    // Sends the MoPubErrorCode ordinal as the code, or 0 with a null name when the
                    // SDK passes no code; every failure is then reported as NO_AD whatever its
                    // code.
                    sendLoadFail(adNetworkKey, errorCode?.ordinal ?: 0, errorCode?.name)
                    // Destroys the view that failed; bannerView is left as it is.
                    banner?.destroy()
                    notifyLoadFail(AdfurikunMovieError(AdfurikunMovieError.MovieErrorType.NO_AD), adNetworkKey)
                }

                override fun onBannerExpanded(banner: MoPubView?) {
                    LogUtil.debug("adfurikun", "${loggingTag}: BannerAdListener.onBannerExpanded adUnitId=${banner?.adUnitId}")
                }

                override fun onBannerCollapsed(banner: MoPubView?) {
                    LogUtil.debug("adfurikun", "${loggingTag}: BannerAdListener.onBannerCollapsed adUnitId=${banner?.adUnitId}")
                }

                override fun onBannerClicked(banner: MoPubView?) {
                    LogUtil.debug("adfurikun", "${loggingTag}: BannerAdListener.onBannerClicked adUnitId=${banner?.adUnitId}")
                    // Only clicks are forwarded to the base class; expand and collapse events are
                    // just logged.
                    notifyClick()
                }
            }
        }
        return bannerListener!!
    }

    override fun destroy() {
        // The view is released before super.destroy runs.
        bannerView?.destroy()
        bannerView = null
        super.destroy()
    }

    override fun isEnable(): Boolean {
        return isEnable(adNetworkKey, "com.mopub.common.MoPub")
    }

    override fun getNativeAdView(): View? {
        return bannerView
    }

    override fun getAdNetworkKey()  = "6020"
    override fun getAdNetworkName() = "MoPub"
    override fun isProvideTestMode() = false

}
