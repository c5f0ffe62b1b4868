/*
 * Loads and shows a MoPub banner of height 250 for the rectangle ad flow. initWorker reads the ad
 * unit id from the options and starts the MoPub SDK if it is not yet initialized. preload then
 * builds a fresh MoPubView with auto-refresh off and starts a load. The shared listener keeps the
 * banner only when the load succeeds for the current id, so isPrepared and play depend on that
 * callback. destroy releases the held banner before the base cleanup.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.view.View
import com.mopub.common.MoPub
import com.mopub.common.SdkConfiguration
import com.mopub.common.SdkInitializationListener
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubView

internal class RectangleWorker_6020 : RectangleWorker() {
    internal var bannerView: MoPubView? = null
    private var bannerListener: MoPubView.BannerAdListener? = null
    /**
     * Set by initWorker and read by preload and by the load listener to match callbacks to the
     * current unit.
     */
    internal var adUnitId: String? = null

    override val adNetworkKey: String
        get() = "6020"
    override val adNetworkName: String
        get() = "MoPub"

    override val isProvideTestMode: Boolean
        get() = false

    override val isEnable: Boolean
        get() = super.isEnable(adNetworkKey, "com.mopub.common.MoPub")

    override val nativeAdView: View?
        get() = bannerView

    override fun initWorker() {
        LogUtil.debug("adfurikun", "${getLogTag()}: init")
        val activity = getActivity() ?: return

        adUnitId = getOptions()?.getString(KEY_AD_UNIT_ID)
        // The local copy lets the blank check smart-cast to a non-null String, which a mutable
        // property cannot do.
        val adUnitId = adUnitId
        if (adUnitId.isNullOrBlank()) {
            LogUtil.debug_e("adfurikun", "${getLogTag()}: init is failed. ad_unit_id is empty")
            return
        }

        if (!MoPub.isSdkInitialized()) {
            // The config is built from this worker's own ad unit id, and this step is skipped when
            // the SDK is already initialized.
            val sdkConfiguration = SdkConfiguration.Builder(adUnitId).build()
            MoPub.initializeSdk(activity, sdkConfiguration,
                    object : SdkInitializationListener {
                        override fun onInitializationFinished() {
                            LogUtil.debug("adfurikun", "${getLogTag()}: SdkInitializationListener.onInitializationFinished")
                        }
                    })
        }
        setSdkVersion("5.13.1")
        LogUtil.debug("adfurikun", "${getLogTag()}: >>>>>> sdk_version:" + getSdkVersion())
    }

    override fun preload() {
        val adUnitId = adUnitId
        if (adUnitId.isNullOrBlank()) {
            return
        }

        val activity = getActivity() ?: return
        super.preload()
        // The old banner is destroyed and cleared first, so isPrepared stays false until
        // onBannerLoaded stores the new view.
        bannerView?.destroy()
        bannerView = null

        // The new view is not stored here; only onBannerLoaded assigns bannerView.
        val banner = MoPubView(activity)
        banner.setAdUnitId(adUnitId)
        banner.setAdSize(MoPubView.MoPubAdSize.HEIGHT_250)
        banner.bannerAdListener = getBannerListener()
        // With auto-refresh off, the loaded ad stays unchanged until the next preload.
        banner.setAutorefreshEnabled(false)
        banner.loadAd()
    }

    override fun isPrepared(): Boolean {
        // Ready means only that a successfully loaded banner is held.
        val isPrepared = (bannerView != null)
        LogUtil.debug("adfurikun", "${getLogTag()}: try isPrepared: $isPrepared")
        return isPrepared
    }

    override fun play() {
        // The first call marks the banner as playing and starts the viewability check, and repeat
        // calls while playing do nothing. With no banner held, a play failure is reported.
        bannerView?.also {
            if (!isPlaying()) {
                setPlaying(true)
                createViewableChecker()
            }
        } ?: run {
            notifyMovieFailed(AdfurikunMovieError(AdfurikunMovieError.MovieErrorType.PLAYER_ITEM_PLAY_FAILURE))
        }
    }

    private fun getBannerListener(): MoPubView.BannerAdListener? {
        // The listener is created once and reused by every preload.
        if (bannerListener == null) {
            bannerListener = object : MoPubView.BannerAdListener {
                override fun onBannerLoaded(banner: MoPubView) {
                    LogUtil.debug("adfurikun", "${getLogTag()}: BannerAdListener.onBannerLoaded adUnitId=${banner.adUnitId}")
                    // A load whose unit id differs from the current adUnitId is ignored, so a
                    // stale load cannot become the shown banner.
                    if (!adUnitId.isNullOrBlank() && adUnitId == banner.adUnitId) {
                        bannerView = banner
                        val adInfo = AdfurikunRectangleAdInfo(this@RectangleWorker_6020, adNetworkKey, banner.adUnitId)
                        notifyLoadSuccess(adInfo)
                    }
                }

                override fun onBannerFailed(view: MoPubView?, code: MoPubErrorCode?) {
                    LogUtil.debug("adfurikun", "${getLogTag()}: BannerAdListener.onBannerFailed adUnitId=${view?.adUnitId}, errorCode=${code?.name}")
                    // The error enum's ordinal serves as the numeric code, or 0 when no code is
                    // given.
                    sendLoadFail(adNetworkKey, code?.ordinal ?: 0, code?.name)
                    // Only the failed view is destroyed; bannerView was already cleared by
                    // preload.
                    view?.destroy()
                    notifyLoadFail(AdfurikunMovieError(AdfurikunMovieError.MovieErrorType.NO_AD), adNetworkKey)
                }

                override fun onBannerExpanded(banner: MoPubView?) {
                    LogUtil.debug("adfurikun", "${getLogTag()}: BannerAdListener.onBannerExpanded adUnitId=${banner?.adUnitId}")
                }

                override fun onBannerCollapsed(banner: MoPubView?) {
                    LogUtil.debug("adfurikun", "${getLogTag()}: BannerAdListener.onBannerCollapsed adUnitId=${banner?.adUnitId}")
                }

                override fun onBannerClicked(banner: MoPubView?) {
                    LogUtil.debug("adfurikun", "${getLogTag()}: BannerAdListener.onBannerClicked adUnitId=${banner?.adUnitId}")
                    notifyClick()
                }
            }
        }
        return bannerListener
    }

    override fun destroy() {
        // bannerView keeps its reference after being destroyed here.
        bannerView?.destroy()
        super.destroy()
    }

    companion object {
        /** アプリで設定が必要な引数のキー  */
        const val KEY_AD_UNIT_ID = "ad_unit_id"
    }
}
