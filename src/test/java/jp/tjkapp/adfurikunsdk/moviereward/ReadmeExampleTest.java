/*
 * Loads an AdfurikunMoPubInterstitial through MoPub's internalLoad, with the app id under the key
 * appid in the AdData extras, and shows it from the load callback. The SDK's callbacks come on the
 * main looper, so the test body only sets them in motion; the @After method idles the looper and
 * then checks the whole event sequence.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import android.app.Activity;

import com.mopub.common.MoPubReward;
import com.mopub.mobileads.AdData;
import com.mopub.mobileads.AdLifecycleListener;
import com.mopub.mobileads.MoPubErrorCode;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Runs README.md's "Using the SDK" example as written: the test body is that example. */
@RunWith(RobolectricTestRunner.class)
public class ReadmeExampleTest {

    /**
     * A resumed activity for the adapter to load and show in.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> events = new ArrayList<>();

    @Test
    public void moPubLoadsAndShowsTheInterstitial() {
        // The load callback calls internalShow on this local, so it has to stay effectively final.
        AdfurikunMoPubInterstitial adapter = new AdfurikunMoPubInterstitial();
        Map<String, String> extras = new HashMap<>();
        extras.put("appid", "YOUR_INTER_APP_ID");
        adapter.internalLoad(activity, new AdData(extras), new AdLifecycleListener.LoadListener() {
            @Override public void onAdLoaded() {
                events.add("loaded");
                // Showing from onAdLoaded keeps the show strictly after a successful load.
                adapter.internalShow();
            }
            @Override public void onAdLoadFailed(MoPubErrorCode errorCode) {
                events.add("load failed: " + errorCode);
            }
        }, new AdLifecycleListener.InteractionListener() {
            @Override public void onAdShown() { events.add("shown"); }
            @Override public void onAdImpression() { events.add("impression"); }
            @Override public void onAdClicked() { events.add("clicked"); }
            // The reward is ignored, so completion adds no event and the expected list has none.
            @Override public void onAdComplete(MoPubReward reward) { }
            @Override public void onAdFailed(MoPubErrorCode errorCode) { events.add("failed: " + errorCode); }
            @Override public void onAdDismissed() { events.add("dismissed"); }
        });
    }

    // The SDK's callbacks arrive on the main looper, which the test runs here.
    @After
    public void callbacksArrive() {
        shadowOf(getMainLooper()).idle();
        // No click is made, so the sequence ends with dismissed and has no clicked entry; a load
        // failure would record a "load failed" entry instead and break the match.
        assertEquals(Arrays.asList("loaded", "shown", "impression", "dismissed"), events);
    }
}
