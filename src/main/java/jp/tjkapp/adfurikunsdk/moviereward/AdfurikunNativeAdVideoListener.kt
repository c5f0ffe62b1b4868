/*
 * Playback callbacks of AdfurikunNativeAd; isVideoAd is true only when the play completed.
 */
package jp.tjkapp.adfurikunsdk.moviereward

interface AdfurikunNativeAdVideoListener {
    fun onNativeAdViewPlayStart(appId: String?)
    fun onNativeAdViewPlayFinish(appId: String?, isVideoAd: Boolean)
    fun onNativeAdViewPlayFail(appId: String?, error: AdfurikunMovieError?)
    fun onNativeAdViewClicked(appId: String?)
}
