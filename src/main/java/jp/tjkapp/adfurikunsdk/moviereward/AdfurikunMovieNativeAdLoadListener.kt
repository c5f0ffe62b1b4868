/*
 * Load callbacks of AdfurikunMovieNativeAdBase; its errors come with a null network key.
 */
package jp.tjkapp.adfurikunsdk.moviereward

interface AdfurikunMovieNativeAdLoadListener {
    fun onLoadFinish(info: AdfurikunMovieNativeAdInfo?)
    fun onLoadError(error: AdfurikunMovieError?, adNetworkKey: String?)
}
