package jp.tjkapp.adfurikunsdk.moviereward

/** What a rectangle worker loaded, handed to AdfurikunRectangleLoadListener.onRectangleLoadFinish. */
class AdfurikunRectangleAdInfo(worker: AdNetworkWorkerCommon?, val adNetworkKey: String, val slotId: String?, internal val parts: FiveParts? = null)
