/* Stand-in for the MoPub SDK's SdkInitializationListener (stubs/, see README). */
package com.mopub.common;

public interface SdkInitializationListener {
    void onInitializationFinished();
}
