/*
 * Robolectric tests load AdfurikunMovieNativeAd, play it and then move and resize its overlay. The
 * load and video listeners record events as strings, and take(seconds) advances the main looper by
 * the given time before returning and clearing them. overlayOnActivity puts a root view into the
 * activity's decor view. It holds one FrameLayout per app id and tag, and that frame wraps the
 * ad's view. Position and size are read back from the frame's RelativeLayout margins and size. The
 * activity controller is kept, so pausing and resuming the activity can be shown to hold back
 * playback events until resume.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.adcolony.sdk.AdColonyAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** AdfurikunMovieNativeAd loads, plays, is placed and sized, and is removed. */
@RunWith(RobolectricTestRunner.class)
public class AdfurikunMovieNativeAdTest {
    /**
     * Also part of every frame tag looked up below.
     */
    private static final String APP_ID = "YOUR_MOVIE_NATIVE_APP_ID";
    private final List<String> events = new ArrayList<>();
    /**
     * Kept as a controller, not just an activity, so the test can pause and resume it.
     */
    private final ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
    private final Activity activity = controller.get();

    /**
     * take(0) runs only tasks already due; larger values also let delayed tasks such as playback
     * events fire.
     */
    private List<String> take(int seconds) {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        List<String> list = new ArrayList<>(events);
        events.clear();
        return list;
    }

    private AdfurikunMovieNativeAd nativeAd(String appId) {
        // The last two arguments are the ad's width and height, 320 by 180.
        AdfurikunMovieNativeAd ad = new AdfurikunMovieNativeAd(activity, appId, 320, 180);
        ad.setAdfurikunNativeAdLoadListener(new AdfurikunMovieNativeAdLoadListener() {
            public void onLoadFinish(AdfurikunMovieNativeAdInfo info) {
                // Records the network key, title and media type status, for example "load 6002
                // AdColony Movie".
                events.add("load " + info.getAdNetworkKey() + " " + info.getTitle() + " " + info.getMediaTypeStatus());
            }
            public void onLoadError(AdfurikunMovieError e, String key) { events.add("error " + e.getErrorType()); }
        });
        ad.setAdfurikunNativeAdVideoListener(new AdfurikunMovieNativeAdVideoListener() {
            public void onNativeMovieAdViewPlayStart(String id) { events.add("start " + id); }
            public void onNativeMovieAdViewPlayFinish(String id, boolean isComplete) { events.add("finish " + isComplete); }
            public void onNativeMovieAdViewPlayFail(String id, AdfurikunMovieError e) { events.add("fail " + e.getErrorType()); }
            public void onNativeMovieAdViewClicked(String id) { events.add("click"); }
        });
        return ad;
    }

    /**
     * The cast holds because the frame's parent is a RelativeLayout; any other parent would fail
     * here.
     */
    private static RelativeLayout.LayoutParams params(View frame) {
        return (RelativeLayout.LayoutParams) frame.getLayoutParams();
    }

    /**
     * Comparing one list of four values shows all of them on failure, not just the first mismatch.
     */
    private static void assertPlaced(View frame, int left, int top, int width, int height) {
        assertEquals(asList(left, top, width, height),
                asList(params(frame).leftMargin, params(frame).topMargin, params(frame).width, params(frame).height));
    }

