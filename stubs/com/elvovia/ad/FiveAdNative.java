/* Stand-in for the Five ad SDK's FiveAdNative, a native ad for one slot (stubs/, see README). */
package com.elvovia.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import java.util.List;

// loadAdAsync fills any non-blank slot; the ad plays (start, view-through, close) when its video
// view is first attached to a window, and again on replay(). Callbacks run on the main looper.
public class FiveAdNative implements FiveAdInterface {

    public interface LoadImageCallback {
        void onImageLoad(Bitmap image);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String slotId;
    private final FrameLayout videoView;
    private FiveAdListener listener;
    private FiveAdState state = FiveAdState.NOT_LOADED;
    private String fiveAdTag = "";
    private boolean soundEnabled = true;
    private boolean played;

    public FiveAdNative(Context context, String slotId) {
        this.slotId = slotId;
        videoView = new FrameLayout(context);
        videoView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (state == FiveAdState.LOADED && !played) {
                    played = true;
                    play();
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    public void setListener(FiveAdListener listener) {
        this.listener = listener;
    }

    public FiveAdListener getListener() {
        return listener;
    }

    public void loadAdAsync() {
        state = FiveAdState.LOADING;
        handler.post(() -> {
            // Only a null or blank slot id fails here. Nothing is fetched, so any other id loads,
            // whereas the Five SDK requests an ad over the network and can also fail to fill.
            if (slotId == null || slotId.trim().isEmpty()) {
                state = FiveAdState.ERROR;
                if (listener != null) listener.onFiveAdError(this, FiveAdListener.ErrorCode.BAD_SLOT_ID);
            } else {
                state = FiveAdState.LOADED;
                if (listener != null) listener.onFiveAdLoad(this);
            }
        });
    }

    private void play() {
        handler.post(() -> {
            if (listener == null) return;
            // Start, view-through and close come one after another in a single posted task, with
            // no playback time between them, unlike a real video ad.
            listener.onFiveAdStart(this);
            listener.onFiveAdViewThrough(this);
            listener.onFiveAdClose(this);
        });
    }

    public void replay() {
        if (state != FiveAdState.LOADED) return;
        handler.post(() -> {
            if (listener != null) listener.onFiveAdReplay(this);
        });
        play();
    }

    public void registerViews(View parent, View clickableView, List<View> clickableViews) {
        View.OnClickListener click = v -> {
            if (listener != null) listener.onFiveAdClick(this);
        };
        if (clickableView != null) clickableView.setOnClickListener(click);
        if (clickableViews != null) {
            for (View view : clickableViews) view.setOnClickListener(click);
        }
    }

    public void loadIconImageAsync(LoadImageCallback callback) {
        // Hands back an empty 64x64 bitmap, and the next method an empty 16x16 one, instead of the
        // ad's icon images.
        handler.post(() -> callback.onImageLoad(Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888)));
    }

    public void loadInformationIconImageAsync(LoadImageCallback callback) {
        handler.post(() -> callback.onImageLoad(Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888)));
    }

    @Override
    public String getSlotId() {
        return slotId;
    }

    @Override
    public CreativeType getCreativeType() {
        return state == FiveAdState.LOADED ? CreativeType.MOVIE : CreativeType.NOT_LOADED;
    }

    public FiveAdState getState() {
        return state;
    }

    public View getVideoView() {
        return videoView;
    }

    public String getAdTitle() {
        return "Five ad " + slotId;
    }

    public String getAdvertiserName() {
        return "Five";
    }

    public String getDescriptionText() {
        return "Ad for slot " + slotId;
    }

    public String getButtonText() {
        return "Open";
    }

    public String getAdParameter() {
        return "";
    }

    /**
     * This size and the height below are fixed at 320 by 180 whatever was loaded; the Five SDK
     * reports the loaded ad's own size.
     */
    public int getContentViewLogicalWidth() {
        return 320;
    }

    public int getContentViewLogicalHeight() {
        return 180;
    }

    public String getFiveAdTag() {
        return fiveAdTag;
    }

    public void setFiveAdTag(String fiveAdTag) {
        this.fiveAdTag = fiveAdTag;
    }

    public boolean isSoundEnabled() {
        return soundEnabled;
    }

    public void enableSound(boolean enabled) {
        soundEnabled = enabled;
    }
}
