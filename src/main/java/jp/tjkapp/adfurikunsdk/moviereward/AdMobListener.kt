/*
 * Forwards the three ad events it overrides to the worker it was built with. A load success
 * becomes a banner info built from the worker and its unit id. A failure is logged and reported as
 * NO_AD, and a click goes to notifyClick.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import com.google.android.gms.ads.AdListener

/**
 * BannerWorker_6019's listener on its PublisherAdView: mIsLoading marks a received ad, as the
 * worker's isPrepared reads it.
 */
internal class AdMobListener(private val worker: BannerWorker_6019) : AdListener() {
    override fun onAdLoaded() {
        LogUtil.debug("adfurikun", "${worker.loggingTag}: AdListener.onAdLoaded")
        // Null when the worker has no options or the key is absent.
        val unitId = worker.getOptions()?.getString(BannerWorker_6019.KEY_AD_UNIT_ID)
        worker.notifyLoadSuccess(AdfurikunBannerAdInfo(worker, worker.adNetworkKey, unitId))
        worker.mIsLoading = true
    }

    override fun onAdFailedToLoad(errorCode: Int) {
        LogUtil.debug_e("adfurikun", "${worker.loggingTag}: AdListener.onAdFailedToLoad errorCode=$errorCode")
        worker.mIsLoading = false
        worker.sendLoadFail(worker.adNetworkKey, errorCode, "admob load error")
        worker.notifyLoadFail(AdfurikunMovieError(AdfurikunMovieError.MovieErrorType.NO_AD), worker.adNetworkKey)
    }

    override fun onAdClicked() {
        LogUtil.debug("adfurikun", "${worker.loggingTag}: AdListener.onAdClicked")
        worker.notifyClick()
    }
}
