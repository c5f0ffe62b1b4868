/* Stand-in for the VeltaNex SDK's SugarDebugLogger (stubs/, see README). */
package com.veltanex.logger;

import android.util.Log;

public class SugarDebugLogger {
    private static final String TAG = "VeltaNex";

    public static void d(String message) {
        Log.d(TAG, String.valueOf(message));
    }
}
