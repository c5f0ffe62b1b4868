/*
 * Adds network identity and typed notifications on top of AdNetworkWorkerCommon. Each notify
 * method picks a PlayEvent or error and hands it to the owner through reportPlayEvent,
 * reportLoadSuccess or reportLoadFail.
 */
package jp.tjkapp.adfurikunsdk.moviereward

/**
 * Base of the video workers (reward, or interstitial when isInterstitial is set). Its notify
 * calls report to the format object that owns the worker.
 */
abstract class AdNetworkWorker : AdNetworkWorkerCommon() {
    abstract val adNetworkKey: String
    abstract val adNetworkName: String
    abstract val isProvideTestMode: Boolean

    abstract fun isEnable(): Boolean

    /** Set by AdfurikunMovieInter and AdfurikunInter before initWorker(). */
    var isInterstitial: Boolean = false
    var sdkVersion: String = ""

    val loggingTag: String
        get() = "$adNetworkName($adNetworkKey)"

    /**
     * Clears the loading flag before reporting, with no info. AdfurikunAdLoader still counts the
     * worker as holding an ad, since it checks the key, not the value.
     */
    fun notifyPrepareSuccess() {
        mIsLoading = false
        reportLoadSuccess(null)
    }

    fun handleLoadError() {
        mIsLoading = false
        reportLoadFail(AdfurikunMovieError(AdfurikunMovieError.MovieErrorType.NO_AD))
    }

    /**
     * Only logs; nothing reaches the owner.
     */
    fun errorCallback(adNetworkKey: String, errorCode: Int, errorMessage: String?) {
        sendLoadFail(adNetworkKey, errorCode, errorMessage)
    }

    fun notifyStartPlaying() {
        reportPlayEvent(PlayEvent.Start)
    }

    /** The video was watched to its end. */
    fun notifyCompletePlaying() {
        reportPlayEvent(PlayEvent.Complete)
    }

    /** The play is over (after complete, or after a failed play). */
    fun notifyFinishedPlaying() {
        reportPlayEvent(PlayEvent.Finished)
    }

    fun notifyFailedPlaying() {
        reportPlayEvent(PlayEvent.Failed, AdfurikunMovieError(AdfurikunMovieError.MovieErrorType.PLAYER_ITEM_PLAY_FAILURE))
    }

    /**
     * Logs the network's code and message, then reports Failed with PLAYER_ITEM_PLAY_FAILURE; the
     * code is not passed on.
     */
    fun notifyPlayError(errorCode: Int, errorMessage: String) {
        LogUtil.debug_e("adfurikun", "$loggingTag: play error errorCode=$errorCode, errorMessage=$errorMessage")
        notifyFailedPlaying()
    }

    fun notifyClose() {
        reportPlayEvent(PlayEvent.Close)
    }
}
