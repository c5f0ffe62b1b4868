package jp.tjkapp.adfurikunsdk.moviereward

interface AdfurikunMovieNativeAdLoadListener {
    fun onLoadFinish(info: AdfurikunMovieNativeAdInfo?)
    fun onLoadError(info: AdfurikunMovieError?, adNetworkKey: String?)
}
