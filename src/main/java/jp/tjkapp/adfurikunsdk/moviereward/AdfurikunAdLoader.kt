/*
 * The loader is the Owner of every worker it creates, so worker reports come back through
 * onLoadSuccess, onLoadFail and onPlayEvent. Two collections track a load: loaded maps each worker
 * holding an ad to its info, and pending holds workers whose preload has not answered. notified
 * limits each load() to one outcome callback, and checkAllFailed turns empty pending and loaded
 * into NO_AD.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.app.Activity

/**
 * Loading logic shared by the format classes. On the first load() it creates a worker for each
 * settings entry of the app id found in [workerTable] (table key as AdfurikunSettings gives it),
 * sets it up, lets [setupWorker] set the format flags (false skips the worker) and runs
 * initWorker(). Every load() preloads the workers that hold no ad. The first success of a load
 * reaches the callback once; when every worker of the load failed it gets NO_AD, and an app id
 * with no settings gets INVALID_APP_ID. With [failIfNotStarted] a worker whose preload() did not
 * start a load (mIsLoading still false) counts as failed.
 */
class AdfurikunAdLoader(
    private val appId: String?,
    private val activity: Activity?,
    private val workerTable: Map<String, () -> AdNetworkWorkerCommon>,
    private val callback: Callback,
    private val failIfNotStarted: Boolean = false,
    private val setupWorker: (AdNetworkWorkerCommon) -> Boolean = { true }
) : AdNetworkWorkerCommon.Owner {

    interface Callback {
        fun onPrepareSuccess(worker: AdNetworkWorkerCommon, info: Any?)
        fun onPrepareFailure(error: AdfurikunMovieError)
        fun onPlayEvent(worker: AdNetworkWorkerCommon, event: AdNetworkWorkerCommon.PlayEvent, error: AdfurikunMovieError?)
    }

    val workers = ArrayList<AdNetworkWorkerCommon>()
    // Values may be null, so holding an ad is tested with containsKey.
    private val loaded = LinkedHashMap<AdNetworkWorkerCommon, Any?>()
    private val pending = HashSet<AdNetworkWorkerCommon>()
    private var created = false
    private var invalidAppId = false
    // load() clears it and the first outcome sets it; destroy() sets it so late results stay
    // silent.
    private var notified = true
    // True only during the preload loop, so a worker failing inside preload() cannot trigger NO_AD
    // before later workers enter pending.
    private var preloading = false

    init {
        activity?.let { AdfurikunSdk.init(it) }
    }

    val isPrepared: Boolean
        get() = loaded.isNotEmpty()

    /** The first worker in settings order that holds an ad. */
    fun preparedWorker(): AdNetworkWorkerCommon? = workers.firstOrNull { loaded.containsKey(it) }

    /** The info the worker's load gave, if any. */
    fun infoOf(worker: AdNetworkWorkerCommon): Any? = loaded[worker]

    fun load() {
        if (!created) {
            created = true
            val context = activity ?: AdfurikunSdk.appContext
            val entries = context?.let { AdfurikunSettings.getAdNetworks(it, appId) }
            if (entries == null) {
                invalidAppId = true
            } else {
                for ((key, options) in entries) {
                    // Keys with no factory in workerTable are skipped.
                    val worker = workerTable[key]?.invoke() ?: continue
                    worker.setUp(activity, appId, options, this)
                    // A rejected worker has been set up but is never initialised or kept.
                    if (!setupWorker(worker)) continue
                    worker.initWorker()
                    workers.add(worker)
                }
            }
        }
        // Checked on every call, so each load() with an unknown app id posts INVALID_APP_ID again.
        if (invalidAppId) {
            LogUtil.debug_e("adfurikun", "$appId: no settings for this app id")
            post { callback.onPrepareFailure(AdfurikunMovieError(AdfurikunMovieError.MovieErrorType.INVALID_APP_ID)) }
            return
        }

        notified = false
        // An ad kept from an earlier load is reported at once; the remaining workers still
        // preload.
        preparedWorker()?.let { worker ->
            notified = true
            post { callback.onPrepareSuccess(worker, loaded[worker]) }
        }
        preloading = true
        for (worker in workers) {
            if (loaded.containsKey(worker)) continue
            pending.add(worker)
            worker.preload()
            // pending.contains skips a worker that already answered inside preload().
            if (failIfNotStarted && !worker.mIsLoading && pending.contains(worker)) {
                pending.remove(worker)
            }
        }
        preloading = false
        // Example: with no workers, or with all of them failed during the loop, both collections
        // are empty and NO_AD is posted here.
        checkAllFailed()
    }

    /** Plays the first prepared worker; it holds no ad afterwards. Null when none is prepared. */
    fun play(): AdNetworkWorkerCommon? {
        val worker = preparedWorker() ?: return null
        loaded.remove(worker)
        worker.play()
        return worker
    }

    fun resume() = workers.forEach { it.resume() }

    fun pause() = workers.forEach { it.pause() }

    fun destroy() {
        workers.forEach { it.destroy() }
        workers.clear()
        loaded.clear()
        pending.clear()
        notified = true
    }

    override fun onLoadSuccess(worker: AdNetworkWorkerCommon, info: Any?) {
        pending.remove(worker)
        loaded[worker] = info
        if (!notified) {
            notified = true
            // Runs on the reporting thread, unlike the callbacks load() posts.
            callback.onPrepareSuccess(worker, info)
        }
    }

    override fun onLoadFail(worker: AdNetworkWorkerCommon, error: AdfurikunMovieError?) {
        pending.remove(worker)
        // A failure also drops any ad the worker held.
        loaded.remove(worker)
        checkAllFailed()
    }

    override fun onPlayEvent(worker: AdNetworkWorkerCommon, event: AdNetworkWorkerCommon.PlayEvent, error: AdfurikunMovieError?) {
        // An ad whose play started is used up (banners start without play()): the next load
        // preloads its worker.
        if (event == AdNetworkWorkerCommon.PlayEvent.Start) loaded.remove(worker)
        callback.onPlayEvent(worker, event, error)
    }

    private fun checkAllFailed() {
        // Example: of three workers two failed and one is pending, so nothing happens yet; when
        // the third fails, its onLoadFail reaches here and NO_AD is posted.
        if (!notified && !preloading && pending.isEmpty() && loaded.isEmpty()) {
            notified = true
            post { callback.onPrepareFailure(AdfurikunMovieError(AdfurikunMovieError.MovieErrorType.NO_AD)) }
        }
    }

    private fun post(task: () -> Unit) {
        // With no mainThreadHandler the task never runs.
        AdfurikunSdk.mainThreadHandler?.post(task)
    }
}
