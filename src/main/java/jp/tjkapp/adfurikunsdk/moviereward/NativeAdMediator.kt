/*
 * Runs one load over a fixed set of banner workers and relays the loader's results to the caller's
 * callback. Before each load, and whenever the loader calls its lambda, the accumulated extras and
 * tracking ids are copied into each worker's options. One timeout is armed per load. The first
 * success or failure cancels it, and so does destroy. If it fires, every worker not yet prepared
 * is failed with NO_AD.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.app.Activity
import android.os.Bundle

/**
 * Loads the NativeAdWorkers (banner networks) of an app id through AdfurikunAdLoader. A worker
 * without usable keys never starts a request and never answers, so a load still without result
 * after LOAD_TIMEOUT counts the workers holding no ad as failed. Custom event extras and tracking
 * ids go with the settings each worker reads.
 */
internal class NativeAdMediator(
    appId: String?,
    activity: Activity?,
    private val callback: AdfurikunAdLoader.Callback
) : AdfurikunAdLoader.Callback {
    companion object {
        private const val LOAD_TIMEOUT = 5000L
        /**
         * Maps each network key to a factory for its worker; the loader is given this map.
         */
        private val WORKERS: Map<String, () -> AdNetworkWorkerCommon> = mapOf(
            "6002" to { BannerWorker_6002() },
            "6006" to { BannerWorker_6006() },
            "6009" to { BannerWorker_6009() },
            "6019" to { BannerWorker_6019() },
            "6020" to { BannerWorker_6020() }
        )
    }

    private val customEventExtras = Bundle()
    private var trackingIdInfo: Map<String, String>? = null
    /**
     * Refreshes a worker's options, then answers with whether its network is enabled.
     */
    private val loader = AdfurikunAdLoader(appId, activity, WORKERS, this) { worker ->
        handOn(worker)
        (worker as NativeAdWorker).isEnable()
    }
    private val timeout = Runnable {
        LogUtil.debug_e("adfurikun", "$appId: load timed out")
        // Only unprepared workers are failed, so a worker that already holds an ad keeps it.
        loader.workers.filter { !it.isPrepared() }.forEach {
            (it as NativeAdWorker).notifyLoadFail(AdfurikunMovieError(AdfurikunMovieError.MovieErrorType.NO_AD), it.getAdNetworkKey())
        }
    }

    fun setTrackingIdInfo(trackingId: Map<String, String>?) {
        trackingIdInfo = trackingId
    }

    fun addCustomEventExtras(extras: Bundle?) {
        extras?.let { customEventExtras.putAll(it) }
    }

    fun load() {
        // Extras and tracking ids set after construction reach the existing workers only through
        // this pass.
        loader.workers.forEach { handOn(it) }
        // Removing first keeps a single pending timeout, so a second load restarts the 5000 ms
        // wait instead of firing twice. Without a main handler no timeout is armed.
        AdfurikunSdk.mainThreadHandler?.removeCallbacks(timeout)
        AdfurikunSdk.mainThreadHandler?.postDelayed(timeout, LOAD_TIMEOUT)
        loader.load()
    }

    /** The info of the first loaded ad not yet started, in settings order. */
    fun preparedInfo(): AdfurikunMovieNativeAdInfo? =
        loader.preparedWorker()?.let { loader.infoOf(it) as? AdfurikunMovieNativeAdInfo }

    fun resume() = loader.resume()

    fun pause() = loader.pause()

    fun destroy() {
        AdfurikunSdk.mainThreadHandler?.removeCallbacks(timeout)
        loader.destroy()
    }

    private fun handOn(worker: AdNetworkWorkerCommon) {
        worker.getOptions()?.let { options ->
            options.putAll(customEventExtras)
            // Tracking ids are written after the extras, so when both hold a key x, the tracking
            // id's value for x is the one the worker reads.
            trackingIdInfo?.forEach { (key, value) -> options.putString(key, value) }
        }
    }

    override fun onPrepareSuccess(worker: AdNetworkWorkerCommon, info: Any?) {
        AdfurikunSdk.mainThreadHandler?.removeCallbacks(timeout)
        callback.onPrepareSuccess(worker, info)
    }

    override fun onPrepareFailure(error: AdfurikunMovieError) {
        AdfurikunSdk.mainThreadHandler?.removeCallbacks(timeout)
        callback.onPrepareFailure(error)
    }

    override fun onPlayEvent(worker: AdNetworkWorkerCommon, event: AdNetworkWorkerCommon.PlayEvent, error: AdfurikunMovieError?) {
        callback.onPlayEvent(worker, event, error)
    }
}
