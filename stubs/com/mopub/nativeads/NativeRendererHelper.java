/* Stand-in for the MoPub SDK's NativeRendererHelper (stubs/, see README). */
package com.mopub.nativeads;

import android.view.View;
import android.widget.TextView;

import java.util.Map;

public class NativeRendererHelper {
    public static void addTextView(TextView textView, String text) {
        if (textView != null) textView.setText(text);
    }

    /** Sets each text extra into the TextView that resourceIds names for its key. */
    public static void updateExtras(View view, Map<String, Integer> resourceIds, Map<String, Object> extras) {
        for (Map.Entry<String, Integer> entry : resourceIds.entrySet()) {
            View target = view.findViewById(entry.getValue());
            Object value = extras.get(entry.getKey());
            // Skips ImageViews, which the MoPub SDK fills by loading a String extra as an image.
            if (target instanceof TextView && value instanceof CharSequence) {
                ((TextView) target).setText((CharSequence) value);
            }
        }
    }
}
