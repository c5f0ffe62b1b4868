/*
 * Adapts the TTAdSdk video library to the AdNetworkWorker contract, serving full-screen
 * interstitial or rewarded video depending on isInterstitial. initWorker must run first: it reads
 * appid and ad_slot_id from the options bundle, initialises the SDK and creates adNative, and
 * preload does nothing while adNative or adSlotId is missing. preload builds an AdSlot and hands
 * it to a lazily created load listener, which stores the loaded ad in rewardVideoAd or
 * interstitialVideoAd and reports success. play attaches a play listener, shows the stored ad and
 * then drops it, so isPrepared stays false until the next successful load.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.content.res.Configuration
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdConfig
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd
import com.bytedance.sdk.openadsdk.TTRewardVideoAd

internal class AdNetworkWorker_6017 : AdNetworkWorker() {
    override val adNetworkName: String
        get() = "Pangle"

    override fun isEnable(): Boolean {
        return isEnable(adNetworkKey, "com.bytedance.sdk.openadsdk.TTAdSdk")
    }

    override val adNetworkKey: String
        get() = "6017"

    override val isProvideTestMode: Boolean
        get() = false

    /**
     * Set only at the end of a successful initWorker; while it is null, preload returns without
     * loading.
     */
    private var adNative: TTAdNative? = null
    /**
     * Read from the ad_slot_id option and may hold a blank value after a failed init, which
     * preload also treats as unusable.
     */
    private var adSlotId: String? = null

    override fun initWorker() {
        LogUtil.debug("adfurikun", this.loggingTag + ": init")

        // Without an activity nothing is initialised, so adNative stays null.
        val activity = getActivity() ?: return

        val appId: String
        getOptions().let { bundle ->
            val id = bundle?.getString("appid")
            // A missing appid ends init before ad_slot_id is read, so adSlotId also stays null.
            if (id == null) {
                LogUtil.debug_e("adfurikun", this.loggingTag + ": init is failed. app_id is empty")
                return
            }

            appId = id
        }

        getOptions().let {
            adSlotId = it?.getString("ad_slot_id")
            if (adSlotId.isNullOrBlank()) {
                LogUtil.debug_e("adfurikun", this.loggingTag + ": init is failed. ad_slot_id is empty")
                return
            }
        }

        // run executes the setters on the builder itself and returns it, so build is called on
        // that same configured builder.
        val config = TTAdConfig.Builder().run {
            appId(appId)
            appName("Adfullykun")
            useTextureView(true)
            allowShowPageWhenScreenLock(true)
            val commonUserAge = AdfurikunMovieOptions.commonUserAge
            try {
                // An age of 0 or below counts as unknown and skips the call; ages up to 19 map to
                // 1 and older ages to 0, e.g. 15 gives coppa(1) and 25 gives coppa(0).
                if (commonUserAge > 0) {
                    coppa(if (commonUserAge > 19) 0 else 1)
                }
                // Consent maps to 1 and no consent to 0. If coppa throws NoSuchMethodError, this
                // line is skipped too, because both calls share one try block.
                setGDPR(if (AdfurikunMovieOptions.hasUserConsent) 1 else 0)
            } catch (err: java.lang.NoSuchMethodError) {
                // the linked SDK may lack these setters
            }
            // Debug output is on when either the SDK-wide test mode or this worker's own test flag
            // is set.
            debug(AdfurikunSdk.isAdNetworkTestMode() || mIsTestMode)
            return@run this
        }.build()

        // The ad manager is fetched only after init with this config has run.
        TTAdSdk.init(activity, config)
        TTAdSdk.getAdManager().let {
            adNative = it.createAdNative(activity)
        }
    }

    override fun preload() {
        // A load that is already running is not restarted; its listener delivers the result.
        if (mIsLoading) {
            LogUtil.detail("adfurikun", this.loggingTag + " : preload() already loading. skip")
            return
        }
        // Both values are set only by a successful initWorker, so this guard covers every failed
        // or skipped init.
        if (adSlotId.isNullOrBlank() || adNative == null) {
            return
        }

        val orientation = getScreenOrientation()

        val size = Util.getDisplaySize(getActivity())

        var imgSizeX = size.x
        var imgSizeY = size.y
        // A width or height of zero or less falls back to a full-HD size that matches the
        // orientation: portrait gives 1080x1920 and landscape gives 1920x1080.
        if (imgSizeX <= 0 || imgSizeY <= 0) {
            if (orientation == 1) { // VERTICAL
                imgSizeX = 1080
                imgSizeY = 1920
            } else {
                imgSizeX = 1920
                imgSizeY = 1080
            }
        }

        // The slot carries the configured code id, the accepted image size from above, deep link
        // support and the orientation code (1 or 2).
        val adSlot = AdSlot.Builder().setCodeId(adSlotId).setImageAcceptedSize(imgSizeX, imgSizeY).setSupportDeepLink(true).setOrientation(getScreenOrientation()).build()
        if (isInterstitial) {
            // super.preload runs only together with the actual load request, inside the listener
            // branch.
            getInterstitialLoadListener()?.let { listener ->
                super.preload()
                adNative?.loadFullScreenVideoAd(adSlot, listener)
            }

        } else {
            getRewardLoadListener()?.let { listener ->
                super.preload()
                adNative?.loadRewardVideoAd(adSlot, listener)
            }
        }
    }

    /**
     * True only while a loaded ad object for the current mode is held. play clears that object, so
     * this becomes false right after showing.
     */
    override fun isPrepared(): Boolean {
        val isAvailable = if (isInterstitial) {
            interstitialVideoAd != null
        } else {
            rewardVideoAd != null
        }
        LogUtil.debug("adfurikun", this.loggingTag + ": try isPrepared: $isAvailable")
        return isAvailable
    }

    override fun play() {
        super.play()

        val activity = getActivity() ?: return

        if (isInterstitial) {
            // The interaction listener is attached before showing so that show, close and
            // completion events reach the worker.
            interstitialVideoAd?.setFullScreenVideoAdInteractionListener(getInterstitialPlayListener())
            interstitialVideoAd?.showFullScreenVideoAd(activity)

            // The reference is dropped once the ad is shown, so the same ad object is not shown
            // twice and a new preload is needed before the next play.
            interstitialVideoAd = null
        } else {
            rewardVideoAd?.setRewardAdInteractionListener(getRewardPlayListener())
            rewardVideoAd?.showRewardVideoAd(activity)

            rewardVideoAd = null
        }
    }

    /**
     * Maps the activity configuration to 1 for portrait and 2 for everything else, including
     * landscape, an undefined orientation or a missing activity.
     */
    private fun getScreenOrientation(): Int {
        return if (getActivity()?.resources?.configuration?.orientation == Configuration.ORIENTATION_PORTRAIT) {
            1 // vertical
        } else {
            2 // horizontal
        }
    }

    //region Reward

    private var rewardVideoAd: TTRewardVideoAd? = null
    /**
     * Created on first use and reused for every later load.
     */
    private var rewardLoadListener: TTAdNative.RewardVideoAdListener? = null
    private var rewardPlayListener: TTRewardVideoAd.RewardAdInteractionListener? = null

    private fun getRewardLoadListener(): TTAdNative.RewardVideoAdListener {
        if (rewardLoadListener == null) {
            rewardLoadListener = object : TTAdNative.RewardVideoAdListener {
                // Passes the SDK error code and message to errorCallback, then calls
                // handleLoadError.
                override fun onError(errCode: Int, msg: String?) {
                    LogUtil.debug("adfurikun", this@AdNetworkWorker_6017.loggingTag + ": RewardVideoAdListener.onError errorCode=" + errCode + ", errorMessage=" + msg)
                    errorCallback(adNetworkKey, errCode, msg)
                    handleLoadError()
                }

                override fun onRewardVideoAdLoad(ad: TTRewardVideoAd?) {
                    LogUtil.debug("adfurikun", this@AdNetworkWorker_6017.loggingTag + ": RewardVideoAdListener.onRewardVideoAdLoad")
                    // A null ad reports nothing, neither success nor error.
                    ad?.let {
                        rewardVideoAd = it
                        notifyPrepareSuccess()
                    }
                }

                // Only logged; readiness is already reported by onRewardVideoAdLoad.
                override fun onRewardVideoCached() {
                    LogUtil.debug("adfurikun", this@AdNetworkWorker_6017.loggingTag + ": RewardVideoAdListener.onRewardVideoCached")
                }
            }
        }

        return rewardLoadListener!!
    }

    private fun getRewardPlayListener(): TTRewardVideoAd.RewardAdInteractionListener {
        if (rewardPlayListener == null) {
            rewardPlayListener = object : TTRewardVideoAd.RewardAdInteractionListener {
                override fun onAdShow() {
                    LogUtil.debug("adfurikun", this@AdNetworkWorker_6017.loggingTag + ": RewardAdInteractionListener.onAdShow")
                    notifyStartPlaying()
                }

                override fun onAdVideoBarClick() {
                    LogUtil.debug("adfurikun", this@AdNetworkWorker_6017.loggingTag + ": RewardAdInteractionListener.onAdVideoBarClick")
                }

                // On every dismissal, finished is reported first and then close, whether or not
                // the video completed.
                override fun onAdClose() {
                    LogUtil.debug("adfurikun", this@AdNetworkWorker_6017.loggingTag + ": RewardAdInteractionListener.onAdClose")
                    notifyFinishedPlaying()
                    notifyClose()
                }

                override fun onVideoComplete() {
                    LogUtil.debug("adfurikun", this@AdNetworkWorker_6017.loggingTag + ": RewardAdInteractionListener.onVideoComplete")
                    notifyCompletePlaying()
                }

                // The SDK gives no error details here, so a fixed code 0 is passed.
                override fun onVideoError() {
                    LogUtil.debug("adfurikun", this@AdNetworkWorker_6017.loggingTag + ": RewardAdInteractionListener.onVideoError")
                    notifyPlayError(0, "")
                }

                // Only logged; completion is reported through onVideoComplete instead.
                override fun onRewardVerify(rewardValid: Boolean, rewardAmount: Int, rewardName: String?) {
                    LogUtil.debug("adfurikun", this@AdNetworkWorker_6017.loggingTag + ": RewardAdInteractionListener.onRewardVerify")
                }

                // For rewarded video a skip is only logged, whereas the interstitial listener
                // reports it as a failed play.
                override fun onSkippedVideo() {
                    LogUtil.debug("adfurikun", this@AdNetworkWorker_6017.loggingTag + ": RewardAdInteractionListener.onSkippedVideo")
                }
            }
        }

        return rewardPlayListener!!
    }

    //endregion

    //region Interstitial

    private var interstitialVideoAd: TTFullScreenVideoAd? = null
    /**
     * Created lazily like the reward listeners and reused across loads.
     */
    private var interstitialLoadListener: TTAdNative.FullScreenVideoAdListener? = null
    private var interstitialPlayListener: TTFullScreenVideoAd.FullScreenVideoAdInteractionListener? = null

    private fun getInterstitialLoadListener(): TTAdNative.FullScreenVideoAdListener? {
        if (interstitialLoadListener == null) {
            interstitialLoadListener = object : TTAdNative.FullScreenVideoAdListener {
                override fun onError(errCode: Int, msg: String?) {
                    LogUtil.debug("adfurikun", this@AdNetworkWorker_6017.loggingTag + ": FullScreenVideoAdListener.onError errorCode=" + errCode + ", errorMessage=" + msg)
                    errorCallback(adNetworkKey, errCode, msg)
                    handleLoadError()
                }

                override fun onFullScreenVideoAdLoad(ad: TTFullScreenVideoAd?) {
                    LogUtil.debug("adfurikun", this@AdNetworkWorker_6017.loggingTag + ": FullScreenVideoAdListener.onFullScreenVideoAdLoad")
                    // Stores the ad for isPrepared and play; a null ad leaves the state unchanged.
                    ad?.let {
                        interstitialVideoAd = it
                        notifyPrepareSuccess()
                    }
                }

                override fun onFullScreenVideoCached() {
                    LogUtil.debug("adfurikun", this@AdNetworkWorker_6017.loggingTag + ": FullScreenVideoAdListener.onFullScreenVideoCached")
                }
            }
        }

        return interstitialLoadListener!!
    }

    private fun getInterstitialPlayListener(): TTFullScreenVideoAd.FullScreenVideoAdInteractionListener? {
        if (interstitialPlayListener == null) {
            interstitialPlayListener = object : TTFullScreenVideoAd.FullScreenVideoAdInteractionListener {
                override fun onAdShow() {
                    LogUtil.debug("adfurikun", this@AdNetworkWorker_6017.loggingTag + ": FullScreenVideoAdInteractionListener.onAdShow")
                    notifyStartPlaying()
                }

                override fun onAdVideoBarClick() {
                    LogUtil.debug("adfurikun", this@AdNetworkWorker_6017.loggingTag + ": FullScreenVideoAdInteractionListener.onAdVideoBarClick")
                }

                override fun onAdClose() {
                    LogUtil.debug("adfurikun", this@AdNetworkWorker_6017.loggingTag + ": FullScreenVideoAdInteractionListener.onAdClose")
                    notifyFinishedPlaying()
                    notifyClose()
                }

                override fun onVideoComplete() {
                    LogUtil.debug("adfurikun", this@AdNetworkWorker_6017.loggingTag + ": FullScreenVideoAdInteractionListener.onVideoComplete")
                    notifyCompletePlaying()
                }

                override fun onSkippedVideo() {
                    LogUtil.debug("adfurikun", this@AdNetworkWorker_6017.loggingTag + ": FullScreenVideoAdInteractionListener.onSkippedVideo")
                    // For interstitials a skip is reported as a failed play.
                    notifyFailedPlaying()
                }
            }
        }

        return interstitialPlayListener!!
    }

    //endregion

    companion object
}
