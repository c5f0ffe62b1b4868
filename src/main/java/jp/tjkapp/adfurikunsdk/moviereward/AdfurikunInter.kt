/*
 * Builds on AdfurikunMovieFormat with InterData results, keeping its own typed listener beside the
 * base one for the interstitial-only callbacks.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.app.Activity

/** Interstitial of an app id: load, then play when prepared (onStartShowing as it is shown); events reach the listener. */
class AdfurikunInter(appId: String?, activity: Activity?) :
    AdfurikunMovieFormat<InterData>(appId, activity, true, ::InterData) {

    private var interListener: AdfurikunInterListener? = null

    fun setAdfurikunInterListener(listener: AdfurikunInterListener?) {
        interListener = listener
        // Both fields get the same object; play() here uses interListener.
        this.listener = listener
    }

    override fun play() {
        playWorker()?.let { interListener?.onStartShowing(it) }
    }

    override fun onDestroy() {
        super.onDestroy()
        interListener = null
    }
}
