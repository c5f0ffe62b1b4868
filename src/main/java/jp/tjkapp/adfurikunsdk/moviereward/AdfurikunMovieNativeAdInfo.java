/*
 * Holds a loaded native ad for the player view; everything but the media type is fixed at
 * construction.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

/**
 * What a NativeAdWorker loaded: the worker that shows it, its network key and slot, and its media
 * type. Banner networks give no texts, so the title names the network and the description the slot.
 */
public class AdfurikunMovieNativeAdInfo {
    private final NativeAdWorker mWorker;
    private final String mAdNetworkKey;
    private final String mSlotId;
    private final String mTitle;
    private final String mDescription;
    /**
     * Starts as Movie; setMediaTypeStatus replaces it.
     */
    private String mMediaTypeStatus = AdNetworkWorkerCommon.MediaType.Movie.name();

    public AdfurikunMovieNativeAdInfo(NativeAdWorker worker, String adNetworkKey, String slotId) {
        mWorker = worker;
        mAdNetworkKey = adNetworkKey;
        mSlotId = slotId;
        // A null worker gives an empty title, never null.
        mTitle = worker != null ? worker.getAdNetworkName() : "";
        // A null slot id gives an empty description, while getSlotId still returns null.
        mDescription = slotId != null ? slotId : "";
    }

    /**
     * Package-private: AdfurikunMovieNativeAdMoviePlayerView.prepare takes the worker from here.
     */
    NativeAdWorker getWorker() {
        return mWorker;
    }

    public String getAdNetworkKey() {
        return mAdNetworkKey;
    }

    public String getSlotId() {
        return mSlotId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getMediaTypeStatus() {
        return mMediaTypeStatus;
    }

    public void setMediaTypeStatus(String mediaTypeStatus) {
        mMediaTypeStatus = mediaTypeStatus;
    }
}
