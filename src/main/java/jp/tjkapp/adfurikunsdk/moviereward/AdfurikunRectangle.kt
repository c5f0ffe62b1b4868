package jp.tjkapp.adfurikunsdk.moviereward

import android.app.Activity
import android.os.Looper
import android.view.View

/**
 * Rectangle ad of an app id: its networks are RectangleWorker_6020 and LightAdWorker_6018 / _6020
 * in rectangle mode. load() reports onRectangleLoadFinish once a worker has an ad, play() shows it
 * in getRectangleView(), and onDestroy() (also on the activity's destroy) releases the workers.
 */
class AdfurikunRectangle(activity: Activity?, appId: String?, width: Int, height: Int) :
    AdfurikunLifeCycleObserver(), AdfurikunAdLoader.Callback {

    companion object {
        private val WORKERS: Map<String, () -> AdNetworkWorkerCommon> = mapOf(
            "6020" to { RectangleWorker_6020() },
            "6018" to { LightAdWorker_6018() },
            "6020_light" to { LightAdWorker_6020() }
        )
    }

    private val appId = appId
    private val width = width
    private val height = height
    private var loader: AdfurikunAdLoader? = AdfurikunAdLoader(appId, activity, WORKERS, this, failIfNotStarted = true)
    private var loadListener: AdfurikunRectangleLoadListener? = null
    private var videoListener: AdfurikunRectangleVideoListener? = null
    private var worker: AdNetworkWorkerCommon? = null
    private var adInfo: AdfurikunRectangleAdInfo? = null

    init {
        if (activity != null) {
            mInfo = javaClass.simpleName
            mHolderActivity = activity
            AdfurikunSdk.registerLifeCycleObserver(this)
        }
    }

    fun setAdfurikunRectangleLoadListener(listener: AdfurikunRectangleLoadListener?) {
        loadListener = listener
    }

    fun setAdfurikunRectangleVideoListener(listener: AdfurikunRectangleVideoListener?) {
        videoListener = listener
    }

    fun load() {
        runOnMain { loader?.load() }
    }

    /** Plays the loaded ad; its view is then getRectangleView(). */
    fun play() {
        runOnMain {
            val next = loader?.preparedWorker()
            if (next == null) {
                videoListener?.onRectangleViewPlayFail(appId, AdfurikunMovieError(AdfurikunMovieError.MovieErrorType.PLAYER_ITEM_PLAY_FAILURE))
            } else {
                if (next !== worker) {
                    worker = next
                    adInfo = loader?.infoOf(next) as? AdfurikunRectangleAdInfo
                    (next as? LightAdWorker)?.setup(width, height)
                }
                loader?.play()
            }
        }
    }

    fun getRectangleView(): View? = viewOf(worker, adInfo?.parts)

    override fun onPrepareSuccess(worker: AdNetworkWorkerCommon, info: Any?) {
        this.worker = worker
        adInfo = info as? AdfurikunRectangleAdInfo
        (worker as? LightAdWorker)?.setup(width, height)
        loadListener?.onRectangleLoadFinish(adInfo, appId)
    }

    override fun onPrepareFailure(error: AdfurikunMovieError) {
        loadListener?.onRectangleLoadError(error, appId)
    }

    override fun onPlayEvent(worker: AdNetworkWorkerCommon, event: AdNetworkWorkerCommon.PlayEvent, error: AdfurikunMovieError?) {
        when (event) {
            AdNetworkWorkerCommon.PlayEvent.Start -> videoListener?.onRectangleViewPlayStart(appId)
            AdNetworkWorkerCommon.PlayEvent.Complete,
            AdNetworkWorkerCommon.PlayEvent.Finished -> videoListener?.onRectangleViewPlayFinish(appId, event == AdNetworkWorkerCommon.PlayEvent.Complete)
            AdNetworkWorkerCommon.PlayEvent.Failed -> videoListener?.onRectangleViewPlayFail(appId, error)
            AdNetworkWorkerCommon.PlayEvent.Click -> videoListener?.onRectangleViewClicked(appId)
            AdNetworkWorkerCommon.PlayEvent.Close -> {}
        }
    }

    override fun onResume() {
        loader?.resume()
    }

    override fun onPause() {
        loader?.pause()
    }

    /** Releases the workers and their views. */
    override fun onDestroy() {
        AdfurikunSdk.unregisterLifeCycleObserver(this)
        loader?.destroy()
        loader = null
        worker = null
        adInfo = null
        loadListener = null
        videoListener = null
    }

    override fun onStart() {
    }

    override fun onStop() {
    }
}

/** The view a worker shows: its own, or the video view of its ad's parts. */
internal fun viewOf(worker: AdNetworkWorkerCommon?, parts: FiveParts?): View? {
    val view = when (worker) {
        is RectangleWorker -> worker.nativeAdView
        is LightAdWorker -> worker.getAdView()
        else -> null
    }
    return view ?: parts?.movieView
}

internal fun runOnMain(task: () -> Unit) {
    if (Looper.myLooper() == Looper.getMainLooper()) task() else AdfurikunSdk.mainThreadHandler?.post(task)
}
