/* Stand-in for the MoPub SDK's VideoNativeAd; no video is fetched (stubs/, see README). */
package com.mopub.nativeads;

public class VideoNativeAd extends BaseNativeAd {
}
