/* Stand-in for the Facebook Audience Network SDK's MediaView (stubs/, see README). */
package com.facebook.ads;

import android.content.Context;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

// A RelativeLayout: the wrappers lay its video renderer out with RelativeLayout rules.
public class MediaView extends RelativeLayout {
    MediaViewListener listener;

    public MediaView(Context context) {
        this(context, "Facebook ad");
    }

    MediaView(Context context, String text) {
        super(context);
        TextView label = new TextView(context);
        label.setText(text);
        label.setGravity(Gravity.CENTER);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setVideoRenderer(DefaultMediaViewVideoRenderer renderer) {
        // Only adds the renderer as a child; no video plays through it.
        addView(renderer);
    }

    public void setListener(MediaViewListener mediaViewListener) {
        listener = mediaViewListener;
    }

    public void setNativeAd(NativeAd ad) {
        if (ad != null) {
            ad.mediaView = this;
        }
    }
}
