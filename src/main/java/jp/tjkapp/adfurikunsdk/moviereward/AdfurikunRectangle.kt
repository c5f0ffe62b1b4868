/*
 * Rectangle format on AdfurikunViewFormat with nativeMode false, so LightAdWorkers keep their
 * default mode. Its view is the base's adView, and the base's abstract calls become listener calls
 * that carry the app id.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.app.Activity
import android.view.View

/**
 * Rectangle ad of an app id: its networks are RectangleWorker_6020 and LightAdWorker_6018 / _6020
 * in rectangle mode. load() reports onRectangleLoadFinish once a worker has an ad, play() shows it
 * in getRectangleView(), and onDestroy() (also on the activity's destroy) releases the workers.
 */
class AdfurikunRectangle(activity: Activity?, appId: String?, width: Int, height: Int) :
    AdfurikunViewFormat<AdfurikunRectangleAdInfo, AdfurikunRectangleLoadListener, AdfurikunRectangleVideoListener>(
        activity, appId, width, height, WORKERS, nativeMode = false) {

    companion object {
        /**
         * Two workers for one network: "6020" builds the rectangle worker and "6020_light" the
         * light one. The second key is in the adnetwork_key_worker_type form that
         * AdfurikunSettings.getAdNetworks builds.
         */
        private val WORKERS: Map<String, () -> AdNetworkWorkerCommon> = mapOf(
            "6020" to { RectangleWorker_6020() },
            "6018" to { LightAdWorker_6018() },
            "6020_light" to { LightAdWorker_6020() }
        )
    }

    fun setAdfurikunRectangleLoadListener(listener: AdfurikunRectangleLoadListener?) {
        loadListener = listener
    }

    fun setAdfurikunRectangleVideoListener(listener: AdfurikunRectangleVideoListener?) {
        videoListener = listener
    }

    /**
     * Null until a worker is prepared, and null again after onDestroy.
     */
    fun getRectangleView(): View? = adView

    /** Releases the workers and their views. */
    override fun onDestroy() {
        // Unlike AdfurikunNativeAd.remove, this does not take the view off its parent.
        release()
    }

    /**
     * An info of another type reaches onRectangleLoadFinish as null.
     */
    override fun asInfo(info: Any?) = info as? AdfurikunRectangleAdInfo

    override fun partsOf(info: AdfurikunRectangleAdInfo) = info.parts

    override fun loadFinish(info: AdfurikunRectangleAdInfo?) {
        loadListener?.onRectangleLoadFinish(info, appId)
    }

    override fun loadError(error: AdfurikunMovieError) {
        loadListener?.onRectangleLoadError(error, appId)
    }

    override fun playStart() {
        videoListener?.onRectangleViewPlayStart(appId)
    }

    /**
     * isVideoAd is true for Complete and false for Finished.
     */
    override fun playFinish(isVideoAd: Boolean) {
        videoListener?.onRectangleViewPlayFinish(appId, isVideoAd)
    }

    override fun playFail(error: AdfurikunMovieError?) {
        videoListener?.onRectangleViewPlayFail(appId, error)
    }

    override fun clicked() {
        videoListener?.onRectangleViewClicked(appId)
    }
}
