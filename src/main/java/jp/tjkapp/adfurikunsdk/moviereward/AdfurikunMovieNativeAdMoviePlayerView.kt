/*
 * Hosts the view of one prepared native ad at a time. The video listener and the pause state live
 * in fields, so they carry over to each worker that prepare() later installs. destroy() detaches
 * the worker, and after it play() fails until prepare() runs again.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout

/**
 * Shows a loaded NativeAdWorker's ad: prepare() puts the worker's view in it (centred unless auto
 * centre align is off), play() plays the worker with the video listener. Pausing the player stops
 * the ad from counting as viewable.
 */
internal class AdfurikunMovieNativeAdMoviePlayerView(
    context: Context,
    private val appId: String?,
    viewHolder: AdfurikunViewHolder?
) : FrameLayout(context) {

    private var worker: NativeAdWorker? = null
    private var videoListener: AdfurikunMovieNativeAdVideoListener? = null
    private var autoCenterAlign = true
    private var paused = false

    init {
        // The size is taken from the holder once; changeAdSize sets it later.
        viewHolder?.let { layoutParams = ViewGroup.LayoutParams(it.width, it.height) }
    }

    fun prepare(info: AdfurikunMovieNativeAdInfo) {
        // Drops the previous ad's view before the new one is added.
        removeAllViews()
        worker = info.worker
        worker?.setAdfurikunNativeAdVideoListener(videoListener)
        // Applies the remembered pause state, so a worker prepared while paused stays paused.
        if (paused) worker?.pauseViewableChecker() else worker?.resumeViewableChecker()
        worker?.nativeAdView?.let { adView ->
            (adView.parent as? ViewGroup)?.removeView(adView)
            // The view keeps its own size; without layout params it fills this layout.
            val width = adView.layoutParams?.width ?: LayoutParams.MATCH_PARENT
            val height = adView.layoutParams?.height ?: LayoutParams.MATCH_PARENT
            addView(adView, LayoutParams(width, height, gravity()))
        }
    }

    fun setAdfurikunNativeAdVideoListener(listener: AdfurikunMovieNativeAdVideoListener?) {
        videoListener = listener
        worker?.setAdfurikunNativeAdVideoListener(listener)
    }

    fun setAutoCenterAlign(autoCenterAlign: Boolean) {
        this.autoCenterAlign = autoCenterAlign
        // Re-applies gravity to views already added, so the change takes effect without a new
        // prepare().
        for (i in 0 until childCount) {
            (getChildAt(i).layoutParams as? LayoutParams)?.gravity = gravity()
        }
        requestLayout()
    }

    /** Plays the prepared worker; without one the play fails. */
    fun play(extraParams: Map<String?, String?>?) {
        val worker = worker
        if (worker == null) {
            videoListener?.onNativeMovieAdViewPlayFail(appId, AdfurikunMovieError(AdfurikunMovieError.MovieErrorType.PLAYER_ITEM_PLAY_FAILURE))
            return
        }
        LogUtil.debug("adfurikun", "$appId: play ${worker.adNetworkKey} extraParams=$extraParams")
        worker.play()
    }

    fun changeAdSize(width: Int, height: Int) {
        // Keeps the existing params and sets the new width and height; with no params, new ones of
        // that size are made.
        layoutParams = (layoutParams ?: ViewGroup.LayoutParams(width, height)).also {
            it.width = width
            it.height = height
        }
    }

    fun resume() {
        paused = false
        worker?.resumeViewableChecker()
    }

    fun pause() {
        paused = true
        worker?.pauseViewableChecker()
    }

    /** Lets go of the ad view and its worker; the worker itself is released by the base. */
    fun destroy() {
        worker?.setAdfurikunNativeAdVideoListener(null)
        worker = null
        removeAllViews()
    }

    private fun gravity() = if (autoCenterAlign) Gravity.CENTER else Gravity.TOP or Gravity.START
}
