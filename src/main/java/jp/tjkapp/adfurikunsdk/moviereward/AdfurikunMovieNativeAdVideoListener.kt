/*
 * Playback callbacks of a movie native ad; a play with no prepared worker reports
 * onNativeMovieAdViewPlayFail.
 */
package jp.tjkapp.adfurikunsdk.moviereward

interface AdfurikunMovieNativeAdVideoListener {
    fun onNativeMovieAdViewPlayStart(appId: String?)
    fun onNativeMovieAdViewPlayFinish(appId: String?, isComplete: Boolean)
    fun onNativeMovieAdViewPlayFail(appId: String?, error: AdfurikunMovieError?)
    fun onNativeMovieAdViewClicked(appId: String?)
}
