/*
 * Holds a movie player and a container and runs all view work through a handler bound to the main
 * looper, so callers on any thread get their changes applied on the UI thread in the order they
 * call. The constructor queues the optional cached thumbnail image first, then the movie view, the
 * thumbnail view and the loading view. The screen-on flag is set and cleared on the screen view
 * the same way. Thumbnail refreshes ask the player for a bitmap and report a failed load to the
 * listener instead of showing anything.
 */
package com.elvovia.ad.internal.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elvovia.ad.internal.ad.ImageResource;
import com.elvovia.ad.internal.cache.ImageCache;
import com.elvovia.ad.internal.movie.MoviePlayer;
import com.elvovia.ad.internal.util.LoadResult;
import com.elvovia.ad.AdListener2;

// Adds the movie, thumbnail and loading views to the container on the main thread and controls the screen-on flag.
public class AdLayoutController {

    public interface ViewEventListener {
    }

    public final ViewEventListener listener;

    public final ViewGroup screenView;
    public final ViewGroup containerView;

    public final MoviePlayer movie;
    /**
     * Bound to the main looper, so every posted task runs on the UI thread in first-in, first-out
     * order.
     */
    public final Handler handler;

    public final ImageView thumbnailView;
    public final LoadingView loadingView;

    public AdLayoutController(
            final Context context, final ViewEventListener listener,
            final ViewGroup screenView, final ViewGroup containerView,
            ImageCache imageCache, ImageResource thumbnailImage, MoviePlayer movie) {
        this.listener = listener;
        this.screenView = screenView;
        this.containerView = containerView;
        this.movie = movie;
        handler = new Handler(Looper.getMainLooper());
        thumbnailView = new ImageView(context);
        // Starts hidden; only a successful updateThumbnail makes it visible.
        thumbnailView.setVisibility(View.GONE);
        loadingView = new LoadingView(context);
        loadingView.setVisibility(View.GONE);

        // With a null thumbnail resource nothing is loaded from the cache and only the three fixed
        // views are queued.
        if (thumbnailImage != null) {
            ImageView imageView = imageCache.load(context, thumbnailImage);
            handler.post(new AddViewTask(this, imageView));
        }
        addView(movie.movieView);
        addView(thumbnailView);
        addView(loadingView);
    }

    public void onResume() {
        keepScreenOn();
        handler.post(new ResumePlaybackTask(this));
    }

    /**
     * Both tasks go to the same queue, so the resume task always runs before the pause task.
     */
    public void onStart() {
        keepScreenOn();
        handler.post(new ResumePlaybackTask(this));
        handler.post(new PausePlaybackTask(this));
    }

    public final void releaseScreenOn() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                screenView.setKeepScreenOn(false);
            }
        });
    }

    public final void addView(View view) {
        handler.post(new AddViewTask(this, view));
    }

    public final void keepScreenOn() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                screenView.setKeepScreenOn(true);
            }
        });
    }

    /**
     * The thumbnail is fetched inside the posted task, so the player is queried on the main
     * thread.
     */
    public final void updateThumbnail() {
        handler.post(new Runnable() {
            @Override
            public void run() {

                LoadResult loadResult = movie.loadThumbnail();
                // On failure the listener receives the error and the thumbnail view keeps its
                // current bitmap and visibility.
                if (!loadResult.success) {
                    ((AdListener2) listener).onError(loadResult.error);
                    return;
                }

                thumbnailView.setImageBitmap((Bitmap) loadResult.value);
                thumbnailView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Sets the flag again by posting the same task as keepScreenOn.
     */
    public void restoreScreenOn() {
        keepScreenOn();
    }
}
