/* Stand-in for the MoPub SDK's SdkConfiguration (stubs/, see README); nothing here reads the ad unit id. */
package com.mopub.common;

public class SdkConfiguration {
    private SdkConfiguration() {
    }

    public static class Builder {
        public Builder(String adUnitId) {
        }

        public SdkConfiguration build() {
            return new SdkConfiguration();
        }
    }
}
