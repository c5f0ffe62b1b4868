package jp.tjkapp.adfurikunsdk.moviereward

import android.app.Activity

/** Reward video of an app id: load, then play when prepared; events reach the listener. */
class AdfurikunMovieReward(appId: String?, activity: Activity?) {
    private val format = AdfurikunMovieFormat(appId, activity, false) { id, key, name -> MovieRewardData(id, key, name) }

    fun setAdfurikunMovieRewardListener(listener: AdfurikunMovieRewardListener?) {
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
