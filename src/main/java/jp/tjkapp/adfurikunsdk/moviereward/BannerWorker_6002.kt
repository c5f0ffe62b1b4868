/*
 * Adapts AdColony banner ads to the BannerWorker contract. initWorker reads app_id, all_zones and
 * zone_id from getOptions, configures the AdColony SDK and keeps zoneId. preload then asks
 * AdColony for a BANNER view for that zone, using the one listener built by getAdListener. The
 * listener stores the filled view in bannerView, which isPrepared, play and getNativeAdView all
 * read, and it reports fill, no-fill and clicks through the base notify methods. initWorker has to
 * run before preload, because zoneId is only set there; destroy releases the view and clears
 * bannerView, so isPrepared turns false.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.view.View
import com.adcolony.sdk.AdColony
import com.adcolony.sdk.AdColonyAdSize
import com.adcolony.sdk.AdColonyAdView
import com.adcolony.sdk.AdColonyAdViewListener
import com.adcolony.sdk.AdColonyAppOptions
import com.adcolony.sdk.AdColonyZone

internal class BannerWorker_6002: BannerWorker() {

    private var zoneId: String? = null
    /**
     * Every zone id from the all_zones option; when this is non-empty, AdColony is configured with
     * all of these zones instead of zoneId alone.
     */
    private var allZones: Array<String>? = null

    private var adListener: AdColonyAdViewListener? = null

    var bannerView: AdColonyAdView? = null

    override fun initWorker() {
        LogUtil.debug("adfurikun", "${loggingTag}: init")

        val activity = getActivity()
        if (null != activity) {
            val appId = getOptions()?.getString("app_id")
            if (appId != null) {
                val adColonyAppOptions = AdColonyAppOptions()

                // allZones is overwritten even when the option is missing, which leaves it null.
                getOptions()?.getStringArray("all_zones").apply {
                    allZones = this
                }

                var initFlag = false
                // Example: all_zones [a, b] with zone_id c configures AdColony with a and b only,
                // while c is still kept in zoneId and is the zone that preload requests.
                if (null != allZones && 0 != allZones?.size) {
                    // すべてのゾーンで初期化しておく
                    AdColony.configure(activity, adColonyAppOptions, appId, *allZones ?: arrayOf())
                    initFlag = true
                }

                zoneId = getOptions()?.getString("zone_id")
                if (!initFlag && null != zoneId) {
                    // ゾーンIDで初期化しておく
                    zoneId?.let {
                        // A blank zone_id neither configures the SDK nor counts as success, so
                        // initFlag stays false and the failure log below fires if all_zones was
                        // also empty.
                        if (it.isNotBlank()) {
                            AdColony.configure(activity, adColonyAppOptions, appId, zoneId)
                            initFlag = true
                        }
                    }
                }

                // The SDK version is recorded even when no configure call was made.
                AdColony.getSDKVersion().let {
                    setSdkVersion(it)
                    LogUtil.debug("adfurikun", "${loggingTag}: >>>>>> sdk_version:${sdkVersion}")
                }

                if (!initFlag) {
                    LogUtil.debug_e("adfurikun", "${loggingTag}: init is failed. zone_id & all_zones is empty")
                }
            } else {
                LogUtil.debug_e("adfurikun", "${loggingTag}: init is failed. app_id is empty")
            }
        }
    }

    override fun preload() {
        if (mIsLoading) {
            LogUtil.debug("adfurikun", "${loggingTag}: preload - already loading... skip")
            return
        }

        // Without a zone id there is nothing to request, so mIsLoading is left untouched and a
        // later preload can still try.
        if (zoneId.isNullOrBlank()) {
            LogUtil.debug("adfurikun", "${loggingTag}: preload - zone_id is null. can not init")
            return
        }

        mIsLoading = true
        AdColony.requestAdView(
            zoneId,
            getAdListener(),
            AdColonyAdSize.BANNER
        )
    }

    override fun isPrepared(): Boolean {
        // Ready only once onRequestFilled has stored a view; destroy clears it again.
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
            // Playing with no filled view reports a play failure instead of showing anything.
            super.notifyMovieFailed(AdfurikunMovieError(AdfurikunMovieError.MovieErrorType.PLAYER_ITEM_PLAY_FAILURE))
        }
    }

    /**
     * Builds the listener once and reuses it for every requestAdView call, so all callbacks land
     * on this worker's state.
     */
    fun getAdListener(): AdColonyAdViewListener {
        if (adListener == null) {
            adListener = object : AdColonyAdViewListener() {
                override fun onRequestFilled(adColonyAdView: AdColonyAdView) {
                    LogUtil.debug("adfurikun", "${loggingTag}: onRequestFilled")

                    // bannerView is set before the success is reported, so isPrepared already
                    // returns true when notifyLoadSuccess runs.
                    bannerView = adColonyAdView

                    AdfurikunBannerAdInfo(this@BannerWorker_6002, getAdNetworkKey(), adColonyAdView.zoneId).apply {
                        notifyLoadSuccess(this)
                    }
                }

                override fun onRequestNotFilled(zone: AdColonyZone?) {
                    super.onRequestNotFilled(zone)
                    LogUtil.debug("adfurikun", "${loggingTag}: onRequestNotFilled")
                    // The no-fill is first sent with the network key and then reported to the
                    // listener as NO_AD.
                    this@BannerWorker_6002.sendLoadFail(getAdNetworkKey(), errorMessage = "no fill")
                    notifyLoadFail(AdfurikunMovieError(AdfurikunMovieError.MovieErrorType.NO_AD), getAdNetworkKey())
                }

                override fun onOpened(ad: AdColonyAdView?) {
                    super.onOpened(ad)
                    LogUtil.debug("adfurikun", "${loggingTag}: onOpened")
                }

                override fun onClosed(ad: AdColonyAdView?) {
                    super.onClosed(ad)
                    LogUtil.debug("adfurikun", "${loggingTag}: onClosed")
                }

                override fun onClicked(ad: AdColonyAdView?) {
                    super.onClicked(ad)
                    LogUtil.debug("adfurikun", "${loggingTag}: onClicked")
                    notifyClick()
                }

                override fun onLeftApplication(ad: AdColonyAdView?) {
                    super.onLeftApplication(ad)
                    LogUtil.debug("adfurikun", "${loggingTag}: onLeftApplication")
                }
            }
        }
        return adListener!!
    }

    override fun isEnable(): Boolean {
        return isEnable(getAdNetworkKey(), "com.adcolony.sdk.AdColony")
    }

    override fun getNativeAdView(): View? {
        return bannerView
    }

    override fun destroy() {
        super.destroy()
        bannerView?.destroy()
        bannerView = null
    }

    override fun getAdNetworkKey(): String {
        return "6002"
    }

    override fun getAdNetworkName(): String {
        return "AdColony"
    }

    override fun isProvideTestMode(): Boolean {
        return false
    }

    companion object
}