    @Test
    public void loadsPlaysPlacesAndRemoves() {
        AdfurikunMovieNativeAd ad = nativeAd(APP_ID);
        // The tracking id and custom extras must both reach the loaded worker's options bundle, as
        // checked below.
        ad.setTrackingId(Collections.singletonMap("tracking_id", "T1"));
        Bundle extras = new Bundle();
        extras.putString("custom", "C1");
        ad.addCustomEventExtras(extras);
        ad.load();
        assertEquals(asList("load 6002 AdColony Movie"), take(0));
        assertTrue(ad.isPrepared());
        Bundle options = ad.getAdInfo().getWorker().getOptions();
        assertEquals(asList("T1", "C1"), asList(options.getString("tracking_id"), options.getString("custom")));

        ad.overlayOnActivity(10, 20);
        // These tag strings are compared literally and must be kept exactly as written.
        View root = activity.getWindow().getDecorView().findViewWithTag("AdfurikunMoiveNativeAdViewRoot");
        // The frame tag is the prefix, the app id, and then "_" with the ad's tag; without a tag
        // argument the ad's tag is "0".
        FrameLayout frame = root.findViewWithTag("AdfurikunMoiveNativeAdView_" + APP_ID + "_0");
        assertSame(ad.getNativeAdView(), frame.getChildAt(0));
        assertPlaced(frame, 10, 20, 320, 180);

        // The activity's lifecycle reaches the ad: paused, the played ad does not count as seen.
        controller.pause();
        ad.play();
        assertFalse(ad.isPrepared());
        View adView = ((ViewGroup) ad.getNativeAdView()).getChildAt(0);
        assertTrue(adView instanceof AdColonyAdView);
        // While paused, nothing is reported during one second of looper time.
        assertEquals(Collections.emptyList(), take(1));
        controller.resume();
        // Start and a complete finish arrive only after resume, within the next two seconds.
        assertEquals(asList("start " + APP_ID, "finish true"), take(2));
        adView.performClick();
        assertEquals(asList("click"), take(0));

        // move changes only the margins and keeps the size.
        ad.move(30, 40);
        assertPlaced(frame, 30, 40, 320, 180);
        // changeAdSize resizes both the frame and the ad view inside it.
        ad.changeAdSize(400, 225);
        assertPlaced(frame, 30, 40, 400, 225);
        assertEquals(400, ad.getNativeAdView().getLayoutParams().width);
        // Gravity 1 and 2 centre horizontally and align to the bottom of the given 1000 by 1000
        // area: left (1000-400)/2=300, top 1000-225=775.
        ad.setGravity(1, 2, 1000f, 1000f);
        assertPlaced(frame, 300, 775, 400, 225);
        // fitWidth stretches to the decor view's width, keeps the 400:225 ratio and centres
        // vertically; a width of 800 would give height 450 and top (1000-450)/2=275.
        ad.fitWidth(1, 1000f);
        int width = activity.getWindow().getDecorView().getWidth();
        int height = width * 225 / 400;
        assertPlaced(frame, 0, (1000 - height) / 2, width, height);

        // remove clears the ad's view, takes the frame out of the root and empties the frame's
        // inner container.
        ad.remove();
        assertNull(ad.getNativeAdView());
        assertNull(root.findViewWithTag("AdfurikunMoiveNativeAdView_" + APP_ID + "_0"));
        assertEquals(0, ((ViewGroup) frame.getChildAt(0)).getChildCount());
    }

    @Test
    public void eachTagHasItsOwnFrameAndGravityWorksBeforeLayout() {
        // The activity is only created, never laid out, so its decor view has no size yet.
        Activity fresh = Robolectric.buildActivity(Activity.class).create().get();  // not laid out yet
        AdfurikunMovieNativeAd first = new AdfurikunMovieNativeAd(fresh, APP_ID, 320, 180, "first");
        AdfurikunMovieNativeAd second = new AdfurikunMovieNativeAd(fresh, APP_ID, 320, 180, "second");
        first.overlayOnActivity();
        // The explicit position is overridden by the setGravity call that follows.
        second.overlayOnActivity(0, 10);
        // With no area given and no layout yet, gravity uses the display metrics: left (screen
        // width - 320)/2, top screen height - 180.
        second.setGravity(1, 2);
        View root = fresh.getWindow().getDecorView().findViewWithTag("AdfurikunMoiveNativeAdViewRoot");
        DisplayMetrics screen = fresh.getResources().getDisplayMetrics();
        // Each tag gets its own frame, and the no-argument overlay places the first ad at 0,0.
        assertPlaced(root.findViewWithTag("AdfurikunMoiveNativeAdView_" + APP_ID + "_first"), 0, 0, 320, 180);
        assertPlaced(root.findViewWithTag("AdfurikunMoiveNativeAdView_" + APP_ID + "_second"),
                (screen.widthPixels - 320) / 2, screen.heightPixels - 180, 320, 180);
    }

    @Test
    public void unknownAppIdGivesInvalidAppId() {
        // An id that is not in the settings fails at load with INVALID_APP_ID.
        nativeAd("NOT_IN_SETTINGS").load();
        assertEquals(asList("error INVALID_APP_ID"), take(0));
    }
}
