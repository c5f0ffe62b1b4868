/* Stand-in for the Facebook Audience Network SDK's NativeAdListener (stubs/, see README). */
package com.facebook.ads;

public interface NativeAdListener extends AdListener {
    void onMediaDownloaded(Ad ad);
}
