/*
 * Wraps an AdfurikunBanner as a MoPub custom banner ad built on BaseAd. MoPub hands in AdData
 * whose extras must hold a non-blank "appid". load builds a 320x50 dp banner, attaches a load
 * listener and a video listener, and starts loading. Load results go to MoPub's mLoadListener as
 * loaded or failed. Video start and click become impressions and clicks on mInteractionListener.
 * onInvalidate removes the banner and clears all state, so a later load starts fresh.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.app.Activity
import android.content.Context
import android.view.View
import com.mopub.common.LifecycleListener
import com.mopub.mobileads.AdData
import com.mopub.mobileads.BaseAd
import com.mopub.mobileads.MoPubErrorCode

class AdfurikunMoPubBanner: BaseAd() {
    private val TAG = AdfurikunMoPubBanner::class.java.simpleName
    private var banner: AdfurikunBanner? = null
    private var appId: String? = null
    private var loadListener: AdfurikunBannerLoadListener? = null
    private var videoListener: AdfurikunBannerVideoListener? = null

    /**
     * Returns true only when extras are non-empty and contain a non-blank appid, storing it on the
     * way. For example, {"appid": ""} returns false.
     */
    override fun checkAndInitializeSdk(launcherActivity: Activity, adData: AdData): Boolean {
        return adData.extras.let { extras ->
            if (extras.isEmpty()) {
                LogUtil.debug("adfurikun", "$TAG: checkAndInitializeSdk No extras provided")
                false
            } else {
                appId = if (extras.containsKey("appid")) extras["appid"] else null

                !appId.isNullOrBlank()
            }
        }
    }

    override fun load(context: Context, adData: AdData) {
        adData.extras.let { extras ->
            if (extras.isEmpty()) {
                LogUtil.debug("adfurikun", "$TAG: load No extras provided")
                mLoadListener?.onAdLoadFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR)
                return
            }

            // The app id is read again here instead of relying on the value from
            // checkAndInitializeSdk.
            appId = if (extras.containsKey("appid")) extras["appid"] else null
        }

        // A missing or blank app id ends the load with ADAPTER_CONFIGURATION_ERROR, the same error
        // as empty extras.
        appId.takeIf { !it.isNullOrBlank() }?.let{ appId ->
            val width = Util.convertDpToPx(context, 320)
            val height = Util.convertDpToPx(context, 50)
            // If the context is not an Activity, the safe cast passes null to the constructor.
            val adfBanner = AdfurikunBanner(context as? Activity, appId, width, height)
            LogUtil.debug("adfurikun", "$TAG: AdfurikunBanner init")
            adfBanner.setAdfurikunBannerLoadListener(getAdfLoadListener())
            adfBanner.setAdfurikunBannerVideoListener(getAdfVideoListener())
            adfBanner.load()
            banner = adfBanner
        } ?: run {
            LogUtil.debug("adfurikun", "$TAG: load No extras provided")
            mLoadListener?.onAdLoadFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR)
            return
        }
    }

    override fun getAdNetworkId(): String {
        // Returns an empty string before load or after onInvalidate has cleared the id.
        return appId ?: ""
    }

    override fun getLifecycleListener(): LifecycleListener? {
        return null
    }

    override fun getAdView(): View? {
        return banner?.getBannerView()
    }

    override fun onInvalidate() {
        // The banner is removed before references are dropped, and the listeners are cleared so
        // the next load builds new ones.
        banner?.remove()
        banner = null
        appId = null
        loadListener = null
        videoListener = null
    }

    private fun getAdfLoadListener(): AdfurikunBannerLoadListener {
        // Built once and cached in loadListener.
        if (null == loadListener) {
            loadListener = object : AdfurikunBannerLoadListener {
                override fun onBannerLoadFinish(adInfo: AdfurikunBannerAdInfo?, appID: String?) {
                    LogUtil.debug("adfurikun", "$TAG: AdfurikunBannerLoadListener.onBannerLoadFinish appId=$appID")
                    // Success needs both ad info and a banner that has a view. In that case play
                    // starts, onAdLoaded fires, and the return leaves onBannerLoadFinish through
                    // the inline let, so NO_FILL below is skipped. Any missing piece falls through
                    // to NO_FILL.
                    adInfo?.let { info ->
                        banner?.play()

                        banner?.let {adfBanner ->
                            if (adfBanner.getBannerView() != null) {
                                mLoadListener?.onAdLoaded()
                                return
                            }
                        }
                    }

                    mLoadListener?.onAdLoadFailed(MoPubErrorCode.NO_FILL)
                }

                override fun onBannerLoadError(error: AdfurikunMovieError?, appID: String?) {
                    LogUtil.debug("adfurikun", "$TAG: AdfurikunBannerLoadListener.onBannerLoadError appId=$appID, errorCode=${error?.errorCode}")
                    // Every banner load error becomes NO_FILL for MoPub. The original error code
                    // is only logged.
                    mLoadListener?.onAdLoadFailed(MoPubErrorCode.NO_FILL)
                }
            }
        }
        return loadListener as AdfurikunBannerLoadListener
    }

    private fun getAdfVideoListener(): AdfurikunBannerVideoListener {
        if (null == videoListener) {
            videoListener = object : AdfurikunBannerVideoListener {
                override fun onBannerViewPlayStart(appID: String?) {
                    LogUtil.debug("adfurikun", "$TAG: AdfurikunBannerVideoListener.onBannerViewPlayStart appId=$appID")
                    // Start of video playback is what counts as the impression reported to MoPub.
                    mInteractionListener?.onAdImpression()
                }

                override fun onBannerViewPlayFinish(appID: String?, isComplete: Boolean) {
                    // Finish and play failure are only logged and are not forwarded to MoPub.
                    LogUtil.debug("adfurikun", "$TAG: AdfurikunBannerVideoListener.onBannerViewPlayFinish appId=$appID")
                }

                override fun onBannerViewPlayFail(
                    appID: String?,
                    error: AdfurikunMovieError?
                ) {
                    LogUtil.debug("adfurikun", "$TAG: AdfurikunBannerVideoListener.onBannerViewPlayFail appId=$appID, errorCode=${error?.errorCode}")
                }

                override fun onBannerViewClicked(appID: String?) {
                    LogUtil.debug("adfurikun", "$TAG: AdfurikunBannerVideoListener.onBannerViewClicked appId=$appID")
                    mInteractionListener?.onAdClicked()
                }
            }
        }

        return videoListener as AdfurikunBannerVideoListener
    }
}
