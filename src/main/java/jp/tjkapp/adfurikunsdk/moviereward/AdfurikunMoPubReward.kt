/*
 * Adapts Adfurikun rewarded video to MoPub's BaseAd interface by reading an "appid" string from
 * the ad data extras and driving an AdfurikunMovieReward with it. load() creates the reward
 * object, attaches one cached listener, then calls onResume() and load(). The listener turns
 * prepare results into mLoadListener calls and playback events into mInteractionListener calls.
 * The appId field is shared by every step and also gates the callbacks. onInvalidate() destroys
 * the reward and clears appId, so callbacks that arrive after it are dropped.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.app.Activity
import android.content.Context
import android.view.View
import com.mopub.common.LifecycleListener
import com.mopub.common.MoPubReward
import com.mopub.mobileads.AdData
import com.mopub.mobileads.AdLifecycleListener
import com.mopub.mobileads.BaseAd
import com.mopub.mobileads.MoPubErrorCode

class AdfurikunMoPubReward : BaseAd() {
    companion object

    /**
     * Built lazily by getOrCreateMovieRewardListener and kept across loads, so each new reward
     * gets the same instance until onInvalidate clears it.
     */
    private var movieRewardListener: AdfurikunMovieRewardListener? = null
    private var movieReward: AdfurikunMovieReward? = null
    /**
     * Set by both checkAndInitializeSdk and load. Null or blank means no active ad, and every
     * listener callback checks this before forwarding.
     */
    private var appId: String? = null
    private val TAG: String = AdfurikunMoPubReward::class.java.simpleName

    /**
     * Returns true only when the extras hold a non-blank "appid". Empty extras, a missing key or a
     * blank value all return false.
     */
    override fun checkAndInitializeSdk(launcherActivity: Activity, adData: AdData): Boolean {
        val extras = adData.extras
        if (extras.isEmpty()) {
            LogUtil.debug("adfurikun","$TAG: checkAndInitializeSdk No extras provided")
            return false
        }

        // A missing key gives null, which the blank check below then rejects.
        appId = if (extras.containsKey("appid")) extras["appid"] else null

        if (appId.isNullOrBlank()) {
            return false
        }

        return true
    }

    override fun load(context: Context, adData: AdData) {
        val extras = adData.extras
        if (extras.isEmpty()) {
            LogUtil.debug("adfurikun","$TAG: load No extras provided")
            mLoadListener?.onAdLoadFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR)
            return
        }

        appId = if (extras.containsKey("appid")) extras["appid"] else null

        if (appId.isNullOrBlank()) {
            LogUtil.debug("adfurikun","$TAG: load No extras provided")
            mLoadListener?.onAdLoadFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR)
            return
        }

        // The safe cast passes null when the context is not an Activity.
        movieReward = AdfurikunMovieReward(appId, context as? Activity)
        LogUtil.debug("adfurikun","$TAG: AdfurikunMovieReward init")


        // The listener is set before load() so the prepare result has a receiver.
        movieReward?.setAdfurikunMovieRewardListener(getOrCreateMovieRewardListener())
        movieReward?.onResume()
        movieReward?.load()
    }

    override fun show() {
        super.show()
        // Comparing with true treats a null isPrepared as false. Unless the reward exists and is
        // prepared, show only calls super.show().
        if (movieReward != null && true == movieReward?.isPrepared) {
            movieReward?.play()
        }
    }

    override fun getAdNetworkId(): String {
        // Returns an empty string when no appId is stored, such as before load or after
        // onInvalidate.
        return appId ?: ""
    }

    /**
     * Clearing appId makes any later callback fail its non-blank check, so MoPub listeners get
     * nothing after invalidation.
     */
    override fun onInvalidate() {
        movieReward?.onDestroy()
        movieReward = null
        appId = null
        movieRewardListener = null
    }

    override fun getAdView(): View? {
        return null
    }

    override fun getLifecycleListener(): LifecycleListener? {
        return null
    }

    private fun getOrCreateMovieRewardListener(): AdfurikunMovieRewardListener {
        // Returns the cached listener if there is one. Otherwise the new object is stored through
        // also() and then returned.
        return movieRewardListener ?: run {
            object : AdfurikunMovieRewardListener {
                override fun onPrepareSuccess() {
                    LogUtil.debug("adfurikun","$TAG: AdfurikunMovieRewardListener.onPrepareSuccess")
                    // Prepare callbacks carry no app id, so they only check that an ad is still
                    // active.
                    if (!appId.isNullOrBlank()) {
                        mLoadListener?.onAdLoaded()
                    }
                }

                override fun onPrepareFailure(error: AdfurikunMovieError?) {
                    LogUtil.debug("adfurikun","$TAG: AdfurikunMovieRewardListener.onPrepareFailure errorCode=${error?.errorCode}")
                    if (!appId.isNullOrBlank()) {
                        mLoadListener?.onAdLoadFailed(MoPubErrorCode.NO_FILL)
                    }
                }

                override fun onStartPlaying(data: MovieRewardData) {
                    LogUtil.debug("adfurikun", "$TAG: AdfurikunMovieRewardListener.onStartPlaying appId=${data.getAdfurikunAppId()}")
                    // If appId is "A" and data reports "A", impression and then shown are
                    // forwarded. Any other id is ignored.
                    if (!appId.isNullOrBlank() && appId == data.getAdfurikunAppId()){
                        mInteractionListener?.onAdImpression()
                        mInteractionListener?.onAdShown()
                    }
                }

                override fun onFinishedPlaying(data: MovieRewardData) {
                    LogUtil.debug("adfurikun","$TAG: AdfurikunMovieRewardListener.onFinishedPlaying appId=${data.getAdfurikunAppId()}")
                    if (!appId.isNullOrBlank() && appId == data.getAdfurikunAppId()){
                        // The reward is reported as a success with an empty label and an amount of
                        // 0.
                        mInteractionListener?.onAdComplete(MoPubReward.success("",0))
                    }
                }

                override fun onFailedPlaying(data: MovieRewardData) {
                    LogUtil.debug("adfurikun","$TAG: AdfurikunMovieRewardListener.onFailedPlaying appId=${data.getAdfurikunAppId()}")
                    if (!appId.isNullOrBlank() && appId == data.getAdfurikunAppId()){
                        mInteractionListener?.onAdFailed(MoPubErrorCode.VIDEO_PLAYBACK_ERROR)
                    }
                }

                override fun onAdClose(data: MovieRewardData) {
                    LogUtil.debug("adfurikun", "$TAG: AdfurikunMovieRewardListener.onAdClose appId=${data.getAdfurikunAppId()}")
                    if (!appId.isNullOrBlank() && appId == data.getAdfurikunAppId()){
                        mInteractionListener?.onAdDismissed()
                    }
                }

            }.also {
                movieRewardListener = it
            }
        }
    }

}
