/* Stand-in for the Facebook Audience Network SDK's DefaultMediaViewVideoRenderer (stubs/, see README). */
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

// Root layout holding the video surface and, as its second child, the controls with the mute button.
public class DefaultMediaViewVideoRenderer extends FrameLayout {
    public DefaultMediaViewVideoRenderer(Context context) {
        super(context);
        RelativeLayout root = new RelativeLayout(context);
        // An empty view stands in for the video surface; nothing is rendered.
        root.addView(new View(context));
        RelativeLayout controls = new RelativeLayout(context);
        TextView mute = new TextView(context);
        mute.setText("Mute");
        controls.addView(mute, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        root.addView(controls);
        addView(root, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
