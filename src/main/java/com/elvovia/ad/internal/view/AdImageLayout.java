package com.elvovia.ad.internal.view;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.elvovia.ad.internal.ad.custom_layout.CustomLayout;
import com.elvovia.ad.internal.cache.ImageCache;
import com.elvovia.ad.internal.ProgressListener;

// Shows the start image over the full width and lays the end image over it with a width that follows the progress.
public class AdImageLayout extends FrameLayout implements ProgressListener {

    public final ImageView startImage;
    public final ImageView endImage;

    public AdImageLayout(Context context, ImageCache imageCache, CustomLayout customLayout) {
        super(context);
        this.startImage = imageCache.load(context, customLayout.startImage);
        this.endImage = imageCache.load(context, customLayout.endImage);
        // Both views are added only when both images load; if either is null, neither is added.
        if (startImage != null && endImage != null) {
            startImage.setScaleType(ImageView.ScaleType.FIT_XY);
            endImage.setScaleType(ImageView.ScaleType.FIT_XY);
            addView(startImage, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            // Added second so it draws over the start image; width 0 keeps it hidden until the
            // first progress update.
            addView(endImage, new FrameLayout.LayoutParams(
                    0, FrameLayout.LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    public void setProgress(int progress, int maxProgress) {
        // When an image did not load, neither was added and there is nothing to widen.
        if (getChildCount() == 0) {
            return;
        }
        ViewGroup.LayoutParams lp = endImage.getLayoutParams();
        // Multiplying before dividing keeps integer precision: width 400, progress 30, max 120
        // gives 100. maxProgress must not be zero.
        lp.width = (getWidth() * progress / maxProgress);
        endImage.setLayoutParams(lp);
    }
}
