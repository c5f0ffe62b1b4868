package jp.tjkapp.adfurikunsdk.moviereward

interface AdfurikunBannerLoadListener {
    fun onBannerLoadFinish(bannerView: AdfurikunBannerAdInfo?, appID: String?)
    fun onBannerLoadError(error: AdfurikunMovieError?, appID: String?)
}
