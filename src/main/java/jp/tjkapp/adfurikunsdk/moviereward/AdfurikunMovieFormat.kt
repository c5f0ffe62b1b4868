/*
 * Gives each video format one AdfurikunAdLoader built from the fixed key table, with a filter that
 * marks every worker as interstitial or not and keeps it only when isEnable() is true. The public
 * calls forward to the loader. Events maps the loader's callbacks onto whatever listener is set at
 * that moment, building the data from the worker each time. After onDestroy the listener is null,
 * so late events are dropped.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.app.Activity

/**
 * What AdfurikunMovieReward, AdfurikunMovieInter and AdfurikunInter share: the video workers of
 * the app id, loaded through AdfurikunAdLoader, the lifecycle calls, and the workers' events turned
 * into listener calls with data objects made by [makeData] (app id, adnetworkKey, adnetworkName).
 */
open class AdfurikunMovieFormat<T> internal constructor(
    private val appId: String?,
    activity: Activity?,
    isInterstitial: Boolean,
    private val makeData: (String?, String, String) -> T
) {
    private companion object {
        /**
         * Each lambda call builds a new worker; the casts in the loader's filter and in dataOf
         * need every entry to build an AdNetworkWorker.
         */
        private val WORKERS: Map<String, () -> AdNetworkWorkerCommon> = mapOf(
            "6017" to { AdNetworkWorker_6017() },
            "6019" to { AdNetworkWorker_6019() },
            "6020" to { AdNetworkWorker_6020() }
        )
    }

    internal var listener: AdfurikunListener<T>? = null

    private val loader = AdfurikunAdLoader(appId, activity, WORKERS, Events(), failIfNotStarted = true) { worker ->
        (worker as AdNetworkWorker).isInterstitial = isInterstitial
        worker.isEnable()
    }

    val isPrepared: Boolean
        get() = loader.isPrepared

    fun load() {
        loader.load()
    }

    open fun play() {
        playWorker()
    }

    /** Plays the first prepared worker; the data names it, null when nothing is prepared. */
    internal fun playWorker(): T? = loader.play()?.let { dataOf(it) }

    /**
     * Reads key and name from the worker at call time, so play results and events name the worker
     * that produced them.
     */
    private fun dataOf(worker: AdNetworkWorkerCommon): T {
        val videoWorker = worker as AdNetworkWorker
        return makeData(appId, videoWorker.adNetworkKey, videoWorker.adNetworkName)
    }

    /** The workers have no start/stop step; resume and pause reach them. */
    fun onStart() {
    }

    fun onResume() {
        loader.resume()
    }

    fun onPause() {
        loader.pause()
    }

    fun onStop() {
    }

    open fun onDestroy() {
        loader.destroy()
        listener = null
    }

    private inner class Events : AdfurikunAdLoader.Callback {
        override fun onPrepareSuccess(worker: AdNetworkWorkerCommon, info: Any?) {
            listener?.onPrepareSuccess()
        }

        override fun onPrepareFailure(error: AdfurikunMovieError) {
            listener?.onPrepareFailure(error)
        }

        override fun onPlayEvent(worker: AdNetworkWorkerCommon, event: AdNetworkWorkerCommon.PlayEvent, error: AdfurikunMovieError?) {
            // With no listener, no data is built and the event is dropped.
            val listener = listener ?: return
            val data = dataOf(worker)
            // Start, Complete, Failed and Close each reach exactly one listener call, all given
            // the same kind of data object.
            when (event) {
                AdNetworkWorkerCommon.PlayEvent.Start -> listener.onStartPlaying(data)
                AdNetworkWorkerCommon.PlayEvent.Complete -> listener.onFinishedPlaying(data)
                AdNetworkWorkerCommon.PlayEvent.Failed -> listener.onFailedPlaying(data)
                AdNetworkWorkerCommon.PlayEvent.Close -> listener.onAdClose(data)
                // The end of a play is told by complete or failed before it; the video workers report no clicks.
                AdNetworkWorkerCommon.PlayEvent.Finished, AdNetworkWorkerCommon.PlayEvent.Click -> {}
            }
        }
    }
}
