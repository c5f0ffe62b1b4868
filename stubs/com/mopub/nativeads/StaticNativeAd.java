/* Stand-in for the MoPub SDK's StaticNativeAd, an image native ad (stubs/, see README). */
package com.mopub.nativeads;

public class StaticNativeAd extends BaseNativeAd {
}
