/*
 * Passes rewarded-ad load results to the worker. A success marks it prepared. A failure first
 * reports the raw error code under the worker's key and then runs the worker's load-error
 * handling.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

/** AdNetworkWorker_6019's load callback for rewarded ads. */
internal class RewardLoadListener(private val worker: AdNetworkWorker_6019) : RewardedAdLoadCallback() {
    override fun onRewardedAdLoaded() {
        LogUtil.debug("adfurikun", worker.loggingTag + ": RewardedAdLoadCallback.onRewardedAdLoaded")
        worker.notifyPrepareSuccess()
    }

    override fun onRewardedAdFailedToLoad(errorCode: Int) {
        LogUtil.debug("adfurikun", worker.loggingTag + ": RewardedAdLoadCallback.onRewardedAdFailedToLoad errorCode=$errorCode")
        worker.errorCallback(worker.adNetworkKey, errorCode, null)
        worker.handleLoadError()
    }
}
