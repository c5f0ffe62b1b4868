/*
 * Wraps an Adfurikun rectangle ad as a MoPub custom banner. Both checkAndInitializeSdk and load
 * read the "appid" extra. load reports a configuration error when appid is missing or blank;
 * otherwise it builds a 300x250 dp rectangle, attaches listeners, starts loading and keeps the
 * rectangle. When loading finishes, the rectangle is played and MoPub is told it loaded only if a
 * view exists; getAdView then returns that view. Play start and clicks are forwarded as impression
 * and click, and onInvalidate destroys the rectangle and clears all state.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.app.Activity
import android.content.Context
import android.view.View
import com.mopub.common.LifecycleListener
import com.mopub.mobileads.AdData
import com.mopub.mobileads.BaseAd
import com.mopub.mobileads.MoPubErrorCode

class AdfurikunMoPubRectangle : BaseAd() {
    private var appId: String? = null
    private var rectangle: AdfurikunRectangle? = null
    private var loadListener: AdfurikunRectangleLoadListener? = null
    private var videoListener: AdfurikunRectangleVideoListener? = null
    private val logTag = javaClass.simpleName

    companion object {}

    override fun checkAndInitializeSdk(launcherActivity: Activity, adData: AdData): Boolean {

        val extras = adData.extras

        if (extras.isEmpty()) {
            //Adfurikunへ必要なデータがない場合//
            LogUtil.debug("adfurikun",logTag + ": checkAndInitializeSdk No extras provided")
            return false
        }

        appId = if (extras.containsKey("appid")) extras["appid"] else null
        // The result is false when appid is absent, empty or whitespace only.
        return !(appId == null || appId!!.isBlank())
    }

    override fun load(context: Context, adData: AdData) {

        val extras = adData.extras
        if (extras.isEmpty()) {
            LogUtil.debug("adfurikun",logTag + ": load No extras provided")

            mLoadListener?.onAdLoadFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR)
            return
        }

        // load reads appid again instead of relying on checkAndInitializeSdk having run first.
        appId = if (extras.containsKey("appid")) extras["appid"] else null

        if (appId == null || appId!!.isBlank()) {
            LogUtil.debug("adfurikun",logTag + ": load No extras provided")

            mLoadListener?.onAdLoadFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR)
            return
        }

        // デフォルト広告サイズ(300x250dp)を設定 //
        var width: Int = Util.convertDpToPx(context, 300)
        // The size is fixed at 300x250 dp converted to pixels; no size from adData is read.
        var height: Int = Util.convertDpToPx(context, 250)

        // Adfurikunオブジェクト初期化 //
        val newRectangle = AdfurikunRectangle(context as? Activity, appId, width, height)
        LogUtil.debug("adfurikun",logTag + ": AdfurikunRectangle init")
        // callbackListener設定 //
        newRectangle.setAdfurikunRectangleLoadListener(getAdfLoadListener())
        newRectangle.setAdfurikunRectangleVideoListener(getAdfVideoListener())

        // Load //
        newRectangle.load()
        rectangle = newRectangle
    }

    override fun getAdNetworkId(): String {
        // Returns an empty string when no appid has been read, or after onInvalidate.
        return if (appId == null) "" else appId!!
    }

    /**
     * Dropping the listeners means the next load builds new ones.
     */
    override fun onInvalidate() {
        rectangle?.onDestroy()
        rectangle = null
        appId = null
        loadListener = null
        videoListener = null
    }

    override fun getAdView(): View? {
        if (rectangle != null) {
            return rectangle!!.getRectangleView()
        }
        return null
    }

    override fun getLifecycleListener(): LifecycleListener? {
        return null
    }

    /**
     * The listener is created once and reused for each load until onInvalidate clears it.
     */
    private fun getAdfLoadListener(): AdfurikunRectangleLoadListener? {
        if (loadListener == null) {
            loadListener = object : AdfurikunRectangleLoadListener {
                override fun onRectangleLoadFinish(rectangleAdInfo: AdfurikunRectangleAdInfo?, appid: String?) {
                    LogUtil.debug("adfurikun",logTag + ": AdfurikunRectangleLoadListener.onRectangleLoadFinish appId=" + appid)
                    // finish makes each callback report exactly one result: null info gives
                    // NO_FILL, info without a view gives NO_FILL, and info with a view gives
                    // onAdLoaded.
                    var finish = false
                    if (rectangleAdInfo != null) {

                        // 同期再生 //
                        rectangle?.play()

                        if (rectangle?.getRectangleView() != null) {
                            mLoadListener?.onAdLoaded()
                            finish = true
                        }

                        if (!finish) {
                            mLoadListener?.onAdLoadFailed(MoPubErrorCode.NO_FILL)
                            finish = true
                        }
                    }

                    if (!finish) {
                        mLoadListener?.onAdLoadFailed(MoPubErrorCode.NO_FILL)
                    }
                }

                override fun onRectangleLoadError(adfMovieError: AdfurikunMovieError?, appid: String?) {
                    LogUtil.debug("adfurikun",logTag + ": AdfurikunRectangleLoadListener.onRectangleLoadError appId=" + appid + ", errorCode=" + adfMovieError?.errorCode)

                    // Every load error maps to NO_FILL, whatever its errorCode.
                    mLoadListener?.onAdLoadFailed(MoPubErrorCode.NO_FILL)
                }
            }
        }
        return loadListener
    }

    private fun getAdfVideoListener(): AdfurikunRectangleVideoListener? {
        if (videoListener == null) {
            videoListener = object : AdfurikunRectangleVideoListener {
                override fun onRectangleViewPlayStart(appid: String?) {
                    LogUtil.debug("adfurikun",logTag + ": AdfurikunRectangleVideoListener.onRectangleViewPlayStart appId=" + appid)
                    // The impression is counted when playback starts, not when it finishes.
                    mInteractionListener?.onAdImpression()
                }

                override fun onRectangleViewPlayFinish(appid: String?, isVideoAd: Boolean) {
                    // Play finish and play failure are only logged; nothing is forwarded to MoPub.
                    LogUtil.debug("adfurikun",logTag + ": AdfurikunRectangleVideoListener.onRectangleViewPlayFinish appId=" + appid)
                }

                override fun onRectangleViewPlayFail(appid: String?, adfMovieError: AdfurikunMovieError?) {
                    LogUtil.debug("adfurikun",logTag + ": AdfurikunRectangleVideoListener.onRectangleViewPlayFail appId=" + appid + ", errorCode=" + adfMovieError?.errorCode)
                }

                override fun onRectangleViewClicked(appid: String?) {
                    LogUtil.debug("adfurikun",logTag + ": AdfurikunRectangleVideoListener.onRectangleViewClicked appId=" + appid)
                    mInteractionListener?.onAdClicked()
                }
            }
        }
        return videoListener
    }
}
