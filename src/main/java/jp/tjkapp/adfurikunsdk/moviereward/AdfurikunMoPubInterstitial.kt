/*
 * Adapts an Adfurikun interstitial to MoPub's BaseAd contract. checkAndInitializeSdk and load each
 * read the "appid" server extra. load then builds an AdfurikunInter for that ID, and show plays
 * the ad once it reports prepared. Results reach MoPub through one lazily built
 * AdfurikunInterListener, which turns Adfurikun callbacks into mLoadListener and
 * mInteractionListener calls. The appId field is shared state: each callback that forwards an
 * event first checks that it is not blank, and onInvalidate clears it, so events that arrive after
 * invalidation are only logged.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.app.Activity
import android.content.Context
import android.view.View
import com.mopub.common.LifecycleListener
import com.mopub.mobileads.AdData
import com.mopub.mobileads.BaseAd
import com.mopub.mobileads.MoPubErrorCode

class AdfurikunMoPubInterstitial : BaseAd() {

    private val logTag = AdfurikunMoPubInterstitial::class.java.simpleName

    private var adfurikunInter: AdfurikunInter? = null
    private var appId: String? = null
    private var adfurikunInterListener: AdfurikunInterListener? = null

    /**
     * Returns true only when extras exist and "appid" is present and not blank; an empty extras
     * map returns false before appId is touched.
     */
    override fun checkAndInitializeSdk(launcherActivity: Activity, adData: AdData): Boolean {
        val serverExtras = adData.extras
        if (serverExtras.isEmpty()) {
            LogUtil.debug("adfurikun", "$logTag: checkAndInitializeSdk No extras provided")
            return false
        }

        // Both branches assign appId, so a config without "appid" resets any earlier value to
        // null.
        appId = if (serverExtras.containsKey("appid")) serverExtras["appid"] else null
        return !appId.isNullOrBlank()
    }

    override fun load(context: Context, adData: AdData) {
        val serverExtras = adData.extras
        if (serverExtras.isEmpty()) {
            LogUtil.debug("adfurikun", "$logTag: load No extras provided")
            mLoadListener?.onAdLoadFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR)
        } else {
            appId = if (serverExtras.containsKey("appid")) serverExtras["appid"] else null
            if (appId.isNullOrBlank()) {
                LogUtil.debug("adfurikun", "$logTag: load No extras provided")
                mLoadListener?.onAdLoadFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR)
            } else {
                // The safe cast passes null when the context is not an Activity.
                adfurikunInter = AdfurikunInter(appId, context as? Activity)
                LogUtil.debug("adfurikun", "$logTag: AdfurikunInter init")
                // The listener is attached before load so that the prepare callbacks for this load
                // are caught.
                adfurikunInter?.setAdfurikunInterListener(getAdfurikunInterListener())
                // onResume runs before load on every successful path here.
                adfurikunInter?.onResume()
                adfurikunInter?.load()
            }
        }
    }

    override fun show() {
        super.show()
        // Plays only when the ad reports prepared; otherwise the call does nothing beyond the
        // superclass show.
        if (adfurikunInter?.isPrepared == true) {
            adfurikunInter?.play()
        }
    }

    override fun getAdNetworkId(): String = appId ?: ""

    override fun getLifecycleListener(): LifecycleListener? = null

    override fun getAdView(): View? = null

    /**
     * Destroys the ad and nulls appId, which makes the appId guards in the listener drop any later
     * callbacks.
     */
    override fun onInvalidate() {
        adfurikunInter?.onDestroy()
        adfurikunInter = null
        appId = null
        adfurikunInterListener = null
    }

    /**
     * Builds the listener once and reuses it on later loads; only onInvalidate clears it.
     */
    private fun getAdfurikunInterListener(): AdfurikunInterListener? {
        if (adfurikunInterListener == null) {
            adfurikunInterListener = object : AdfurikunInterListener {
                override fun onPrepareSuccess() {
                    LogUtil.debug("adfurikun", "$logTag: AdfurikunListener.onPrepareSuccess")
                    // Load results are forwarded whenever appId is set, without comparing app IDs,
                    // since the prepare callbacks carry no InterData.
                    if (!appId.isNullOrBlank()) {
                        mLoadListener?.onAdLoaded()
                    }
                }

                override fun onPrepareFailure(error: AdfurikunMovieError?) {
                    LogUtil.debug("adfurikun", "$logTag: AdfurikunListener.onPrepareFailure errorCode=${error?.errorCode}")
                    if (!appId.isNullOrBlank()) {
                        mLoadListener?.onAdLoadFailed(MoPubErrorCode.NO_FILL)
                    }
                }

                override fun onStartPlaying(data: InterData) {
                    LogUtil.debug("adfurikun", "$logTag: AdfurikunListener.onStartPlaying appId=${data.adfurikunAppId}")
                    // Playback events are forwarded only when the event's app ID equals this
                    // adapter's, so an appId of "A" ignores an event carrying "B"; a start
                    // produces both a shown and an impression call.
                    if (!appId.isNullOrBlank() && appId == data.adfurikunAppId) {
                        mInteractionListener?.onAdShown()
                        mInteractionListener?.onAdImpression()
                    }
                }

                // Finish and start-showing are only logged; dismissal is reported from onAdClose
                // instead.
                override fun onFinishedPlaying(data: InterData) {
                    LogUtil.debug("adfurikun", "$logTag: AdfurikunListener.onFinishedPlaying appId=${data.adfurikunAppId}")
                }

                override fun onFailedPlaying(data: InterData) {
                    LogUtil.debug("adfurikun", "$logTag: AdfurikunListener.onFailedPlaying appId=${data.adfurikunAppId}")
                    if (!appId.isNullOrBlank() && appId == data.adfurikunAppId) {
                        mInteractionListener?.onAdFailed(MoPubErrorCode.VIDEO_PLAYBACK_ERROR)
                    }
                }

                override fun onStartShowing(data: InterData) {
                    LogUtil.debug("adfurikun", "$logTag: AdfurikunListener.onStartShowing appId=${data.adfurikunAppId}")
                }

                override fun onAdClose(data: InterData) {
                    LogUtil.debug("adfurikun", "$logTag: AdfurikunListener.onAdClose appId=${data.adfurikunAppId}")
                    if (!appId.isNullOrBlank() && appId == data.adfurikunAppId) {
                        mInteractionListener?.onAdDismissed()
                    }
                }

                override fun onClick(data: InterData) {
                    LogUtil.debug("adfurikun", "$logTag: AdfurikunListener.onClick appId=${data.adfurikunAppId}")
                    if (!appId.isNullOrBlank() && appId == data.adfurikunAppId) {
                        mInteractionListener?.onAdClicked()
                    }
                }
            }
        }
        return adfurikunInterListener
    }

    companion object
}
