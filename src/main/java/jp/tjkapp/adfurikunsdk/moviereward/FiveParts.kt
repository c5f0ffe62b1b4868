/*
 * Wraps the ad detail in one FiveAdNative per instance; its texts and video view are read from it
 * on each access.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.view.View

/**
 * The parts of a Five custom-layout ad (LightAdWorker_6018), read through FiveAdNative: its texts
 * and the video view the format shows, registered with the ad so that its clicks are reported.
 */
class FiveParts(worker: LightAdWorker?, detail: Any?) {
    private val fiveAd = FiveAdNative(detail)

    init {
        // With no video view, nothing is registered.
        fiveAd.videoView?.let { view -> fiveAd.registerViews(view, view, listOf(view)) }
    }

    val title: String
        get() = fiveAd.adTitle

    val description: String
        get() = fiveAd.descriptionText

    val movieView: View?
        get() = fiveAd.videoView
}
