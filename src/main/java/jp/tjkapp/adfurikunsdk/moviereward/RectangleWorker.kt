/*
 * Holds a rectangle worker's SDK version and playing flag and turns the subclass's calls into
 * owner reports. Each createViewableChecker replaces the previous checker. The new one reads
 * nativeAdView again on every poll, so a view attached after the call is still seen, and a null
 * view counts as on screen at once.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.view.View

/**
 * Base of the workers that serve only AdfurikunRectangle: a loaded ad is a view
 * ([nativeAdView]) whose play start is reported once it is on screen.
 */
abstract class RectangleWorker : AdNetworkWorkerCommon() {
    abstract val adNetworkKey: String
    abstract val adNetworkName: String
    abstract val isProvideTestMode: Boolean
    abstract val isEnable: Boolean
    abstract val nativeAdView: View?

    private var mSdkVersion = ""
    private var mIsPlaying = false
    private var viewableChecker: ViewableChecker? = null

    fun getSdkVersion(): String = mSdkVersion

    fun setSdkVersion(version: String) {
        mSdkVersion = version
    }

    fun getLogTag(): String = javaClass.simpleName

    fun isPlaying(): Boolean = mIsPlaying

    fun setPlaying(playing: Boolean) {
        mIsPlaying = playing
    }

    /** Starts watching [nativeAdView]; play start is reported once it is on screen. */
    protected fun createViewableChecker() {
        viewableChecker?.stop()
        viewableChecker = ViewableChecker({ nativeAdView }) { reportPlayEvent(PlayEvent.Start) }
        viewableChecker?.start()
    }

    protected fun notifyLoadSuccess(info: Any?) {
        // Cleared before the report, so the owner sees the newly loaded ad as not playing.
        mIsPlaying = false
        reportLoadSuccess(info)
    }

    protected fun notifyLoadFail(error: AdfurikunMovieError, adNetworkKey: String) {
        LogUtil.debug("adfurikun", "$adNetworkKey: load failed ${error.getErrorMessage()}")
        reportLoadFail(error)
    }

    protected fun notifyMovieFailed(error: AdfurikunMovieError) {
        reportPlayEvent(PlayEvent.Failed, error)
    }

    protected fun notifyClick() {
        reportPlayEvent(PlayEvent.Click)
    }

    override fun destroy() {
        // Stopped before the common teardown, so no queued check reports Start afterwards.
        viewableChecker?.stop()
        viewableChecker = null
        super.destroy()
    }
}
