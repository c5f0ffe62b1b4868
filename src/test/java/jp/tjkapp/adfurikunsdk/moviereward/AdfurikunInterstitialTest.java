/*
 * Robolectric tests drive the movie-interstitial and interstitial front ends through load and
 * play, and compare the listener callbacks they report. Every callback appends a short string to
 * one shared list. take() first runs the paused main looper, so callbacks posted to the main
 * thread have fired, and then hands back and clears the list. Each assertion therefore sees only
 * the events of the step just taken. One load is expected to report "prepared" once. Each play
 * then consumes one loaded network and reports start, finish and close in that order.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** AdfurikunMovieInter and AdfurikunInter load interstitial workers and play them. */
@RunWith(RobolectricTestRunner.class)
public class AdfurikunInterstitialTest {
    /**
     * Shared by every listener in both tests; assertions compare whole lists, so callback order
     * matters as well as content.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * setup() takes the activity through create, start and resume, because both front ends are
     * constructed with a live activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private void idle() {
        // Runs every task queued on the main looper; without this, callbacks the SDK posts to the
        // main thread would not have arrived when the list is read.
        shadowOf(getMainLooper()).idle();
    }

    private List<String> take() {
        idle();
        // Copies before clearing, so the returned list is unaffected when the next step refills
        // the shared one.
        List<String> list = new ArrayList<>(events);
        events.clear();
        return list;
    }

    @Test
    public void movieInterPlaysEachNetworkAsInterstitial() {
        AdfurikunMovieInter inter = new AdfurikunMovieInter("YOUR_ADFURIKUN_APP_ID", activity);
        inter.setAdfurikunMovieInterListener(new AdfurikunMovieInterListener() {
            public void onPrepareSuccess() { events.add("prepared"); }
            public void onPrepareFailure(AdfurikunMovieError error) { events.add("failure " + error.getErrorType()); }
            public void onStartPlaying(MovieInterData d) { events.add("start " + d.getAdnetworkKey()); }
            public void onFinishedPlaying(MovieInterData d) { events.add("finish " + d.getAdnetworkKey()); }
            public void onFailedPlaying(MovieInterData d) { events.add("failed " + d.getAdnetworkKey()); }
            public void onAdClose(MovieInterData d) { events.add("close " + d.getAdnetworkKey() + " " + d.getAdfurikunAppId()); }
        });
        // Lifecycle callbacks are forwarded the way an activity would send them, before the first
        // load.
        inter.onStart();
        inter.onResume();
        inter.load();
        assertEquals(Arrays.asList("prepared"), take());
        // The expected network keys follow this order; each play uses up one, so the loop only
        // passes if play always takes the next key in sequence.
        for (String key : new String[]{"6017", "6019", "6020"}) {
            assertTrue(inter.isPrepared());
            inter.play();
            assertEquals(Arrays.asList("start " + key, "finish " + key, "close " + key + " YOUR_ADFURIKUN_APP_ID"), take());
        }
        // After three plays no loaded network is left, so isPrepared turns false without a new
        // load.
        assertFalse(inter.isPrepared());
        inter.onPause();
        inter.onStop();
        inter.onDestroy();
        // A play after onDestroy is expected to report nothing at all, not even a failure.
        inter.play();
        assertEquals(Arrays.asList(), take());
    }

    @Test
    public void interShowsThenPlaysFirstNetworkOfItsSettings() {
        AdfurikunInterListener listener = new AdfurikunInterListener() {
            public void onPrepareSuccess() { events.add("prepared"); }
            public void onPrepareFailure(AdfurikunMovieError error) { events.add("failure " + error.getErrorType()); }
            public void onStartShowing(InterData d) { events.add("showing " + d.getAdnetworkName()); }
            public void onStartPlaying(InterData d) { events.add("start " + d.getAdnetworkName()); }
            public void onFinishedPlaying(InterData d) { events.add("finish " + d.getAdnetworkName()); }
            public void onFailedPlaying(InterData d) { events.add("failed " + d.getAdnetworkName()); }
            public void onAdClose(InterData d) { events.add("close " + d.getAdnetworkName()); }
            public void onClick(InterData d) { events.add("click " + d.getAdnetworkName()); }
        };
        AdfurikunInter inter = new AdfurikunInter("YOUR_INTER_APP_ID", activity);
        inter.setAdfurikunInterListener(listener);
        inter.load();
        assertEquals(Arrays.asList("prepared"), take());
        inter.play();
        // showing is expected before start; AdMob is the first network of this app id's settings.
        assertEquals(Arrays.asList("showing AdMob", "start AdMob", "finish AdMob", "close AdMob"), take());

        // An empty app id is expected to fail at load with INVALID_APP_ID rather than at
        // construction, and a later play stays silent.
        AdfurikunInter blank = new AdfurikunInter("", activity);
        blank.setAdfurikunInterListener(listener);
        blank.load();
        assertEquals(Arrays.asList("failure INVALID_APP_ID"), take());
        blank.play();
        assertEquals(Arrays.asList(), take());
    }
}
