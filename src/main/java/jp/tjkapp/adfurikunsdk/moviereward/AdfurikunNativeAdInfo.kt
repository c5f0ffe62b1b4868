/*
 * Native ad info whose texts are read from its parts on each access; without parts, title and
 * description are empty.
 */
package jp.tjkapp.adfurikunsdk.moviereward

/**
 * What a native worker loaded, handed to AdfurikunNativeAdLoadListener.onNativeAdLoadFinish: texts
 * come from the ad's parts where the network gives them.
 */
class AdfurikunNativeAdInfo(worker: AdNetworkWorkerCommon?, val adNetworkKey: String, val slotId: String?, internal val parts: FiveParts? = null) {
    /**
     * Starts as Unknown; setMediaTypeStatus replaces it.
     */
    private var mediaTypeStatus = AdNetworkWorkerCommon.MediaType.Unknown.name

    val title: String
        get() = parts?.title ?: ""

    val description: String
        get() = parts?.description ?: ""

    fun getMediaTypeStatus(): String = mediaTypeStatus

    fun setMediaTypeStatus(status: String) {
        mediaTypeStatus = status
    }
}
