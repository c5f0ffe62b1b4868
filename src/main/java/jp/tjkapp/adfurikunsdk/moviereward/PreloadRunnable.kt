/*
 * Creates and starts one native ad request for the worker's slot_id option, with the worker's
 * listener wired in first.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.app.Activity
import com.elvovia.ad.FiveAdNative as FiveSdkAdNative

/**
 * Loads a Five ad for the worker's slot on the UI thread: the worker keeps the ad as its adObject
 * and hears the result through its FiveAdListener.
 */
internal class PreloadRunnable(private val activity: Activity, private val worker: LightAdWorker_6018) : Runnable {
    override fun run() {
        val ad = FiveSdkAdNative(activity, worker.getOptions()?.getString("slot_id"))
        ad.setListener(worker.getFiveAdListener())
        // Stored and marked loading before the async load begins, so the listener's callbacks find
        // both already set.
        worker.adObject = ad
        worker.mIsLoading = true
        ad.loadAdAsync()
    }
}
