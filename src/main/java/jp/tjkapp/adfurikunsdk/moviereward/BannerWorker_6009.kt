/*
 * Adapts nend banner ads to the BannerWorker contract. initWorker builds a single 320x50 dp
 * NendAdView from the api_key and adspot_id options and attaches the listener from
 * getBannerListener; preload then asks that view to load. The listener reports received ads,
 * failures and clicks through the base notify methods, and it uses mIsLoading as the ready flag
 * that isPrepared reads. resume and pause are forwarded to the view, and destroy drops it, after
 * which play reports a failure.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.view.View
import android.view.ViewGroup
import net.nend.android.NendAdInformationListener
import net.nend.android.NendAdView

internal class BannerWorker_6009: BannerWorker() {

    private var adView: NendAdView? = null

    override fun initWorker() {
        LogUtil.debug("adfurikun", "${loggingTag}: init")

        val activity = getActivity()
        if (null != activity) {
            val apiKey = getOptions()?.getString("api_key")
            val spotId = getOptions()?.getString("adspot_id")
            // Both options must be non-blank; adspot_id is parsed with toInt, so a non-numeric
            // value throws NumberFormatException here.
            if (!apiKey.isNullOrBlank() && !spotId.isNullOrBlank()) {
                // AdViewインスタンス生成、パラメータ設定
                adView = NendAdView(
                    activity,
                    spotId.toInt(),
                    apiKey
                ).also {
                    // 画面上への配置
                    it.layoutParams = ViewGroup.LayoutParams(
                        Util.convertDpToPx(activity, 320),
                        Util.convertDpToPx(activity, 50)
                    )

                    // リスナーを登録します。
                    it.setListener(getBannerListener())
                }
            } else {
                LogUtil.debug("adfurikun", "${loggingTag}: init is failed. api_key or spot_id is empty")
            }
        }
    }

    override fun preload() {
        loadNendAd()
    }

    private fun loadNendAd() {
        val activity = getActivity()
        if (null != activity) {
            // Clearing mIsLoading before loadAd makes isPrepared false until onReceiveAd sets it
            // again; with no activity, nothing is loaded and the flag is left as it is.
            mIsLoading = false
            adView?.loadAd()
        }
    }

    override fun isPrepared(): Boolean {
        // Needs both a view and mIsLoading, which here is true only after onReceiveAd and before
        // the next preload.
        val isPrepared = null != adView && mIsLoading
        LogUtil.debug("adfurikun", "${loggingTag}: try isPrepared: $isPrepared")
        return isPrepared
    }

    override fun play() {
        if (null != adView) {
            if (!isPlayStarted) {
                super.setPlayStarted(true)
                super.createViewableChecker()
            }
        } else {
            super.notifyMovieFailed(AdfurikunMovieError(AdfurikunMovieError.MovieErrorType.PLAYER_ITEM_PLAY_FAILURE))
        }
    }

    private var adInformationListener: NendAdInformationListener? = null
    /**
     * Created once and cached, so the view built in initWorker keeps a single listener instance.
     */
    private fun getBannerListener(): NendAdInformationListener? {
        if (adInformationListener == null) {
            adInformationListener = object : NendAdInformationListener {
                override fun onClick(nendAdView: NendAdView) {
                    LogUtil.debug("adfurikun", "${loggingTag}: NendAdInformationListener.onClick")
                    notifyClick()
                }

                override fun onDismissScreen(nendAdView: NendAdView) {
                    LogUtil.debug("adfurikun", "${loggingTag}: NendAdInformationListener.onDismissScreen")
                }

                override fun onFailedToReceiveAd(nendAdView: NendAdView) {
                    // エラーコードを取得します。
                    val nendError = nendAdView.nendError

                    // The failure is sent with nend's error message and then reported to the
                    // listener as NO_AD.
                    this@BannerWorker_6009.sendLoadFail(getAdNetworkKey(), errorMessage = nendError.message)

                    notifyLoadFail(AdfurikunMovieError(AdfurikunMovieError.MovieErrorType.NO_AD), getAdNetworkKey())

                    LogUtil.debug("adfurikun", "${loggingTag}: NendAdInformationListener.onFailedToReceiveAd errorMessage=${nendError.message}")
                }

                override fun onInformationButtonClick(nendAdView: NendAdView) {
                    LogUtil.debug("adfurikun", "${loggingTag}: NendAdInformationListener.onInformationButtonClick")
                }

                override fun onReceiveAd(nendAdView: NendAdView) {
                    LogUtil.debug("adfurikun", "${loggingTag}: NendAdInformationListener.onReceiveAd")

                    AdfurikunBannerAdInfo(this@BannerWorker_6009, getAdNetworkKey(), "").apply {
                        setMediaTypeStatus(AdNetworkWorkerCommon.MediaType.Image.name)
                        this@BannerWorker_6009.notifyLoadSuccess(this)
                    }

                    // mIsLoading is set only after notifyLoadSuccess returns, so isPrepared reads
                    // false during that call.
                    mIsLoading = true
                }
            }
        }
        return adInformationListener
    }

    override fun isEnable(): Boolean {
        return isEnable(getAdNetworkKey(), "net.nend.android.NendAdVideo")
    }

    override fun resume() {
        super.resume()
        // The nend view is resumed after the base worker, and in pause below it is paused after
        // the base worker too.
        adView?.resume()
        LogUtil.detail("adfurikun", "${loggingTag}: resume")
    }

    override fun pause() {
        super.pause()
        adView?.pause()
        LogUtil.detail("adfurikun", "${loggingTag}: pause")
    }

    override fun destroy() {
        super.destroy()
        // Only the reference is dropped; after this, getNativeAdView returns null, isPrepared is
        // false and play reports a failure.
        adView?.run {
            adView = null
        }
    }

    override fun getNativeAdView(): View? {
        return adView
    }

    override fun getAdNetworkKey(): String {
        return "6009"
    }

    override fun getAdNetworkName(): String {
        return "Nend"
    }

    override fun isProvideTestMode(): Boolean {
        return false
    }

    companion object
}
