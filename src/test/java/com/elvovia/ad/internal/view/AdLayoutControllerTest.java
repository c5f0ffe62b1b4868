/*
 * Exercises AdLayoutController with real Robolectric views. It checks the order in which the
 * controller fills the container, how it drives the video view and the screen-on flag, and how it
 * reports thumbnail failures. Adding views and changing playback are posted to the main looper, so
 * each step idles the looper before checking.
 */
package com.elvovia.ad.internal.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.elvovia.ad.AdListener2;
import com.elvovia.ad.internal.AdError2;
import com.elvovia.ad.internal.cache.ImageCache;
import com.elvovia.ad.internal.movie.MoviePlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdLayoutControllerTest {

    // The controller hands thumbnail errors to its listener as an AdListener2.
    static class Listener implements AdLayoutController.ViewEventListener, AdListener2 {
        /**
         * Every error the controller reports, in order.
         */
        final List<AdError2> errors = new ArrayList<>();

        @Override public void onError(AdError2 error) { errors.add(error); }
    }

    private final Context context = RuntimeEnvironment.getApplication();
    private final Listener listener = new Listener();
    private final FrameLayout screen = new FrameLayout(context);
    private final FrameLayout container = new FrameLayout(context);
    private String moviePath;
    private MoviePlayer movie;
    private AdLayoutController controller;

    @Before
    public void setUp() throws Exception {
        // Only a path: no file is written, so no frame exists for it until a test registers one
        // with the metadata retriever shadow.
        moviePath = new File(context.getCacheDir(), "ad.mp4").getPath();
        movie = new MoviePlayer(context, moviePath);
        controller = new AdLayoutController(context, listener, screen, container, new ImageCache(),
                AdImageLayoutTest.png(context, "thumb.png", Color.BLUE), movie);
    }

    @Test
    public void addsViewsOnTheMainThreadInOrderAndControlsPlayback() {
        // Construction adds nothing; the views appear only once the posted work runs.
        assertEquals(0, container.getChildCount());
        shadowOf(getMainLooper()).idle();
        // From bottom to top: the blue thumbnail image, the movie view, the controller's thumbnail
        // view, then the loading view, which starts hidden.
        assertEquals(4, container.getChildCount());
        assertNotNull(((ImageView) container.getChildAt(0)).getDrawable());
        assertSame(movie.movieView, container.getChildAt(1));
        assertSame(controller.thumbnailView, container.getChildAt(2));
        assertSame(controller.loadingView, container.getChildAt(3));
        assertEquals(View.GONE, controller.loadingView.getVisibility());

        controller.onResume();
        shadowOf(getMainLooper()).idle();
        // Resume both keeps the screen on and starts the video.
        assertTrue(screen.getKeepScreenOn());
        assertEquals(ShadowVideoView.START, shadowOf(movie.movieView).getCurrentVideoState());

        controller.releaseScreenOn();
        shadowOf(getMainLooper()).idle();
        assertFalse(screen.getKeepScreenOn());

        // onStart resumes, then pauses.
        controller.onStart();
        shadowOf(getMainLooper()).idle();
        assertEquals(ShadowVideoView.PAUSE, shadowOf(movie.movieView).getCurrentVideoState());
    }

    @Test
    public void updateThumbnailHandsTheErrorToTheListenerOrShowsTheFirstFrame() {
        controller.updateThumbnail();
        shadowOf(getMainLooper()).idle();
        // With no frame registered, the thumbnail stays hidden and exactly one error reaches the
        // listener.
        assertEquals(View.GONE, controller.thumbnailView.getVisibility());
        assertEquals(1, listener.errors.size());

        // A 16x9 frame at time 0 for the movie path gives the retriever a first frame to return.
        ShadowMediaMetadataRetriever.addFrame(moviePath, 0, Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888));
        controller.updateThumbnail();
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, controller.thumbnailView.getVisibility());
        assertNotNull(controller.thumbnailView.getDrawable());
        // Still one, because the successful update reports no further error.
        assertEquals(1, listener.errors.size());
    }
}
