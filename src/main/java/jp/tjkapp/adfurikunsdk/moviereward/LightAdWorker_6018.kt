/*
 * Adapts one ad network, key "6018", to the LightAdWorker lifecycle. initWorker reads app_id and
 * slot_id from the options and initializes the SDK singleton if no one has done so yet. preload
 * then checks that initialization and slot, and the ad state, before posting a PreloadRunnable to
 * the UI thread. Load results come back through the single listener from getFiveAdListener, which
 * wraps adObject in FiveParts and reports native or rectangle info. adObject is read by reflection
 * for its state and is cleared, together with the listener, on destroy, so initWorker must run
 * before preload.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.view.View

import com.elvovia.ad.CreativeType
import com.elvovia.ad.FiveAd
import com.elvovia.ad.FiveAdConfig
import com.elvovia.ad.FiveAdFormat
import com.elvovia.ad.FiveAdInterface
import com.elvovia.ad.FiveAdListener
import com.elvovia.ad.FiveAdState

import java.util.EnumSet

// 6018

class LightAdWorker_6018 : LightAdWorker() {

    /**
     * ADNW_SDK_CLASS_NAME is given to the base isEnable check, which looks for that SDK class.
     */
    companion object {
        private const val ADNW_KEY = "6018"
        private const val ADNW_SDK_CLASS_NAME = "com.elvovia.ad.FiveAdNative"
    }

    /**
     * Holds the loaded ad as Any. Its state is read only by reflection in getFiveAdState, and it
     * is also the object handed to FiveParts.
     */
    internal var adObject: Any? = null
    /**
     * Built lazily once by getFiveAdListener and reused for every callback until destroy clears
     * it.
     */
    private var listener: FiveAdListener? = null
    /**
     * Set in initWorker. A null or blank value makes preload fail at once.
     */
    private var slotId: String? = null

    override fun getAdNetworkKey(): String {
        return ADNW_KEY
    }

    override fun getAdNetworkName(): String {
        return "Five Custom"
    }

    override fun isEnable(): Boolean {
        return isEnable(getAdNetworkKey(), ADNW_SDK_CLASS_NAME)
    }

    override fun initWorker() {
        LogUtil.debug("adfurikun", "$LOG_PREFIX: init")

        // Without an activity, nothing runs, not even the packageName read.
        getActivity()?.let { activity ->
            getOptions()?.getString("app_id")?.let { appId ->
                slotId = getOptions()?.getString("slot_id")
                if (!slotId.isNullOrBlank()) {
                    // This is a process-wide check. Once the SDK is initialized, a later worker's
                    // app_id and test flag are not applied.
                    if (!FiveAd.isInitialized()) {
                        FiveAd.initialize(activity, FiveAdConfig(appId).apply {
                            formats = EnumSet.of(FiveAdFormat.VIDEO_REWARD,
                                                 FiveAdFormat.W320_H180,
                                                 FiveAdFormat.CUSTOM_LAYOUT)
                            // The global test mode overrides; otherwise this worker's own
                            // mIsTestMode decides.
                            isTest = if (AdfurikunSdk.isAdNetworkTestMode()) true else this@LightAdWorker_6018.mIsTestMode
                        })
                        // Set only on the branch that performs initialization. If the SDK was
                        // already initialized, this worker leaves sdkVersion untouched.
                        sdkVersion = FiveAd.getSingleton().version.toString()
                        LogUtil.debug("adfurikun", "$LOG_PREFIX: >>>>>> sdk_version:" + sdkVersion)
                    }
                } else {
                    LogUtil.debug_e("adfurikun", "$LOG_PREFIX: init is failed. slot_id is empty")
                }
            } ?: run {
                LogUtil.debug_e("adfurikun", "$LOG_PREFIX: init is failed. app_id is empty")
            }
            // Read whenever an activity exists, even if app_id or slot_id failed.
            packageName = getOptions()?.getString("package_name")
        }
        return
    }

    override fun resume() {
        super.resume()

        // Starting here pairs with the stop in pause, which runs before super.pause.
        startViewableChecker()
    }

    override fun pause() {
        stopViewableChecker()

        super.pause()
    }

    override fun destroy() {
        super.destroy()

        adObject = null
        // Clearing this means a later getFiveAdListener call builds a fresh instance.
        listener = null
    }

    override fun isPrepared(): Boolean {
        // A null adObject reads as NOT_LOADED, so the worker reports not prepared.
        val isPrepared = getFiveAdState() == FiveAdState.LOADED
        LogUtil.debug("adfurikun", "$LOG_PREFIX: try isPrepared: " + isPrepared)
        return isPrepared
    }

    override fun play() {
    }

    override fun preload() {
        getActivity()?.let { activity ->
            if (FiveAd.isInitialized() &&
                    !slotId.isNullOrBlank()) {
                // LOADING or LOADED skips the request without any notification. Every other state,
                // including NOT_LOADED, starts a load.
                if (getFiveAdState() != FiveAdState.LOADING && getFiveAdState() != FiveAdState.LOADED) {
                    try {
                        // An exception from runOnUiThread is turned into a load failure.
                        activity.runOnUiThread(PreloadRunnable(activity, this))
                    } catch (e: Exception) {
                        notifyLoadFail(AdfurikunMovieError(AdfurikunMovieError.MovieErrorType.PLAYER_ITEM_LOAD_FAILURE))
                    }
                }
            } else {
                // An uninitialized SDK or a blank slot fails right away. A missing activity, by
                // contrast, reports nothing.
                notifyLoadFail(AdfurikunMovieError(AdfurikunMovieError.MovieErrorType.PLAYER_ITEM_LOAD_FAILURE))
            }
        }
    }

    override fun getAdView(): View? {
        return null
    }

    override fun isProvideTestMode(): Boolean {
        return true
    }

    fun getFiveAdListener(): FiveAdListener {
        if (listener == null) {
            listener = object : FiveAdListener {
                override fun onFiveAdLoad(ad: FiveAdInterface) {
                    // The slot reported comes from the callback's ad, not from the worker's slotId
                    // field.
                    val slotId = ad.getSlotId()
                    LogUtil.debug("adfurikun", "$LOG_PREFIX: FiveAdListener.onFiveAdLoad slotId:" + slotId)
                    if (isNativeAd()) {
                        // The wrapper takes adObject, not the ad passed to this callback.
                        val parts = FiveParts(worker = this@LightAdWorker_6018, detail = adObject)
                        val info = AdfurikunNativeAdInfo(null, getAdNetworkKey(), slotId, parts)
                        // MOVIE maps to Movie and IMAGE to Image; any other creative type is
                        // reported as Unknown.
                        if (ad.creativeType == CreativeType.MOVIE) {
                            info.setMediaTypeStatus(AdNetworkWorkerCommon.MediaType.Movie.name)
                        } else if (ad.creativeType == CreativeType.IMAGE) {
                            info.setMediaTypeStatus(AdNetworkWorkerCommon.MediaType.Image.name)
                        } else {
                            info.setMediaTypeStatus(AdNetworkWorkerCommon.MediaType.Unknown.name)
                        }
                        notifyLoadSuccess(info)
                    } else {
                        // The rectangle path sets no media type.
                        val parts = FiveParts(worker = this@LightAdWorker_6018, detail = adObject)
                        val info = AdfurikunRectangleAdInfo(null, getAdNetworkKey(), slotId, parts)
                        notifyLoadSuccess(info)
                    }
                }

                override fun onFiveAdStart(ad: FiveAdInterface) {
                    LogUtil.debug("adfurikun", "$LOG_PREFIX: FiveAdListener.onFiveAdStart: slotId:" + ad.getSlotId())
                    // Once isFinished is set, start events are ignored.
                    if (!isFinished) {
                        notifyStart()
                    }
                }

                override fun onFiveAdViewThrough(ad: FiveAdInterface) {
                    LogUtil.debug("adfurikun", "$LOG_PREFIX: FiveAdListener.onFiveAdViewThrough")
                    if (!isFinished) {
                        // This only sets a flag; no notification is sent from here.
                        isViewThrough = true
                    }
                }

                override fun onFiveAdImpressionImage(ad: FiveAdInterface) {
                    LogUtil.debug("adfurikun", "$LOG_PREFIX: FiveAdListener.onFiveAdImpressionImage")
                    // The checker is created here and is started or stopped by resume and pause.
                    createViewableChecker()
                }

                override fun onFiveAdPause(ad: FiveAdInterface) {
                    LogUtil.debug("adfurikun", "$LOG_PREFIX: FiveAdListener.onFiveAdPause")
                }

                override fun onFiveAdResume(ad: FiveAdInterface) {
                    LogUtil.debug("adfurikun", "$LOG_PREFIX: FiveAdListener.onFiveAdResume")
                }

                override fun onFiveAdReplay(ad: FiveAdInterface) {
                    LogUtil.debug("adfurikun", "$LOG_PREFIX: FiveAdListener.onFiveAdReplay")
                    isReplay = true
                }

                override fun onFiveAdError(ad: FiveAdInterface, errorCode: FiveAdListener.ErrorCode) {
                    LogUtil.debug("adfurikun", "$LOG_PREFIX: FiveAdListener.onFiveAdError slotId:" + ad.slotId + ", errorCode:" + errorCode)
                    // Every SDK error, at any point, is reported as a load failure, with the SDK
                    // code converted to an int.
                    notifyLoadFail(AdfurikunMovieError(AdfurikunMovieError.MovieErrorType.PLAYER_ITEM_LOAD_FAILURE), errorCode.toInt())
                }

                override fun onFiveAdClick(ad: FiveAdInterface) {
                    LogUtil.debug("adfurikun", "$LOG_PREFIX: FiveAdListener.onFiveAdClick")
                    notifyClick()
                }

                override fun onFiveAdClose(ad: FiveAdInterface) {
                    LogUtil.debug("adfurikun", "$LOG_PREFIX: FiveAdListener.onFiveAdClose")
                }

                override fun onFiveAdStall(ad: FiveAdInterface) {
                    LogUtil.debug("adfurikun", "$LOG_PREFIX: FiveAdListener.onFiveAdStall")
                }

                override fun onFiveAdRecover(ad: FiveAdInterface) {
                    LogUtil.debug("adfurikun", "$LOG_PREFIX: FiveAdListener.onFiveAdRecover")
                }
            }
        }
        // The listener was assigned above whenever it was null.
        return listener!!
    }

    override fun changeAdSize(width: Int, height: Int) {
    }

    private fun getFiveAdState(): FiveAdState {
        return try {
            // The same reflective read as FiveAdNative.state, but against adObject.
            adObject?.javaClass?.getMethod("getState")?.invoke(adObject) as? FiveAdState ?: FiveAdState.NOT_LOADED
        } catch (e: Exception) {
            FiveAdState.NOT_LOADED
        }
    }

}
