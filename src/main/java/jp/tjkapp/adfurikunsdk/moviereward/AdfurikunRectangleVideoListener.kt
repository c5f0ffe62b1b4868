/*
 * Playback callbacks of AdfurikunRectangle; isVideoAd is true only after a Complete event.
 */
package jp.tjkapp.adfurikunsdk.moviereward

interface AdfurikunRectangleVideoListener {
    fun onRectangleViewPlayStart(appid: String?)
    fun onRectangleViewPlayFinish(appid: String?, isVideoAd: Boolean)
    fun onRectangleViewPlayFail(appid: String?, adfMovieError: AdfurikunMovieError?)
    fun onRectangleViewClicked(appid: String?)
}
