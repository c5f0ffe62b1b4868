/*
 * Shared engine of the view formats. The loader accepts every worker and, in native mode, switches
 * LightAdWorkers to native. show() makes a prepared worker the shown one and converts its info
 * before loadFinish reports it. play() takes the loader's prepared worker, shows it if it is new,
 * then plays. From construction with an activity until release(), resume and pause arrive through
 * AdfurikunSdk. After release() a play failure reaches no one.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.app.Activity
import android.os.Looper
import android.view.View

/**
 * What AdfurikunRectangle and AdfurikunNativeAd share: the workers of the app id found in the
 * format's table (LightAdWorkers in native mode when [nativeMode]), loaded through
 * AdfurikunAdLoader on the main thread, the shown ad set up for width x height and its [adView],
 * the lifecycle of the holding activity, and the workers' events handed to the format's listeners
 * (load listener [L], video listener [V], ad info [I]) through the abstract calls below.
 */
abstract class AdfurikunViewFormat<I, L, V> internal constructor(
    activity: Activity?,
    internal val appId: String?,
    private val width: Int,
    private val height: Int,
    workerTable: Map<String, () -> AdNetworkWorkerCommon>,
    nativeMode: Boolean
) : AdfurikunLifeCycleObserver() {

    private var loader: AdfurikunAdLoader? = AdfurikunAdLoader(appId, activity, workerTable, Events(), failIfNotStarted = true) { worker ->
        if (nativeMode) (worker as? LightAdWorker)?.setNativeAd(true)
        // The filter never rejects a worker.
        true
    }
    internal var loadListener: L? = null
    internal var videoListener: V? = null
    private var worker: AdNetworkWorkerCommon? = null
    private var adInfo: I? = null

    init {
        // Without an activity the format is not registered and gets no lifecycle calls.
        if (activity != null) {
            mHolderActivity = activity
            AdfurikunSdk.registerLifeCycleObserver(this)
        }
    }

    /** The loaded info as the format's type, null when it is another. */
    internal abstract fun asInfo(info: Any?): I?

    internal abstract fun partsOf(info: I): FiveParts?

    /** The format's listener calls (with its app id). */
    internal abstract fun loadFinish(info: I?)

    internal abstract fun loadError(error: AdfurikunMovieError)

    internal abstract fun playStart()

    internal abstract fun playFinish(isVideoAd: Boolean)

    internal abstract fun playFail(error: AdfurikunMovieError?)

    internal abstract fun clicked()

    fun load() {
        runOnMain { loader?.load() }
    }

    /** Plays the first prepared ad; its view is then [adView] (getRectangleView() / nativeAdView). */
    fun play() {
        runOnMain {
            val next = loader?.preparedWorker()
            // Having nothing prepared, as after release(), is reported as a play failure.
            if (next == null) {
                playFail(AdfurikunMovieError(AdfurikunMovieError.MovieErrorType.PLAYER_ITEM_PLAY_FAILURE))
            } else {
                // show() reruns only when the worker changes, so setup() and the info conversion
                // happen once per worker.
                if (next !== worker) {
                    show(next, loader?.infoOf(next))
                }
                loader?.play()
            }
        }
    }

    /** Makes [worker] the one [adView] shows, set up for width x height. */
    private fun show(worker: AdNetworkWorkerCommon, info: Any?) {
        this.worker = worker
        // adInfo is null when the info is of another type, and adView then has no parts to fall
        // back on.
        adInfo = asInfo(info)
        (worker as? LightAdWorker)?.setup(width, height)
    }

    /** The view the shown worker gives: its own, or the video view of its ad's parts. */
    internal val adView: View?
        get() {
            // Other worker types give no view of their own; with no info or no parts the result is
            // null.
            val view = when (val shown = worker) {
                is RectangleWorker -> shown.nativeAdView
                is LightAdWorker -> shown.getAdView()
                else -> null
            }
            return view ?: adInfo?.let { partsOf(it) }?.movieView
        }

    /** Releases the workers and their views. */
    internal fun release() {
        // Unregistering stops resume and pause from reaching a released format.
        AdfurikunSdk.unregisterLifeCycleObserver(this)
        loader?.destroy()
        loader = null
        worker = null
        adInfo = null
        loadListener = null
        videoListener = null
    }

    override fun onResume() {
        loader?.resume()
    }

    override fun onPause() {
        loader?.pause()
    }

    override fun onStart() {
    }

    override fun onStop() {
    }

    private fun runOnMain(task: () -> Unit) {
        // On the main thread the task runs inline; otherwise it is posted, so load() and play()
        // may return before it runs.
        if (Looper.myLooper() == Looper.getMainLooper()) task() else AdfurikunSdk.mainThreadHandler?.post(task)
    }

    private inner class Events : AdfurikunAdLoader.Callback {
        override fun onPrepareSuccess(worker: AdNetworkWorkerCommon, info: Any?) {
            // show() runs first, so adView and the info that loadFinish reports already belong to
            // the new worker.
            show(worker, info)
            loadFinish(adInfo)
        }

        override fun onPrepareFailure(error: AdfurikunMovieError) {
            loadError(error)
        }

        override fun onPlayEvent(worker: AdNetworkWorkerCommon, event: AdNetworkWorkerCommon.PlayEvent, error: AdfurikunMovieError?) {
            when (event) {
                AdNetworkWorkerCommon.PlayEvent.Start -> playStart()
                // isVideoAd is true only for Complete; a Finished event gives false.
                AdNetworkWorkerCommon.PlayEvent.Complete,
                AdNetworkWorkerCommon.PlayEvent.Finished -> playFinish(event == AdNetworkWorkerCommon.PlayEvent.Complete)
                AdNetworkWorkerCommon.PlayEvent.Failed -> playFail(error)
                AdNetworkWorkerCommon.PlayEvent.Click -> clicked()
                // Close reaches no listener of these formats.
                AdNetworkWorkerCommon.PlayEvent.Close -> {}
            }
        }
    }
}
