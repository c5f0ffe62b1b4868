/*
 * Loads one fixed-size Google Ad Manager banner and exposes it as the worker's native ad view.
 * initWorker must run first: it stores the ad unit id and creates the request builder, and preload
 * does nothing until that builder exists. Each preload destroys the previous view and starts a new
 * load, attaching the one cached AdMobListener to every view it makes. destroy clears the view,
 * the builder and the listener, so a later preload needs initWorker again.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.doubleclick.PublisherAdRequest
import com.google.android.gms.ads.doubleclick.PublisherAdView
import android.view.View

// 動画報酬向けのGAM Bannerクラス
internal open class BannerWorker_6019 : NativeAdWorker() {
    companion object {
        const val KEY_AD_UNIT_ID = "ad_unit_id"
    }

    private var adView: PublisherAdView? = null
    private var adListener: AdListener? = null
    private var adRequestBuilder: PublisherAdRequest.Builder? = null
    /**
     * Read only in preload, which runs its body only when adRequestBuilder is non-null, and
     * initWorker assigns both together, so this is initialized by then.
     */
    private lateinit var adUnitId : String

    override fun initWorker() {
        LogUtil.debug("adfurikun", "${loggingTag}: init")

        // The return exits initWorker on success, so the failure log runs only when getActivity() is
        // non-null and the key lookup gives null.
        getActivity()?.let {
            getOptions()?.getString(KEY_AD_UNIT_ID)?.let {
                adRequestBuilder = PublisherAdRequest.Builder()
                adUnitId = it
                return
            }

            LogUtil.debug_e("adfurikun", "${loggingTag}: init is failed. ad_unit_id is empty")
        }
    }

    /**
     * Needs both a created view and the base class's mIsLoading flag; adView is non-null from the
     * start of preload, before the load result is known.
     */
    override fun isPrepared(): Boolean {
        return adView != null && mIsLoading
    }

    override fun preload() {
        adRequestBuilder?.let {
            getActivity()?.let {
                adView?.destroy()
                adView = PublisherAdView(it).apply {
                    adUnitId = this@BannerWorker_6019.adUnitId
                    setAdSizes(AdSize.BANNER)
                    // Inside apply this sets the PublisherAdView's own listener, not the worker's
                    // adListener field, which getAdMobListener fills.
                    adListener = getAdMobListener()

                    LogUtil.debug("adfurikun", "${loggingTag}: init unitId:${this@BannerWorker_6019.adUnitId}")
                }
                adView?.loadAd(adRequestBuilder?.build())
            }
        }
    }

    override fun play() {
        super.play()
        createViewableChecker()
    }

    override fun resume() {
        super.resume()
        adView?.resume()
    }

    override fun pause() {
        super.pause()
        adView?.pause()
    }

    /**
     * Creates the AdMobListener once and returns the same instance until destroy clears the field.
     */
    fun getAdMobListener(): AdListener {
        if (adListener == null) {
            adListener = AdMobListener(this)
        }
        return adListener!!
    }

    override fun destroy() {
        super.destroy()
        adView?.destroy()
        adView = null
        adRequestBuilder = null
        adListener = null
    }

    override fun isEnable() = isEnable(adNetworkKey, "com.google.android.gms.ads.doubleclick.PublisherAdView")
    override fun getNativeAdView(): View? = adView
    override fun getAdNetworkKey() = "6019"
    override fun getAdNetworkName() = "AdMob"
    override fun isProvideTestMode(): Boolean {
        return true
    }
}
