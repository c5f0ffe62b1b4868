/*
 * Connects MoPub rewarded video or interstitial ads to the AdNetworkWorker lifecycle, picking the
 * format from isInterstitial. initWorker must run first: it reads ad_unit_id from the options,
 * starts the MoPub SDK if it is not yet initialized, and for interstitials builds the
 * MoPubInterstitial. Without a unit id or interstitial object, preload, isPrepared and play do
 * nothing. preload loads, isPrepared asks MoPub whether an ad is ready, and play shows it. MoPub
 * callbacks come back through two lazily created, cached listeners that call the base-class notify
 * methods, so the base class sees load success or failure, start, completion and close.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import com.mopub.common.MoPub
import com.mopub.common.MoPubReward
import com.mopub.common.SdkConfiguration
import com.mopub.common.SdkInitializationListener
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubInterstitial
import com.mopub.mobileads.MoPubRewardedVideoListener
import com.mopub.mobileads.MoPubRewardedVideos

class AdNetworkWorker_6020 : AdNetworkWorker() {
    /**
     * Cached rewarded listener, built on first use by rewardedVideoListener so every registration
     * passes the same instance.
     */
    private var mRewardedVideoListener: MoPubRewardedVideoListener? = null
    private var mInterstitialAdListener: MoPubInterstitial.InterstitialAdListener? = null
    private var mInterstitial: MoPubInterstitial? = null
    /**
     * Set only by initWorker. Rewarded preload, play and isPrepared skip work while it is null,
     * and rewarded callbacks are ignored unless their unit id equals it.
     */
    private var mAdUnitId: String? = null

    companion object {
        private const val TAG = "adfurikun"
    }

    override fun initWorker() {
        LogUtil.debug(TAG, "$loggingTag: init")

        // With no activity nothing is assigned, so the worker stays inert and every later call
        // falls through its null checks.
        getActivity()?.also { activity ->
            mAdUnitId = getOptions()?.getString("ad_unit_id")

            val adUnitId = mAdUnitId
            // Blank ids such as "  " are rejected along with null, so only a usable unit id
            // reaches MoPub.
            if (adUnitId != null && adUnitId.isNotBlank()) {
                // Only the first worker to get here starts the SDK, and the unit id also serves as
                // the configuration id. The callback only logs, so this method does not wait for
                // initialization to finish.
                if (!MoPub.isSdkInitialized()) {
                    val sdkConfiguration = SdkConfiguration.Builder(adUnitId).build()
                    MoPub.initializeSdk(activity, sdkConfiguration,
                        object : SdkInitializationListener {
                            override fun onInitializationFinished() {
                                LogUtil.debug(TAG, "$loggingTag: SdkInitializationListener.onInitializationFinished")
                            }
                        })
                }

                // Only interstitials get their own object; rewarded ads go through the static
                // MoPubRewardedVideos calls keyed by the unit id.
                if (isInterstitial) {
                    mInterstitial = MoPubInterstitial(activity, adUnitId)
                    mInterstitial?.setInterstitialAdListener(interstitialAdListener)
                }

                // MoPub SDKのバージョンを設定し、表示
                sdkVersion = "5.13.1"
                LogUtil.debug(TAG, "$loggingTag: >>>>>> sdk_version:$sdkVersion")
            }
            else
                LogUtil.debug(TAG, "$loggingTag: init is failed. ad_unit_id is empty")
        }
    }

    /**
     * Rewarded ads count as prepared only when MoPub has a video and a non-empty reward set. A
     * loaded video with an empty or null reward set still gives false.
     */
    override fun isPrepared(): Boolean {
        var isPrepared = false

        if (isInterstitial)
            isPrepared = mInterstitial?.isReady ?: false
        else {
            mAdUnitId?.also { adUnitId ->
                val loaded = MoPubRewardedVideos.hasRewardedVideo(adUnitId)
                if (loaded) {
                    val rewards: Set<MoPubReward>? = MoPubRewardedVideos.getAvailableRewards(adUnitId)

                    isPrepared = (rewards != null && rewards.size > 0)
                }
            }
        }

        LogUtil.debug(TAG, "$loggingTag: try isPrepared: $isPrepared")
        return isPrepared
    }

    override fun preload() {
        // Skips a second load while one is already running, so the SDK never gets overlapping load
        // requests from this worker.
        if (mIsLoading) {
            LogUtil.detail(TAG, "$loggingTag : preload() already loading. skip")
            return
        }

        if (isInterstitial) {
            super.preload()
            mInterstitial?.load()
        }
        else {
            // With no unit id, neither super.preload nor a load runs, so loading state is left
            // unchanged.
            mAdUnitId?.also {adUnitId ->
                super.preload()
                // The listener is registered before the load so the load callbacks reach this
                // worker.
                MoPubRewardedVideos.setRewardedVideoListener(rewardedVideoListener)
                MoPubRewardedVideos.loadRewardedVideo(adUnitId)
            }
        }
    }

    override fun play() {
        // super.play runs in both modes before the null checks, even if there is no ad object or
        // unit id to show.
        super.play()
        if (isInterstitial) {
            mInterstitial?.also { ad ->
                ad.show()
            }
        } else {
            mAdUnitId?.also { unitId ->
                MoPubRewardedVideos.setRewardedVideoListener(rewardedVideoListener)
                MoPubRewardedVideos.showRewardedVideo(unitId)
            }
        }
    }

    //リワード型の広告イベントハンドラ実装
    private val rewardedVideoListener: MoPubRewardedVideoListener
    get() {
        // Built once and stored in mRewardedVideoListener, so later calls return the same object.
        if (mRewardedVideoListener == null) {
            mRewardedVideoListener = object : MoPubRewardedVideoListener {
                override fun onRewardedVideoLoadSuccess(adUnitId: String) {
                    // Every rewarded callback uses this check, so events for other unit ids, or
                    // any event while the id is null or blank, are dropped.
                    if (mAdUnitId?.isNotBlank() == true && mAdUnitId == adUnitId) {
                        LogUtil.debug(
                            TAG,
                            "$loggingTag: MoPubRewardedVideoListener.onRewardedVideoLoadSuccess"
                        )

                        notifyPrepareSuccess()
                    }
                }

                override fun onRewardedVideoLoadFailure(
                    adUnitId: String,
                    errorCode: MoPubErrorCode
                ) {
                    if (mAdUnitId?.isNotBlank() == true && mAdUnitId == adUnitId) {
                        LogUtil.debug(
                            TAG,
                            "$loggingTag: MoPubRewardedVideoListener.onRewardedVideoLoadFailure"
                        )

                        handleLoadError()
                    }
                }

                override fun onRewardedVideoStarted(adUnitId: String) {
                    if (mAdUnitId?.isNotBlank() == true && mAdUnitId == adUnitId) {
                        LogUtil.debug(TAG, "$loggingTag: MoPubRewardedVideoListener.onRewardedVideoStarted")

                        notifyStartPlaying()
                    }
                }

                override fun onRewardedVideoCompleted(
                    adUnitIds: MutableSet<String>,
                    reward: MoPubReward
                ) {
                    // Completion gives a set of unit ids, so a match means membership rather than
                    // equality. The reward's isSuccessful flag then chooses between completed and
                    // failed playback.
                    if (mAdUnitId?.isNotBlank() == true && adUnitIds.contains(mAdUnitId ?: "")
                    ) {
                        val isSuccessful = reward.isSuccessful
                        LogUtil.debug(
                            TAG,
                            "$loggingTag: MoPubRewardedVideoListener.onRewardedVideoCompleted isSuccessful=$isSuccessful"
                        )
                        if (isSuccessful)
                            notifyCompletePlaying()
                        else
                            notifyFailedPlaying()
                    }
                }

                override fun onRewardedVideoClosed(adUnitId: String) {
                    if (mAdUnitId?.isNotBlank() == true && mAdUnitId == adUnitId) {
                        LogUtil.debug(TAG, "$loggingTag: MoPubRewardedVideoListener.onRewardedVideoClosed")
                        // Close is reported before finished-playing. The interstitial dismiss path
                        // below uses the same order.
                        notifyClose()
                        notifyFinishedPlaying()
                    }
                }

                override fun onRewardedVideoPlaybackError(
                    adUnitId: String,
                    errorCode: MoPubErrorCode
                ) {
                    if (mAdUnitId?.isNotBlank() == true && mAdUnitId == adUnitId) {
                        LogUtil.debug(
                            TAG,
                            "$loggingTag: MoPubRewardedVideoListener.onRewardedVideoPlaybackError"
                        )
                        // Playback errors are reported through sendLoadFail with MoPub's integer
                        // error code, then as failed playback.
                        sendLoadFail(adNetworkKey, errorCode.intCode)
                        notifyFailedPlaying()
                    }
                }

                override fun onRewardedVideoClicked(adUnitId: String) {
                    if (mAdUnitId?.isNotBlank() == true && mAdUnitId == adUnitId) {
                        LogUtil.debug(TAG, "$loggingTag: MoPubRewardedVideoListener.onRewardedVideoClicked")
                    }
                }
            }
        }
        return mRewardedVideoListener!!
    }

    // インタースティシャル
    private val interstitialAdListener: MoPubInterstitial.InterstitialAdListener
    get() {
        // Created once and cached. Callbacks are not filtered by unit id because only this
        // worker's own MoPubInterstitial gets this listener.
        if (null == mInterstitialAdListener) {
            mInterstitialAdListener = object : MoPubInterstitial.InterstitialAdListener {
                override fun onInterstitialLoaded(interstitial: MoPubInterstitial?) {
                    LogUtil.debug(TAG, "$loggingTag: InterstitialAdListener.onInterstitialLoaded")
                    notifyPrepareSuccess()
                }

                override fun onInterstitialFailed(
                    interstitial: MoPubInterstitial?,
                    errorCode: MoPubErrorCode?
                ) {
                    LogUtil.debug(TAG, "$loggingTag: InterstitialAdListener.onInterstitialFailed errorCode=${errorCode?.name}")
                    // A null error code is sent as 0.
                    sendLoadFail(adNetworkKey, errorCode?.intCode ?: 0)
                    handleLoadError()
                }

                override fun onInterstitialShown(interstitial: MoPubInterstitial?) {
                    LogUtil.debug(TAG, "$loggingTag: InterstitialAdListener.onInterstitialShown")
                    notifyStartPlaying()
                }

                override fun onInterstitialDismissed(interstitial: MoPubInterstitial?) {
                    LogUtil.debug(TAG, "$loggingTag: InterstitialAdListener.onInterstitialDismissed")
                    // Any dismissal counts as completed playback, followed by close and then
                    // finished, matching the rewarded close order.
                    notifyCompletePlaying()
                    notifyClose()
                    notifyFinishedPlaying()
                }

                override fun onInterstitialClicked(interstitial: MoPubInterstitial?) {
                    LogUtil.debug(TAG, "$loggingTag: InterstitialAdListener.onInterstitialClicked")
                }
            }
        }
        return mInterstitialAdListener!!
    }

    override val isProvideTestMode: Boolean
        get() = false

    override fun isEnable(): Boolean {
        // Passes the network key and the fully qualified MoPub class name to the base-class
        // isEnable check.
        return isEnable(adNetworkKey, "com.mopub.common.MoPub")
    }

    override val adNetworkKey: String
        get() = "6020"

    override val adNetworkName: String
        get() = "MoPub"
}
