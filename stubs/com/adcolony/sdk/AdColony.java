/* Stand-in for the AdColony SDK's AdColony entry point (stubs/, see README). */
package com.adcolony.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class AdColony {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static final Set<String> ZONES = new HashSet<>();
    private static Context context;

    // Records the zones of a non-blank app id; only they are filled later.
    public static boolean configure(Activity activity, AdColonyAppOptions options, String appId, String... zoneIds) {
        if (activity == null || appId == null || appId.trim().isEmpty()) return false;
        context = activity;
        for (String zone : zoneIds) {
            if (zone != null && !zone.trim().isEmpty()) ZONES.add(zone);
        }
        return true;
    }

    /**
     * A fixed string in this stub; AdColony's getSDKVersion gives the SDK's real version number.
     */
    public static String getSDKVersion() {
        return "stand-in";
    }

    // A configured zone gets onRequestFilled with a new view; any other zone onRequestNotFilled.
    public static boolean requestAdView(String zoneId, AdColonyAdViewListener listener, AdColonyAdSize size) {
        HANDLER.post(() -> {
            if (context != null && ZONES.contains(zoneId)) {
                listener.onRequestFilled(new AdColonyAdView(context, zoneId, listener, size));
            } else {
                listener.onRequestNotFilled(new AdColonyZone());
            }
        });
        return true;
    }
}
