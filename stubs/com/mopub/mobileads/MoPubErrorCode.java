/* Stand-in for the MoPub SDK's MoPubErrorCode (stubs/, see README). */
package com.mopub.mobileads;

public enum MoPubErrorCode {
    /**
     * Only three of the library's many error codes exist here.
     */
    NO_FILL(1),
    ADAPTER_CONFIGURATION_ERROR(2),
    VIDEO_PLAYBACK_ERROR(3);

    private final int intCode;

    MoPubErrorCode(int intCode) {
        this.intCode = intCode;
    }

    public int getIntCode() {
        return intCode;
    }
}
