/* Stand-in for the MoPub SDK's RequestParameters; this stand-in takes no targeting (stubs/, see README). */
package com.mopub.nativeads;

public class RequestParameters {
    private RequestParameters() {
    }

    public static class Builder {
        public RequestParameters build() {
            return new RequestParameters();
        }
    }
}
