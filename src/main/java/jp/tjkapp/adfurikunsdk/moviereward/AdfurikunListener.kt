/*
 * One generic listener serves the three formats. Each format's interface fixes T to its own data
 * class, and AdfurikunInterListener adds two interstitial callbacks.
 */
package jp.tjkapp.adfurikunsdk.moviereward

/** Load and play callbacks of the video formats; T names the app id and the network that played. */
interface AdfurikunListener<T> {
    fun onPrepareSuccess()
    fun onPrepareFailure(error: AdfurikunMovieError?)
    fun onStartPlaying(data: T)
    fun onFinishedPlaying(data: T)
    fun onFailedPlaying(data: T)
    fun onAdClose(data: T)
}

interface AdfurikunMovieRewardListener : AdfurikunListener<MovieRewardData>

interface AdfurikunMovieInterListener : AdfurikunListener<MovieInterData>

interface AdfurikunInterListener : AdfurikunListener<InterData> {
    fun onStartShowing(data: InterData)
    fun onClick(data: InterData)
}

/**
 * appId is private and read through getAdfurikunAppId(), whereas the other two data classes expose
 * adfurikunAppId as a property.
 */
class MovieRewardData(private val appId: String?, val adnetworkKey: String, val adnetworkName: String) {
    fun getAdfurikunAppId(): String? = appId
}

class MovieInterData(val adfurikunAppId: String?, val adnetworkKey: String, val adnetworkName: String)

class InterData(val adfurikunAppId: String?, val adnetworkKey: String, val adnetworkName: String)
