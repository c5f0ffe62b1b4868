/* Stand-in for the Facebook Audience Network SDK's AdChoicesView (stubs/, see README). */
package com.facebook.ads;

import android.content.Context;
import android.widget.TextView;

public class AdChoicesView extends TextView {
    public AdChoicesView(Context context, NativeAdBase ad, boolean expandable) {
        super(context);
        // A plain label that opens nothing when tapped.
        setText("AdChoices");
    }
}
