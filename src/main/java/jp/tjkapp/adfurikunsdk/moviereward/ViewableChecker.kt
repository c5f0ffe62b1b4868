/*
 * Polls every 500 ms on the main looper. Once the view has been seen, start() does nothing, so
 * onViewable runs at most once per instance, and stop() only cancels the pending poll.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.view.View

/**
 * Checks the ad view on the main looper until it is on screen, then runs [onViewable] once. A
 * worker without a view of its own (its parts are shown) counts as viewable at once.
 */
internal class ViewableChecker(private val adView: () -> View?, private val onViewable: Runnable) {
    private val handler = Handler(Looper.getMainLooper())
    private var isViewed = false

    private val check = object : Runnable {
        override fun run() {
            val view = adView()
            // On screen means shown in the hierarchy with some part inside the visible window; a
            // shown view scrolled fully off screen keeps polling.
            if (view == null || (view.isShown && view.getGlobalVisibleRect(Rect()))) {
                isViewed = true
                onViewable.run()
            } else {
                handler.postDelayed(this, CHECK_INTERVAL_MS)
            }
        }
    }

    fun start() {
        if (!isViewed) {
            handler.removeCallbacks(check)
            handler.post(check)
        }
    }

    fun stop() {
        handler.removeCallbacks(check)
    }

    companion object {
        private const val CHECK_INTERVAL_MS = 500L
    }
}
