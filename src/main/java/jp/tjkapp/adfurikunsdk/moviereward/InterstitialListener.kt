/*
 * Adapts Google Mobile Ads AdListener callbacks to AdNetworkWorker_6019's notifications, logging
 * each one under the worker's tag.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import com.google.android.gms.ads.AdListener

/** AdNetworkWorker_6019's listener of its InterstitialAd. Closing an interstitial ends its play. */
internal class InterstitialListener(private val worker: AdNetworkWorker_6019) : AdListener() {
    override fun onAdLoaded() {
        LogUtil.debug("adfurikun", worker.loggingTag + ": AdListener.onAdLoaded")
        worker.notifyPrepareSuccess()
    }

    override fun onAdFailedToLoad(errorCode: Int) {
        LogUtil.debug("adfurikun", worker.loggingTag + ": AdListener.onAdFailedToLoad errorCode=$errorCode")
        // The error code is reported before handleLoadError runs.
        worker.errorCallback(worker.adNetworkKey, errorCode, null)
        worker.handleLoadError()
    }

    override fun onAdOpened() {
        LogUtil.debug("adfurikun", worker.loggingTag + ": AdListener.onAdOpened")
        // Opening the ad counts as the start of play.
        worker.notifyStartPlaying()
    }

    override fun onAdClicked() {
        // Clicks are only logged here.
        LogUtil.debug("adfurikun", worker.loggingTag + ": AdListener.onAdClicked")
    }

    override fun onAdClosed() {
        LogUtil.debug("adfurikun", worker.loggingTag + ": AdListener.onAdClosed")
        // A close is always reported as a completed play, then as finished, then as closed, in
        // that order.
        worker.notifyCompletePlaying()
        worker.notifyFinishedPlaying()
        worker.notifyClose()
    }
}
