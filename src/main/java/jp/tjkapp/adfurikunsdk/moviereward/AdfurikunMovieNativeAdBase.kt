/*
 * Bridges NativeAdMediator to the app. It creates the mediator with itself as the callback,
 * forwards load, extras, resume and pause to it, and turns prepare results into load listener
 * calls. remove() destroys and nulls the mediator and the listener, so every later call does
 * nothing.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.os.Bundle

/**
 * The loading side of AdfurikunMovieNativeAd and AdfurikunBanner: the mediator loads the app id's
 * workers; the first loaded ad's info reaches the load listener, a failed load onLoadError.
 */
internal class AdfurikunMovieNativeAdBase(private val appId: String?, viewHolder: AdfurikunViewHolder?) :
    AdfurikunAdLoader.Callback {

    internal var mMediator: NativeAdMediator? = NativeAdMediator(appId, viewHolder?.activity, this)
    private var loadListener: AdfurikunMovieNativeAdLoadListener? = null

    fun setAdfurikunNativeAdLoadListener(listener: AdfurikunMovieNativeAdLoadListener?) {
        loadListener = listener
    }

    fun addCustomEventExtras(customEventExtras: Bundle?) {
        mMediator?.addCustomEventExtras(customEventExtras)
    }

    fun load() {
        mMediator?.load()
    }

    fun preparedInfo(): AdfurikunMovieNativeAdInfo? = mMediator?.preparedInfo()

    fun resume() {
        mMediator?.resume()
    }

    fun pause() {
        mMediator?.pause()
    }

    fun remove() {
        mMediator?.destroy()
        mMediator = null
        loadListener = null
    }

    override fun onPrepareSuccess(worker: AdNetworkWorkerCommon, info: Any?) {
        // An info of any other type reaches onLoadFinish as null.
        loadListener?.onLoadFinish(info as? AdfurikunMovieNativeAdInfo)
    }

    override fun onPrepareFailure(error: AdfurikunMovieError) {
        // No network key is known here, so onLoadError always gets null for it.
        loadListener?.onLoadError(error, null)
    }

    override fun onPlayEvent(worker: AdNetworkWorkerCommon, event: AdNetworkWorkerCommon.PlayEvent, error: AdfurikunMovieError?) {
        // Play events are only logged here.
        LogUtil.debug("adfurikun", "$appId: ${(worker as? NativeAdWorker)?.adNetworkKey} play event $event")
    }
}
