/* Stand-in for the Facebook Audience Network SDK's AdIconView (stubs/, see README). */
package com.facebook.ads;

import android.content.Context;

public class AdIconView extends MediaView {
    public AdIconView(Context context) {
        super(context, "Facebook ad icon");
    }
}
