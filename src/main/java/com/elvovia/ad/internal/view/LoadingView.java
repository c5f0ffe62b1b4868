/*
 * A FrameLayout whose only child is a ProgressBar. The constructor adds it at its own wrap-content
 * size, and centre gravity keeps it in the middle.
 */
package com.elvovia.ad.internal.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

// A spinning progress indicator centred over the ad while its movie loads.
public class LoadingView extends FrameLayout {

    public LoadingView(Context context) {
        super(context);
        addView(new ProgressBar(context), new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }
}
