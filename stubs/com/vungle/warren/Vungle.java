/* Stand-in for the Vungle SDK's Vungle entry point (stubs/, see README). */
package com.vungle.warren;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.vungle.warren.error.VungleException;

public class Vungle {
    static final int NO_SERVE = 1;
    static final int NOT_INITIALIZED = 9;
    static final Handler HANDLER = new Handler(Looper.getMainLooper());
    static Context context;

    // A non-blank app id initialises at once and posts onSuccess; a blank one posts onError.
    public static void init(String appId, Context appContext, InitCallback callback) {
        if (appId == null || appId.trim().isEmpty()) {
            HANDLER.post(() -> callback.onError(new VungleException(NOT_INITIALIZED, "app id is empty")));
            return;
        }
        // Initialises without contacting any server, unlike the Vungle SDK, which fetches its
        // configuration first.
        context = appContext;
        HANDLER.post(callback::onSuccess);
    }

    public static boolean isInitialized() {
        return context != null;
    }
}
