/*
 * Adapts the Google Mobile Ads rewarded and interstitial APIs to the AdNetworkWorker contract.
 * initWorker reads ad_unit_id and, in interstitial mode only, creates one reusable InterstitialAd
 * with its listener. Rewarded mode instead builds a new RewardedAd on each preload that does not
 * find a loaded one. Readiness is cached in prepared, which preload sets directly and isPrepared
 * refreshes through a task posted to the main thread handler. play shows the held ad, and the
 * rewarded show callback turns open, reward, close and failure events into the worker's
 * notifications.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdCallback
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

class AdNetworkWorker_6019 : AdNetworkWorker() {
    override val adNetworkName: String
        get() = "AdMob"

    override fun isEnable(): Boolean {
        return isEnable(adNetworkKey, "com.google.android.gms.ads.rewarded.RewardedAd")
    }

    override val adNetworkKey: String
        get() = "6019"

    override val isProvideTestMode: Boolean
        get() = true

    private var rewardedAd: RewardedAd? = null
    private var interstitialAd: InterstitialAd? = null
    /**
     * Cached readiness flag shared by preload and the posted check in isPrepared.
     */
    private var prepared: Boolean = false

    private var unitId: String? = null

    override fun initWorker() {
        LogUtil.debug("adfurikun", this.loggingTag + ": init")

        val activity = getActivity() ?: return

        getOptions().let {
            unitId = it?.getString("ad_unit_id")
            if (unitId.isNullOrBlank()) {
                LogUtil.debug("adfurikun", this.loggingTag + ": init is failed. ad_unit_id is empty")
                return
            }
        }

        // Only the interstitial is created here. When init returns early, interstitialAd stays
        // null and interstitial preload does nothing.
        if (isInterstitial) {
            interstitialAd = InterstitialAd(activity)
            interstitialAd!!.adUnitId = unitId
            interstitialAd!!.adListener = getInterstitialListener()
        }
    }

    override fun isPrepared(): Boolean {
        // The check is posted and runs later, so this call returns the value left by preload or by
        // an earlier posted check. For example, the first call after a load can return false while
        // its posted check then sets true. Without a handler, only the cached value is returned.
        AdfurikunSdk.mainThreadHandler?.post {
            prepared = if (isInterstitial) {
                interstitialAd?.isLoaded == true
            } else {
                rewardedAd?.isLoaded == true
            }

            LogUtil.debug("adfurikun", this.loggingTag + ": try isPrepared: " + prepared)
        }

        return prepared
    }

    override fun preload() {
        if (mIsLoading) {
            LogUtil.detail("adfurikun", this.loggingTag + " : preload() already loading. skip")
            return
        }

        if (isInterstitial) {
            // Returns early when the ad is already loaded or still loading, so loadAd is issued
            // only for an idle, unloaded ad.
            interstitialAd?.let {
                // ロード済
                prepared = it.isLoaded
                if (prepared) return

                // ロード中
                if (it.isLoading) {
                    return
                }

                super.preload()
                interstitialAd?.loadAd(createAdRequest())
            }
        } else {
            // A missing unit id or activity skips the load and leaves rewardedAd unchanged.
            val unitId = this.unitId ?: return
            val activity = getActivity() ?: return

            // ロード済
            prepared = rewardedAd?.isLoaded ?: false
            if (prepared) return

            // ロード実行
            val ad = RewardedAd(activity, unitId)

            super.preload()
            ad.loadAd(createAdRequest(), getRewardLoadCallback())
            rewardedAd = ad
        }
    }

    override fun play() {
        super.play()

        if (isInterstitial) {
            interstitialAd?.show()
        } else {
            val activity = getActivity() ?: return
            rewardedAd?.show(activity, getRewardedAdCallback())
        }
    }

    private fun createAdRequest(): AdRequest {
        return AdRequest.Builder().build()
    }

    //region Reward

    private var rewardLoadCallback: RewardedAdLoadCallback? = null
    /**
     * Created once and shared by every RewardedAd this worker loads.
     */
    private fun getRewardLoadCallback(): RewardedAdLoadCallback {
        if (rewardLoadCallback == null) {
            rewardLoadCallback = RewardLoadListener(this)
        }

        return rewardLoadCallback!!
    }

    private var rewardEarned: Boolean = false
    private var rewardedAdCallback: RewardedAdCallback? = null
    private fun getRewardedAdCallback(): RewardedAdCallback {
        // Unlike the other listeners, this callback is rebuilt on every call and replaces the
        // stored one.
        rewardedAdCallback = object : RewardedAdCallback() {
            override fun onRewardedAdOpened() {
                LogUtil.debug("adfurikun", this@AdNetworkWorker_6019.loggingTag + ": RewardedAdCallback.onRewardedAdOpened")
                // Reset on each open so that a reward earned in an earlier showing cannot count
                // for this one.
                rewardEarned = false
                notifyStartPlaying()
            }

            override fun onUserEarnedReward(rewardItem: RewardItem) {
                LogUtil.debug("adfurikun", this@AdNetworkWorker_6019.loggingTag + ": RewardedAdCallback.onUserEarnedReward")
                rewardEarned = true
                notifyCompletePlaying()
            }

            override fun onRewardedAdClosed() {
                LogUtil.debug("adfurikun", this@AdNetworkWorker_6019.loggingTag + ": RewardedAdCallback.onRewardedAdClosed")
                // Closing without an earned reward reports a failed play first; finished and close
                // follow in every case.
                if (!rewardEarned) {
                    notifyFailedPlaying()
                }
                notifyFinishedPlaying()
                notifyClose()
            }

            override fun onRewardedAdFailedToShow(errorCode: Int) {
                LogUtil.debug("adfurikun", this@AdNetworkWorker_6019.loggingTag + ": RewardedAdCallback.onRewardedAdFailedToShow errorCode=$errorCode")
                // A failed show reports failure and close, but not finished playing.
                notifyFailedPlaying()
                notifyClose()
            }
        }

        return rewardedAdCallback!!
    }

    //endregion

    //region Interstitial

    private var interstitialListener: AdListener? = null
    /**
     * Created once and attached to the InterstitialAd in initWorker.
     */
    private fun getInterstitialListener(): AdListener {
        if (interstitialListener == null) {
            interstitialListener = InterstitialListener(this)
        }

        return interstitialListener!!
    }

    //endregion

    companion object
}
