/*
 * Load callbacks of AdfurikunNativeAd, each given its app id.
 */
package jp.tjkapp.adfurikunsdk.moviereward

interface AdfurikunNativeAdLoadListener {
    fun onNativeAdLoadFinish(info: AdfurikunNativeAdInfo?, appId: String?)
    fun onNativeAdLoadError(error: AdfurikunMovieError?, appId: String?)
}
