/* Stand-in for the Five ad SDK's internal MoviePlayer: plays an ad's movie file in a VideoView (stubs/, see README). */
package com.elvovia.ad.internal.movie;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.widget.VideoView;

import com.elvovia.ad.internal.AdError2;
import com.elvovia.ad.internal.util.LoadResult;

public class MoviePlayer {
    public final VideoView movieView;
    private final String moviePath;

    public MoviePlayer(Context context, String moviePath) {
        this.moviePath = moviePath;
        movieView = new VideoView(context);
        movieView.setVideoPath(moviePath);
    }

    public void resume() {
        movieView.start();
    }

    public void pause() {
        movieView.pause();
    }

    // The movie's first frame.
    public LoadResult loadThumbnail() {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(moviePath);
            Bitmap frame = retriever.getFrameAtTime(0);
            if (frame == null) return LoadResult.ofError(new AdError2("no frame in " + moviePath));
            return LoadResult.ofValue(frame);
        } catch (RuntimeException e) {
            return LoadResult.ofError(new AdError2(e.toString()));
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
