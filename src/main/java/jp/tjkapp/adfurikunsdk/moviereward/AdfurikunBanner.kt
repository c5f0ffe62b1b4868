/*
 * Wires two objects built on one view holder from Util.createViewHolder. adBase loads the ads and
 * reports through LocalLoadListener. playerView shows and plays them and reports through
 * LocalVideoListener. Each local listener forwards to the app's listener only while one is set, so
 * the app can set or clear its listeners at any time. remove() tears both objects down and drops
 * every reference.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.app.Activity
import android.view.View
import android.view.ViewGroup

/**
 * A banner of the app id's banner networks. getBannerView() is the view to add to the layout;
 * load() loads the networks, puts the first loaded ad in the banner view and tells the load
 * listener; play() plays the first loaded ad not yet started, and the video listener hears start,
 * finish, failure and clicks.
 */
class AdfurikunBanner(activity: Activity?, appId: String?, width: Int, height: Int) {
    /**
     * Kept for the load callbacks; the video callbacks pass on the app id they receive.
     */
    private val appId = appId
    private var adBase: AdfurikunMovieNativeAdBase? = null
    private var playerView: AdfurikunMovieNativeAdMoviePlayerView? = null
    private var loadListener: AdfurikunBannerLoadListener? = null
    private var videoListener: AdfurikunBannerVideoListener? = null

    init {
        // Without an activity nothing is built: getBannerView() returns null and every other call
        // does nothing.
        if (activity != null) {
            AdfurikunSdk.init(activity)
            val holder = Util.createViewHolder(activity, width, height)
            adBase = AdfurikunMovieNativeAdBase(appId, holder).apply {
                setAdfurikunNativeAdLoadListener(LocalLoadListener())
            }
            playerView = AdfurikunMovieNativeAdMoviePlayerView(activity, appId, holder).apply {
                setAdfurikunNativeAdVideoListener(LocalVideoListener())
            }
        } else {
            LogUtil.debug_e("adfurikun", "AdfurikunBanner: activity is null can not init!")
        }
    }

    fun getBannerView(): View? = playerView

    fun setAdfurikunBannerLoadListener(listener: AdfurikunBannerLoadListener?) {
        loadListener = listener
    }

    fun setAdfurikunBannerVideoListener(listener: AdfurikunBannerVideoListener?) {
        videoListener = listener
    }

    fun load() {
        adBase?.load()
    }

    /** Plays the first loaded ad not yet started, shown in the banner view. */
    fun play() {
        // Prepares the player with the info of a loaded ad when there is one, then plays either
        // way.
        adBase?.preparedInfo()?.let { playerView?.prepare(it) }
        playerView?.play(null)
    }

    fun onResume() {
        adBase?.resume()
        playerView?.resume()
    }

    fun onPause() {
        adBase?.pause()
        playerView?.pause()
    }

    fun remove() {
        // Destroyed first, then taken out of its parent when the parent is a ViewGroup.
        playerView?.let { view ->
            view.destroy()
            (view.parent as? ViewGroup)?.removeView(view)
        }
        playerView = null
        adBase?.remove()
        adBase = null
        loadListener = null
        videoListener = null
    }

    private inner class LocalLoadListener : AdfurikunMovieNativeAdLoadListener {
        override fun onLoadFinish(info: AdfurikunMovieNativeAdInfo?) {
            // Infos of other types arrive as null: the player is not prepared and the listener
            // gets null.
            val bannerInfo = info as? AdfurikunBannerAdInfo
            bannerInfo?.let { playerView?.prepare(it) }
            loadListener?.onBannerLoadFinish(bannerInfo, appId)
        }

        override fun onLoadError(error: AdfurikunMovieError?, adNetworkKey: String?) {
            // The network key is not passed to the app's listener.
            loadListener?.onBannerLoadError(error, appId)
        }
    }

    private inner class LocalVideoListener : AdfurikunMovieNativeAdVideoListener {
        override fun onNativeMovieAdViewPlayStart(appId: String?) {
            videoListener?.onBannerViewPlayStart(appId)
        }

        override fun onNativeMovieAdViewPlayFinish(appId: String?, isComplete: Boolean) {
            videoListener?.onBannerViewPlayFinish(appId, isComplete)
        }

        override fun onNativeMovieAdViewPlayFail(appId: String?, error: AdfurikunMovieError?) {
            videoListener?.onBannerViewPlayFail(appId, error)
        }

        override fun onNativeMovieAdViewClicked(appId: String?) {
            videoListener?.onBannerViewClicked(appId)
        }
    }
}
