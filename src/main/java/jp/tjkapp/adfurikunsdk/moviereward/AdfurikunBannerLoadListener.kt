/*
 * Receives AdfurikunBanner's load outcome, each call with the banner's app id.
 */
package jp.tjkapp.adfurikunsdk.moviereward

interface AdfurikunBannerLoadListener {
    fun onBannerLoadFinish(adInfo: AdfurikunBannerAdInfo?, appID: String?)
    fun onBannerLoadError(error: AdfurikunMovieError?, appID: String?)
}
