package jp.tjkapp.adfurikunsdk.moviereward

import android.app.Activity

/** Interstitial of an app id: load, then play when prepared (onStartShowing as it is shown); events reach the listener. */
class AdfurikunInter(appId: String?, activity: Activity?) {
    private val format = AdfurikunMovieFormat(appId, activity, true) { id, key, name -> InterData(id, key, name) }

    private var listener: AdfurikunInterListener? = null

    fun setAdfurikunInterListener(listener: AdfurikunInterListener?) {
        this.listener = listener
        format.listener = listener
    }

    val isPrepared: Boolean
        get() = format.isPrepared

    fun load() {
        format.load()
    }

    fun play() {
        format.play()?.let { listener?.onStartShowing(it) }
    }

    /** The workers have no start/stop step; resume and pause reach them. */
    fun onStart() {
    }

    fun onResume() {
        format.resume()
    }

    fun onPause() {
        format.pause()
    }

    fun onStop() {
    }

    fun onDestroy() {
        format.destroy()
        listener = null
    }
}
