/* Stand-in for the MoPub SDK's MoPubReward (stubs/, see README); label and amount are not kept, nothing reads them. */
package com.mopub.common;

public class MoPubReward {
    private final boolean successful;

    private MoPubReward(boolean successful) {
        this.successful = successful;
    }

    public static MoPubReward success(String label, int amount) {
        return new MoPubReward(true);
    }

    public boolean isSuccessful() {
        return successful;
    }
}
