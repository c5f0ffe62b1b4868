/*
 * Holds what setUp receives, plus the flags mIsTestMode and mIsLoading that subclasses and the
 * owner read. Subclasses do the network work in initWorker, preload and play. Every result leaves
 * through the three report methods, which call the owner only while one is set.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.app.Activity
import android.os.Bundle

/**
 * Base of every ad-network worker. The format object that creates a worker gives it the activity,
 * its app id, the settings Bundle of its network entry and itself as the owner; the worker reports
 * load results and play events back to that owner.
 */
abstract class AdNetworkWorkerCommon {
    enum class MediaType {
        Movie,
        Image,
        Unknown
    }

    enum class PlayEvent {
        Start,
        Complete,
        Failed,
        Finished,
        Close,
        Click
    }

    /** The format object that owns a worker. */
    interface Owner {
        fun onLoadSuccess(worker: AdNetworkWorkerCommon, info: Any?)
        fun onLoadFail(worker: AdNetworkWorkerCommon, error: AdfurikunMovieError?)
        fun onPlayEvent(worker: AdNetworkWorkerCommon, event: PlayEvent, error: AdfurikunMovieError?)
    }

    private var mActivity: Activity? = null
    private var mOptions: Bundle? = null
    @JvmField
    var mAppId: String? = null
    @JvmField
    var mOwner: Owner? = null
    @JvmField
    var mIsTestMode: Boolean = false
    /**
     * Set by preload(). AdNetworkWorker's notifyPrepareSuccess and handleLoadError clear it, and
     * AdfurikunAdLoader reads it to judge whether a preload started.
     */
    @JvmField
    var mIsLoading: Boolean = false

    /** Called by the owner before initWorker(). "test_mode" in the settings entry sets mIsTestMode. */
    fun setUp(activity: Activity?, appId: String?, options: Bundle?, owner: Owner?) {
        mActivity = activity
        mAppId = appId
        mOptions = options
        mOwner = owner
        // Both a null Bundle and a missing key give false.
        mIsTestMode = options?.getBoolean("test_mode") ?: false
    }

    fun getActivity(): Activity? = mActivity

    /** The settings Bundle of this worker's network entry. */
    fun getOptions(): Bundle? = mOptions

    abstract fun initWorker()

    abstract fun isPrepared(): Boolean

    /** Marks the load as started (the video and 6020 workers call it before their request). */
    open fun preload() {
        mIsLoading = true
    }

    open fun play() {
    }

    open fun resume() {
    }

    open fun pause() {
    }

    open fun destroy() {
        // With the owner gone, later reports are dropped by the ?. calls.
        mOwner = null
    }

    /** True when the network SDK's class [className] is present. */
    fun isEnable(adNetworkKey: String, className: String): Boolean {
        return try {
            // Class.forName also initialises the class; only ClassNotFoundException is caught, so
            // other loading errors propagate.
            Class.forName(className)
            true
        } catch (e: ClassNotFoundException) {
            LogUtil.debug_e("adfurikun", "$adNetworkKey: $className is not found")
            false
        }
    }

    /** Reports a network's load error (code and message as the network gave them). */
    @JvmOverloads
    fun sendLoadFail(adNetworkKey: String, errorCode: Int = 0, errorMessage: String? = "") {
        // Only logs; the defaults give code 0 and an empty message.
        LogUtil.debug_e("adfurikun", "$adNetworkKey: load error errorCode=$errorCode, errorMessage=$errorMessage")
    }

    /** Load finished with an ad: tells the owner. */
    fun reportLoadSuccess(info: Any?) {
        // Before setUp or after destroy there is no owner and nothing is reported.
        mOwner?.onLoadSuccess(this, info)
    }

    /** Load finished without an ad: tells the owner. */
    fun reportLoadFail(error: AdfurikunMovieError?) {
        mOwner?.onLoadFail(this, error)
    }

    @JvmOverloads
    fun reportPlayEvent(event: PlayEvent, error: AdfurikunMovieError? = null) {
        mOwner?.onPlayEvent(this, event, error)
    }
}
