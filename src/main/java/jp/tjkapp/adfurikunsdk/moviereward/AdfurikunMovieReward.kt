/*
 * Reward video format: it passes false as the interstitial flag and builds MovieRewardData from
 * the app id, network key and name.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.app.Activity

/** Reward video of an app id: load, then play when prepared; events reach the listener. */
class AdfurikunMovieReward(appId: String?, activity: Activity?) :
    AdfurikunMovieFormat<MovieRewardData>(appId, activity, false, ::MovieRewardData) {

    fun setAdfurikunMovieRewardListener(listener: AdfurikunMovieRewardListener?) {
        this.listener = listener
    }
}
