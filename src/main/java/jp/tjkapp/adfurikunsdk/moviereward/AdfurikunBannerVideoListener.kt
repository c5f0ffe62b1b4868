/*
 * Receives the banner player's play events, forwarded by AdfurikunBanner with the app id the
 * player reports.
 */
package jp.tjkapp.adfurikunsdk.moviereward

interface AdfurikunBannerVideoListener {
    fun onBannerViewPlayStart(appID: String?)
    fun onBannerViewPlayFinish(appID: String?, isComplete: Boolean)
    fun onBannerViewPlayFail(appID: String?, error: AdfurikunMovieError?)
    fun onBannerViewClicked(appID: String?)
}
