/*
 * Adapts an Adfurikun native ad to MoPub's CustomEventNative flow. loadNativeAd checks the "appid"
 * server extra, sizes the ad from local extras, and wraps an AdfurikunNativeAd in the inner
 * MoPubNative, which is a StaticNativeAd. MoPubNative registers load and video listeners in its
 * constructor, and loadAd then starts the Adfurikun load. A finished load copies the title and
 * description, starts playback and reports the ad to the MoPub listener, while video start and
 * click become MoPub impression and click notices. The outer class keeps the current MoPubNative
 * so that onInvalidate can destroy it.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.app.Activity
import android.content.Context
import android.view.View
import com.mopub.nativeads.CustomEventNative
import com.mopub.nativeads.NativeErrorCode
import com.mopub.nativeads.StaticNativeAd

class AdfurikunMoPubNativeAd : CustomEventNative() {

    private val logTag = AdfurikunMoPubNativeAd::class.java.simpleName

    private var moPubNative: MoPubNative? = null

    /**
     * Every configuration failure reports NATIVE_ADAPTER_CONFIGURATION_ERROR; nothing is loaded
     * unless a non-blank "appid" is present.
     */
    override fun loadNativeAd(context: Context, customEventNativeListener: CustomEventNativeListener, localExtras: Map<String, Any>, serverExtras: Map<String, String>) {
        if (serverExtras.isEmpty()) {
            LogUtil.debug("adfurikun", "$logTag: loadNativeAd No serverExtras provided")
            customEventNativeListener.onNativeAdFailed(NativeErrorCode.NATIVE_ADAPTER_CONFIGURATION_ERROR)
        } else {
            val appId = if (serverExtras.containsKey("appid")) serverExtras["appid"] else null
            LogUtil.debug("adfurikun", "$logTag: appId:$appId")
            if (appId.isNullOrBlank()) {
                customEventNativeListener.onNativeAdFailed(NativeErrorCode.NATIVE_ADAPTER_CONFIGURATION_ERROR)
            } else {
                LogUtil.debug("adfurikun", "$logTag: localExtras:$localExtras")
                // Width and height come from localExtras in dp and are converted to pixels; a
                // missing key yields 0, and a value under these keys that is not an Int makes the
                // cast throw.
                var width = Util.convertDpToPx(context, localExtras[CUSTOM_EVENT_KEY_WIDTH] as Int? ?: 0)
                var height = Util.convertDpToPx(context, localExtras[CUSTOM_EVENT_KEY_HEIGHT] as Int? ?: 0)
                // If either side is not positive, both fall back together: width 300 with no
                // height gives a height of 0, so the ad is sized 320 by 180 dp, converted to
                // pixels.
                if (width <= 0 || height <= 0) {
                    width = Util.convertDpToPx(context, 320)
                    height = Util.convertDpToPx(context, 180)
                }
                // The safe cast passes null when the context is not an Activity.
                val adfurikunNativeAd = AdfurikunNativeAd(context as? Activity, appId, width, height)
                moPubNative = MoPubNative(adfurikunNativeAd, customEventNativeListener)
                moPubNative?.loadAd()
            }
        }
    }

    override fun onInvalidate() {
        moPubNative?.destroy()
        moPubNative = null
    }

    /**
     * Bridges one AdfurikunNativeAd to MoPub, holding the listener that receives its load result
     * and the info from a successful load.
     */
    inner class  MoPubNative(nativeAd: AdfurikunNativeAd?, val mCustomEventNativeAdListener: CustomEventNativeListener) : StaticNativeAd() {

        private var nativeAd: AdfurikunNativeAd? = nativeAd
        private var loadListener: AdfurikunNativeAdLoadListener? = null
        private var videoListener: AdfurikunNativeAdVideoListener? = null
        private var adInfo: AdfurikunNativeAdInfo? = null

        /**
         * Listeners are set on construction, before loadAd can run, so the load result is not
         * missed.
         */
        init {
            nativeAd?.run {
                LogUtil.debug("adfurikun", "$logTag: AdfurikunNativeAd init")
                setAdfurikunNativeAdLoadListener(getLoadListener())
                setAdfurikunNativeAdVideoListener(getVideoListener())
            }
        }

        fun getNativeView(): View? {
            return nativeAd?.nativeAdView
        }

        /**
         * True only when a load has stored info whose adNetworkKey begins with "6"; before a load,
         * or with a null key, it returns false.
         */
        fun isVideo(): Boolean {
            adInfo?.adNetworkKey?.let { return it.startsWith("6") }
            return false
        }

        private fun getLoadListener(): AdfurikunNativeAdLoadListener? {
            if (loadListener == null) {
                loadListener = object : AdfurikunNativeAdLoadListener {
                    // A finished load with null info is still reported as NETWORK_NO_FILL.
                    override fun onNativeAdLoadFinish(info: AdfurikunNativeAdInfo?, appId: String?) {
                        LogUtil.debug("adfurikun", "$logTag: AdfurikunNativeAdLoadListener.onNativeAdLoadFinish appId=$appId")
                        if (info != null) {
                            // Stores the info and fills the StaticNativeAd title and text, then
                            // starts playback before telling MoPub the ad loaded.
                            adInfo = info
                            title = info.title
                            text = info.description
                            nativeAd?.play()
                            mCustomEventNativeAdListener.onNativeAdLoaded(this@MoPubNative)
                        } else {
                            mCustomEventNativeAdListener.onNativeAdFailed(NativeErrorCode.NETWORK_NO_FILL)
                        }
                    }

                    // Any load error maps to NETWORK_NO_FILL; the Adfurikun error code is only
                    // logged.
                    override fun onNativeAdLoadError(error: AdfurikunMovieError?, appId: String?) {
                        LogUtil.debug("adfurikun", "$logTag: AdfurikunNativeAdLoadListener.onNativeAdLoadError appId=$appId, errorCode~${error?.errorCode}")
                        mCustomEventNativeAdListener.onNativeAdFailed(NativeErrorCode.NETWORK_NO_FILL)
                    }
                }
            }
            return loadListener
        }

        private fun getVideoListener(): AdfurikunNativeAdVideoListener? {
            if (videoListener == null) {
                videoListener = object : AdfurikunNativeAdVideoListener {
                    override fun onNativeAdViewPlayStart(appId: String?) {
                        LogUtil.debug("adfurikun", "$logTag: AdfurikunNativeAdVideoListener.onNativeAdViewPlayStart appId=$appId")
                        // Playback start is the point at which MoPub is told of an impression.
                        notifyAdImpressed()
                    }

                    // Finish and failure of playback are only logged and do not reach MoPub.
                    override fun onNativeAdViewPlayFinish(appId: String?, isVideoAd: Boolean) {
                        LogUtil.debug("adfurikun", "$logTag: AdfurikunNativeAdVideoListener.onNativeAdViewPlayFinish appId=$appId")
                    }

                    override fun onNativeAdViewPlayFail(appId: String?, error: AdfurikunMovieError?) {
                        LogUtil.debug("adfurikun", "$logTag: AdfurikunNativeAdVideoListener.onNativeAdViewPlayFail appId=$appId, errorCode=${error?.errorCode}")
                    }

                    override fun onNativeAdViewClicked(appId: String?) {
                        LogUtil.debug("adfurikun", "$logTag: AdfurikunNativeAdVideoListener.onNativeAdViewClicked appId=$appId")
                        notifyAdClicked()
                    }
                }
            }
            return videoListener
        }

        fun loadAd() {
            nativeAd?.load()
        }

        /**
         * prepare and clear register and unregister nothing on the given view.
         */
        override fun prepare(view: View) {
        }

        override fun clear(view: View) {
        }

        /**
         * Removes the Adfurikun ad and drops the reference, so later loadAd calls do nothing and
         * getNativeView returns null.
         */
        override fun destroy() {
            nativeAd?.remove()
            nativeAd = null
        }
    }

    companion object {
        /**
         * Keys read from localExtras for the requested size in dp.
         */
        const val CUSTOM_EVENT_KEY_WIDTH = "custom_event_width"
        const val CUSTOM_EVENT_KEY_HEIGHT = "custom_event_height"
    }
}
