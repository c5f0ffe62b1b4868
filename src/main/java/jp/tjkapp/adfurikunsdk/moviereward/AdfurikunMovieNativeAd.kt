/*
 * Shows a native video ad for one activity. The init block builds a view holder, then an ad base
 * that loads the ad and a player view that shows it, and registers this object for lifecycle
 * callbacks. Load results return through LocalLoadListener, which stores the ad info on the main
 * thread and passes it to the caller's listener. play() hands that info to the player and clears
 * it. overlayOnActivity() puts the player in a tagged frame inside a root layout shared by all
 * instances, and move(), setGravity() and fitWidth() find that frame by tag to place or resize it.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.app.Activity
import android.graphics.Point
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout

class AdfurikunMovieNativeAd (activity: Activity?, appId: String?, width: Int, height: Int, tag: String):
    AdfurikunLifeCycleObserver() {

    companion object {
        private val TAG = AdfurikunMovieNativeAd::class.java.simpleName

        /**
         * Searches the decor view for the root tag first, so every instance in the same activity
         * shares one root. Only when none is found is a new layout created and added over the
         * content.
         */
        @Synchronized
        private fun getOrCreateRootLayout(activity: Activity?): RelativeLayout {
            var layout: RelativeLayout? = null
            activity?.window?.decorView?.let { decorView ->
                layout =
                    decorView.findViewWithTag("AdfurikunMoiveNativeAdViewRoot")
                if (layout != null) {
                    return layout as RelativeLayout
                }
            }
            layout = RelativeLayout(activity)
            layout?.tag = "AdfurikunMoiveNativeAdViewRoot"
            // The layout matches its parent on both sides, so margins given to move() are measured from the
            // content view's top-left.
            activity?.addContentView(layout, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
            return layout!!
        }
    }

    private val _appId = appId
    val tag: String = tag

    /**
     * The ad base and the player view both get this holder. changeAdSize() writes width and height
     * here, and overlayOnActivity() reads them to size the frame.
     */
    private var _viewHolder: AdfurikunViewHolder? = null

    private var _adBase: AdfurikunMovieNativeAdBase? = null
    private var _moviePlayerView: AdfurikunMovieNativeAdMoviePlayerView? = null

    /**
     * Set by LocalLoadListener when a load finishes and cleared by preparePlayer(), so a non-null
     * value means a loaded ad that has not been played yet.
     */
    private var _adInfo: AdfurikunMovieNativeAdInfo? = null

    /**
     * Created on the first overlayOnActivity() call. It wraps the player view and carries viewTag
     * so that move() and the gravity methods can find it in the root.
     */
    private var _layout: FrameLayout? = null

    private var _localLoadListener: AdfurikunMovieNativeAdLoadListener? = null

    /**
     * The shorter constructors fill in a 320 by 180 size and the tag "0".
     */
    constructor (activity: Activity?, appId: String?) :
            this(activity = activity, appId = appId, width = 320, height = 180, tag = "0")

    constructor (activity: Activity?, appId: String?, width: Int) :
            this(activity = activity, appId = appId, width = width, height = 180, tag = "0")

    constructor (activity: Activity?, appId: String?, width: Int, height: Int) :
            this(activity = activity, appId = appId, width = width, height = height, tag = "0")


    /**
     * With a null activity every component and mHolderActivity stay null, so each later call
     * either falls through a safe call or posts nothing.
     */
    init {
        if (activity != null) {
            AdfurikunSdk.init(activity)
            mInfo = TAG
            mHolderActivity = activity

            val holder = Util.createViewHolder(activity, width, height)
            _viewHolder = holder

            _adBase = AdfurikunMovieNativeAdBase(_appId, holder)
            _moviePlayerView = AdfurikunMovieNativeAdMoviePlayerView(
                activity, _appId, _viewHolder
            )
            AdfurikunSdk.registerLifeCycleObserver(this)
        } else {
            LogUtil.debug_e("adfurikun", "AdfurikunMovieNativeAd: activity is null can not init!")
        }
    }

    /**
     * Built from appId and tag, so two instances that share both values also share one frame tag.
     */
    private val viewTag: String
        get() = "AdfurikunMoiveNativeAdView_"+_appId+"_"+tag

    @Synchronized
    fun isPrepared(): Boolean {
        // Stays true only from a finished load until the next play(), because preparePlayer()
        // clears _adInfo.
        return _adInfo != null
    }

    @Synchronized
    fun getNativeAdView(): View? {
        return _moviePlayerView
    }

    @Synchronized
    fun getAdInfo(): AdfurikunMovieNativeAdInfo? {
        return _adInfo
    }

    internal var loadListener: AdfurikunMovieNativeAdLoadListener? = null
    /**
     * Created on first use and reset to null by remove(), so the wrapper is built again if it is
     * needed after that.
     */
    private val localLoadListener: AdfurikunMovieNativeAdLoadListener?
        get() {
            if (_localLoadListener == null) {
                _localLoadListener = LocalLoadListener(this)
            }
            return _localLoadListener
        }
    private var videoListener: AdfurikunMovieNativeAdVideoListener? = null

    /**
     * The public pause() and resume() also route through these two methods, and each posts to the
     * UI thread for both the ad base and the player.
     */
    override fun onResume() {
        mHolderActivity?.runOnUiThread {
            _adBase?.resume()
            _moviePlayerView?.resume();
        }
    }

    override fun onPause() {
        mHolderActivity?.runOnUiThread {
            _adBase?.pause()
            _moviePlayerView?.pause();
        }
    }

    override fun onDestroy() {
    }

    override fun onStart() {
    }

    override fun onStop() {
    }

    /**
     * Does nothing if init got no activity or if the ad base has no mediator.
     */
    fun setTrackingId(trackingId: Map<String, String>?) {
        _adBase?.mMediator?.setTrackingIdInfo(trackingId)
    }

    fun setIsAutoCenterAlign(autoCenterAlign: Boolean) {
        _moviePlayerView?.setAutoCenterAlign(autoCenterAlign)
    }

    @Synchronized
    fun load() {
        // Only logs. The load still runs, but results reach the caller only if a listener was set
        // through setAdfurikunNativeAdLoadListener().
        if (loadListener == null) {
            LogUtil.debug_severe("AdfurikunMovieNativeAdLoadListener is null. Please call to setAdfurikunNativeAdLoadListener.")
        }

        mHolderActivity?.runOnUiThread {
            _adBase?.load()
        }
    }

    @Synchronized
    fun play() {
        play(null)
    }

    @Synchronized
    fun play(extraParams: Map<String?, String?>?) {
        if (videoListener == null) {
            LogUtil.debug_severe("AdfurikunMovieNativeAdVideoListener is null. Please call to setAdfurikunNativeAdVideoListener.")
        }

        // preparePlayer() runs first so the player gets the loaded info and the current video
        // listener. If no load has finished since the last play, prepare is skipped and play is
        // still called.
        mHolderActivity?.runOnUiThread {
            _moviePlayerView?.let { playerView ->
                preparePlayer()
                playerView.play(extraParams);
            }
        }
    }

    @Synchronized
    fun changeAdSize(width: Int, height: Int) {
        mHolderActivity?.runOnUiThread {
            _viewHolder?.let { holder ->
                holder.width = width
                holder.height = height
            }

            _layout?.let { layout ->
                (layout.layoutParams as? RelativeLayout.LayoutParams)?.let { layoutParams ->
                    layoutParams.width = width
                    layoutParams.height = height
                    layout.layoutParams = layoutParams
                }
            }

            _moviePlayerView?.let { playerView ->
                playerView.changeAdSize(width, height)
            }
        }
    }

    @Synchronized
    fun pause() {
        onPause()
    }

    @Synchronized
    fun resume() {
        onResume()
    }

    @Synchronized
    fun remove() {
        mHolderActivity?.runOnUiThread {
            _moviePlayerView?.let { playerView ->
                playerView.destroy();
            }
            _moviePlayerView = null

            _layout?.let { layout ->
                if (layout.parent is ViewGroup) {
                    (layout.parent as? ViewGroup)?.removeView(layout)
                }
            }
            _layout = null

            _adBase?.let { adBase ->
                adBase.remove()
            }

            AdfurikunSdk.unregisterLifeCycleObserver(this)

            loadListener = null
            _localLoadListener = null
            videoListener = null
            _adInfo = null
            _viewHolder = null
            _adBase = null
        }
    }

    @Synchronized
    fun releaseNativeAdView() {
        _moviePlayerView?.let { playerView ->
            playerView.destroy()
        }
    }

    /**
     * The caller's listener is only stored. The ad base is always given the internal wrapper, so
     * results pass through LocalLoadListener first, even when null is passed here.
     */
    fun setAdfurikunNativeAdLoadListener(loadListener: AdfurikunMovieNativeAdLoadListener?) {
        this.loadListener = loadListener
        _adBase?.let { adBase ->
            adBase.setAdfurikunNativeAdLoadListener(localLoadListener)
        }
    }

    /**
     * Only stored here. It reaches the player in preparePlayer(), so a listener set after play()
     * takes effect at the next play().
     */
    fun setAdfurikunNativeAdVideoListener(videoListener: AdfurikunMovieNativeAdVideoListener?) {
        this.videoListener = videoListener
    }

    @Synchronized
    fun addCustomEventExtras(customEventExtras: Bundle?) {
        _adBase?.let { adBase ->
            adBase.addCustomEventExtras(customEventExtras)
        }
    }

    /**
     * SDK内部からのみ使用
     */
    internal fun prepareWorkerOnly(worker: NativeAdWorker?) {
        // A null listener or worker leaves the worker unchanged.
        val listener = videoListener
        if (listener != null && worker != null) {
            worker.setAdfurikunNativeAdVideoListener(listener)
        }
    }

    /**
     * Both callbacks move to the main thread, so _adInfo is written there before the caller's
     * listener runs. A finish with null info stores null, which makes isPrepared() false.
     */
    private inner class LocalLoadListener internal constructor(var parent: AdfurikunMovieNativeAd) :
        AdfurikunMovieNativeAdLoadListener {
        override fun onLoadFinish(info: AdfurikunMovieNativeAdInfo?) {
            AdfurikunMovieUtil.runOnMainThread(this, Runnable {
                parent._adInfo = info
                parent.loadListener?.onLoadFinish(info)
            })
        }

        override fun onLoadError(error: AdfurikunMovieError?, adNetworkKey: String?) {
            AdfurikunMovieUtil.runOnMainThread(this, Runnable { parent.loadListener?.onLoadError(error, adNetworkKey) })
        }
    }

    /**
     * _adInfo is cleared even when no player view exists, so each loaded ad is handed over at most
     * once.
     */
    private fun preparePlayer() {
        _adInfo?.let { adInfo ->
            _moviePlayerView?.let { playerView ->
                playerView.prepare(adInfo);
                playerView.setAdfurikunNativeAdVideoListener(videoListener)
            }
        }

        _adInfo = null
    }

    @Synchronized
    fun overlayOnActivity() {
        overlayOnActivity(0, 0)
    }

    @Synchronized
    fun overlayOnActivity(marginLeft: Int, marginTop: Int) {
        mHolderActivity?.runOnUiThread {
            _moviePlayerView?.let { playerView ->
                val layoutParams = RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )

                layoutParams.leftMargin = marginLeft
                layoutParams.topMargin = marginTop
                _viewHolder?.let { holder ->
                    layoutParams.width = holder.width
                    layoutParams.height = holder.height
                }

                if (_layout != null) {
                    _layout!!.layoutParams = layoutParams
                } else {
                    _layout = FrameLayout(mHolderActivity)
                    _layout!!.addView(playerView);
                    _layout!!.tag = viewTag
                    _layout!!.layoutParams = layoutParams
                }

                val rootLayout = getOrCreateRootLayout(mHolderActivity)
                // The tag comes from the appId and this instance's tag, so repeated calls do not add
                // the frame a second time; later calls only replace its layout params.
                if (rootLayout.findViewWithTag<View>(viewTag) == null) {
                    rootLayout.addView(_layout)
                }
            }
        }
    }

    @Synchronized
    fun move(marginLeft: Int, marginTop: Int) {
        mHolderActivity?.runOnUiThread {
            val rootLayout = getOrCreateRootLayout(mHolderActivity)
            val frameLayout = rootLayout.findViewWithTag<FrameLayout>(viewTag)

            frameLayout?.let { layout ->
                val layoutParams = (layout.layoutParams as RelativeLayout.LayoutParams)
                layoutParams.leftMargin = marginLeft
                layoutParams.topMargin = marginTop
                layout.layoutParams = layoutParams
            }
        }
    }

    @Synchronized
    fun setGravity(horizontal: Int, vertical: Int) {
        // The window size is measured on the calling thread before the UI post.
        getWindowSize(mHolderActivity).let {
            setGravity(horizontal, vertical, it.x.toFloat(), it.y.toFloat())
        }
    }

    @Synchronized
    fun setGravity(horizontal: Int, vertical: Int, windowWidth: Float, windowHeight: Float) {
        mHolderActivity?.runOnUiThread {
            val rootLayout = getOrCreateRootLayout(mHolderActivity)
            val frameLayout = rootLayout.findViewWithTag<FrameLayout>(viewTag)

            frameLayout?.let { layout ->
                val layoutParams = (layout.layoutParams as RelativeLayout.LayoutParams)
                val rateW = layoutParams.width.toDouble() / windowWidth
                val rateH = layoutParams.height.toDouble() / windowHeight
                val width = (windowWidth * rateW).toInt()
                val height = (windowHeight * rateH).toInt()
                val left = calcGravityOffset(horizontal, windowWidth, width.toFloat()).toInt()
                val top = calcGravityOffset(vertical, windowHeight, height.toFloat()).toInt()

                // This code already runs on the UI thread, so the runOnUiThread calls inside
                // changeAdSize() and move() run at once, in this order.
                changeAdSize(width, height)
                move(left, top)
            }
        }
    }

    @Synchronized
    fun fitWidth(vertical: Int) {
        getWindowSize(mHolderActivity).y.toFloat().let {
            fitWidth(vertical, it)
        }
    }

    @Synchronized
    fun fitWidth(vertical: Int, windowHeight: Float) {
        mHolderActivity?.runOnUiThread {
            val rootLayout = getOrCreateRootLayout(mHolderActivity)
            val frameLayout = rootLayout.findViewWithTag<FrameLayout>(viewTag)

            frameLayout?.let { layout ->
                val layoutParams = (layout.layoutParams as RelativeLayout.LayoutParams)
                val rateH = layoutParams.height.toDouble() / layoutParams.width
                val windowSize = getWindowSize(mHolderActivity)
                val width =  windowSize.x
                val height = (windowSize.x * rateH).toInt()
                val top = calcGravityOffset(vertical, windowHeight, height.toFloat()).toInt()

                changeAdSize(width, height)
                move(0, top)
            }
        }
    }

    private fun getWindowSize(activity: Activity?): Point {
        // Stays 0,0 when there is no activity. Before the decor view is laid out, the display's
        // size stands in for it.
        var windowSize = Point(0, 0)

        activity?.window?.decorView?.let { decorView ->
            windowSize.x = decorView.width
            windowSize.y = decorView.height
        }
        if (windowSize.x == 0 || windowSize.y == 0) {
            activity?.resources?.displayMetrics?.let { windowSize = Point(it.widthPixels, it.heightPixels) }
        }

        return windowSize
    }

    // gravity 1: 中央寄せ, 2: 右(下)寄せ, それ以外: 左(上)寄せ
    private fun calcGravityOffset(gravity: Int, windowSize: Float, adSize: Float): Float {
        // The offset can be negative when the ad is larger than the window. For example, a window
        // of 300 and an ad of 320 with gravity 2 give -20.
        return when (gravity) {
            1 -> {
                (windowSize - adSize) / 2
            }
            2 -> {
                windowSize - adSize
            }
            else -> {
                0F
            }
        }
    }
}
