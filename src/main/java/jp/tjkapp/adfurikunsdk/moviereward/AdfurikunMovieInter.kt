/*
 * Interstitial video format: it passes true as the interstitial flag and builds MovieInterData
 * from the app id, network key and name.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.app.Activity

/** Interstitial video of an app id: load, then play when prepared; events reach the listener. */
class AdfurikunMovieInter(appId: String?, activity: Activity?) :
    AdfurikunMovieFormat<MovieInterData>(appId, activity, true, ::MovieInterData) {

    fun setAdfurikunMovieInterListener(listener: AdfurikunMovieInterListener?) {
        this.listener = listener
    }
}
