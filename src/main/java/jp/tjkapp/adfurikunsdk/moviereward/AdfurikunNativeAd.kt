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
    AdfurikunLifeCycleObserver(), AdfurikunAdLoader.Callback {

    companion object {
        private val WORKERS: Map<String, () -> AdNetworkWorkerCommon> = mapOf(
            "6018" to { LightAdWorker_6018() },
            "6020" to { LightAdWorker_6020() }
        )
    }

    private val appId = appId
    private val width = width
    private val height = height
    private var loader: AdfurikunAdLoader? = AdfurikunAdLoader(appId, activity, WORKERS, this, failIfNotStarted = true) { worker ->
        (worker as? LightAdWorker)?.setNativeAd(true)
        true
    }
    private var loadListener: AdfurikunNativeAdLoadListener? = null
    private var videoListener: AdfurikunNativeAdVideoListener? = null
    private var worker: AdNetworkWorkerCommon? = null
    private var adInfo: AdfurikunNativeAdInfo? = null

    init {
        if (activity != null) {
            mInfo = javaClass.simpleName
            mHolderActivity = activity
            AdfurikunSdk.registerLifeCycleObserver(this)
        }
    }

    val nativeAdView: View?
        get() = viewOf(worker, adInfo?.parts)

    fun setAdfurikunNativeAdLoadListener(listener: AdfurikunNativeAdLoadListener?) {
        loadListener = listener
    }

    fun setAdfurikunNativeAdVideoListener(listener: AdfurikunNativeAdVideoListener?) {
        videoListener = listener
    }

    fun load() {
        runOnMain { loader?.load() }
    }

    fun play() {
        runOnMain {
            val next = loader?.preparedWorker()
            if (next == null) {
                videoListener?.onNativeAdViewPlayFail(appId, AdfurikunMovieError(AdfurikunMovieError.MovieErrorType.PLAYER_ITEM_PLAY_FAILURE))
            } else {
                if (next !== worker) {
                    worker = next
                    adInfo = loader?.infoOf(next) as? AdfurikunNativeAdInfo
                    (next as? LightAdWorker)?.setup(width, height)
                }
                loader?.play()
            }
        }
    }

    /** Takes the ad view off its parent and releases the workers. */
    fun remove() {
        nativeAdView?.let { view -> (view.parent as? ViewGroup)?.removeView(view) }
        AdfurikunSdk.unregisterLifeCycleObserver(this)
        loader?.destroy()
        loader = null
        worker = null
        adInfo = null
        loadListener = null
        videoListener = null
    }

    override fun onPrepareSuccess(worker: AdNetworkWorkerCommon, info: Any?) {
        this.worker = worker
        adInfo = info as? AdfurikunNativeAdInfo
        (worker as? LightAdWorker)?.setup(width, height)
        loadListener?.onNativeAdLoadFinish(adInfo, appId)
    }

    override fun onPrepareFailure(error: AdfurikunMovieError) {
        loadListener?.onNativeAdLoadError(error, appId)
    }

    override fun onPlayEvent(worker: AdNetworkWorkerCommon, event: AdNetworkWorkerCommon.PlayEvent, error: AdfurikunMovieError?) {
        when (event) {
            AdNetworkWorkerCommon.PlayEvent.Start -> videoListener?.onNativeAdViewPlayStart(appId)
            AdNetworkWorkerCommon.PlayEvent.Complete,
            AdNetworkWorkerCommon.PlayEvent.Finished -> videoListener?.onNativeAdViewPlayFinish(appId, event == AdNetworkWorkerCommon.PlayEvent.Complete)
            AdNetworkWorkerCommon.PlayEvent.Failed -> videoListener?.onNativeAdViewPlayFail(appId, error)
            AdNetworkWorkerCommon.PlayEvent.Click -> videoListener?.onNativeAdViewClicked(appId)
            AdNetworkWorkerCommon.PlayEvent.Close -> {}
        }
    }

    override fun onResume() {
        loader?.resume()
    }

    override fun onPause() {
        loader?.pause()
    }

    override fun onDestroy() {
        remove()
    }

    override fun onStart() {
    }

    override fun onStop() {
    }
}
