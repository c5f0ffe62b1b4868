package jp.tjkapp.adfurikunsdk.moviereward

import android.app.Activity

/** Interstitial video of an app id: load, then play when prepared; events reach the listener. */
class AdfurikunMovieInter(appId: String?, activity: Activity?) {
    private val format = AdfurikunMovieFormat(appId, activity, true) { id, key, name -> MovieInterData(id, key, name) }

    fun setAdfurikunMovieInterListener(listener: AdfurikunMovieInterListener?) {
        format.listener = listener
    }

    val isPrepared: Boolean
        get() = format.isPrepared

    fun load() {
        format.load()
    }

    fun play() {
        format.play()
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
    }
}
