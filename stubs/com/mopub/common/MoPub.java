/* Stand-in for the MoPub SDK's MoPub entry point (stubs/, see README). */
package com.mopub.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MoPub {
    private static volatile boolean sdkInitialized;

    public static boolean isSdkInitialized() {
        return sdkInitialized;
    }

    /** Initialization finishes on the main looper: the flag is set, then the listener is called. */
    public static void initializeSdk(Context context, SdkConfiguration configuration, final SdkInitializationListener listener) {
        // Context and configuration go unused here, unlike in the library's initialization.
        new Handler(Looper.getMainLooper()).post(() -> {
            sdkInitialized = true;
            if (listener != null) listener.onInitializationFinished();
        });
    }
}
