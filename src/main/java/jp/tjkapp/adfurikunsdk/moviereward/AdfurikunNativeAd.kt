/*
 * Native format on AdfurikunViewFormat. It passes nativeMode true so that LightAdWorkers switch to
 * native mode, and it exposes the base's adView as nativeAdView. It turns the base's abstract
 * calls into listener calls that carry the app id.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.app.Activity
import android.view.View
import android.view.ViewGroup

/**
 * Native ad of an app id: its networks are LightAdWorker_6018 and _6020 in native mode. load()
 * reports onNativeAdLoadFinish with the ad's info, nativeAdView then holds the ad sized
 * width x height, play() plays it, and remove() (also on the activity's destroy) releases it.
 */
class AdfurikunNativeAd(activity: Activity?, appId: String?, width: Int, height: Int) :
    AdfurikunViewFormat<AdfurikunNativeAdInfo, AdfurikunNativeAdLoadListener, AdfurikunNativeAdVideoListener>(
        activity, appId, width, height, WORKERS, nativeMode = true) {

    companion object {
        private val WORKERS: Map<String, () -> AdNetworkWorkerCommon> = mapOf(
            "6018" to { LightAdWorker_6018() },
            "6020" to { LightAdWorker_6020() }
        )
    }

    val nativeAdView: View?
        get() = adView

    fun setAdfurikunNativeAdLoadListener(listener: AdfurikunNativeAdLoadListener?) {
        loadListener = listener
    }

    fun setAdfurikunNativeAdVideoListener(listener: AdfurikunNativeAdVideoListener?) {
        videoListener = listener
    }

    /** Takes the ad view off its parent and releases the workers. */
    fun remove() {
        // The view is detached before release(). Release clears the shown worker and info, after
        // which nativeAdView is null and the view could no longer be found.
        nativeAdView?.let { view -> (view.parent as? ViewGroup)?.removeView(view) }
        release()
    }

    /**
     * Reached through AdfurikunSdk when the holding activity is destroyed.
     */
    override fun onDestroy() {
        remove()
    }

    /**
     * An info of another type becomes null, so onNativeAdLoadFinish then gets null.
     */
    override fun asInfo(info: Any?) = info as? AdfurikunNativeAdInfo

    /**
     * The parts give the video view when the worker has none of its own.
     */
    override fun partsOf(info: AdfurikunNativeAdInfo) = info.parts

    override fun loadFinish(info: AdfurikunNativeAdInfo?) {
        loadListener?.onNativeAdLoadFinish(info, appId)
    }

    override fun loadError(error: AdfurikunMovieError) {
        loadListener?.onNativeAdLoadError(error, appId)
    }

    override fun playStart() {
        videoListener?.onNativeAdViewPlayStart(appId)
    }

    /**
     * isVideoAd is true for a Complete event and false for Finished.
     */
    override fun playFinish(isVideoAd: Boolean) {
        videoListener?.onNativeAdViewPlayFinish(appId, isVideoAd)
    }

    override fun playFail(error: AdfurikunMovieError?) {
        videoListener?.onNativeAdViewPlayFail(appId, error)
    }

    override fun clicked() {
        videoListener?.onNativeAdViewClicked(appId)
    }
}
