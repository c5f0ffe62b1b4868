/*
 * Load callbacks of AdfurikunRectangle; the info is null when the loaded info has another type.
 */
package jp.tjkapp.adfurikunsdk.moviereward

interface AdfurikunRectangleLoadListener {
    fun onRectangleLoadFinish(rectangleAdInfo: AdfurikunRectangleAdInfo?, appid: String?)
    fun onRectangleLoadError(adfMovieError: AdfurikunMovieError?, appid: String?)
}
