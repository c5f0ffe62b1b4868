/*
 * Robolectric tests run the MoPub reward and interstitial adapters through MoPub's load and show
 * calls. The load and interaction listeners record each callback as a string. run() loads the ad,
 * drains the main looper, optionally shows it and drains again. The event list is never cleared,
 * so each assertion covers everything the test has done so far. The error tests also show the ad
 * after a failed load and expect that show to add nothing.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import android.app.Activity;

import com.mopub.common.MoPubReward;
import com.mopub.mobileads.AdData;
import com.mopub.mobileads.AdLifecycleListener;
import com.mopub.mobileads.BaseAd;
import com.mopub.mobileads.MoPubErrorCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** MoPub runs AdfurikunMoPubReward (the interstitial's load and show is ReadmeExampleTest), then both adapters' error paths. */
@RunWith(RobolectricTestRunner.class)
public class AdfurikunMoPubVideoAdapterTest {
    /**
     * Never cleared inside a test; run() returns this same list, not a copy.
     */
    private final List<String> events = new ArrayList<>();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private final AdLifecycleListener.LoadListener loadListener = new AdLifecycleListener.LoadListener() {
        public void onAdLoaded() { events.add("loaded"); }
        public void onAdLoadFailed(MoPubErrorCode errorCode) { events.add("load failed " + errorCode); }
    };

    private final AdLifecycleListener.InteractionListener interactionListener = new AdLifecycleListener.InteractionListener() {
        public void onAdShown() { events.add("shown"); }
        public void onAdImpression() { events.add("impression"); }
        public void onAdClicked() { events.add("clicked"); }
        // Records whether the reward was successful, so a completed play shows as "complete true".
        public void onAdComplete(MoPubReward reward) { events.add("complete " + reward.isSuccessful()); }
        public void onAdFailed(MoPubErrorCode errorCode) { events.add("failed " + errorCode); }
        public void onAdDismissed() { events.add("dismissed"); }
    };

    /**
     * Loads, drains the main looper, and shows only when asked; show is still called after a
     * failed load.
     */
    private List<String> run(BaseAd ad, Map<String, String> extras, boolean show) {
        ad.internalLoad(activity, new AdData(extras), loadListener, interactionListener);
        shadowOf(getMainLooper()).idle();
        if (show) {
            ad.internalShow();
            shadowOf(getMainLooper()).idle();
        }
        // Returns the live list, so a caller can assert on events from several runs at once.
        return events;
    }

    @Test
    public void rewardLoadsShowsAndCompletes() {
        // The expected order puts impression before shown, then completion, then dismissal.
        assertEquals(Arrays.asList("loaded", "impression", "shown", "complete true", "dismissed"),
                run(new AdfurikunMoPubReward(), Collections.singletonMap("appid", "YOUR_REWARD_APP_ID"), true));
    }

    @Test
    public void interstitialFailedPlayReachesMoPub() {
        AdfurikunMoPubInterstitial adapter = new AdfurikunMoPubInterstitial();
        run(adapter, Collections.singletonMap("appid", "YOUR_INTER_APP_ID"), false);
        // Reads the private listener field by its exact name, so renaming that field breaks this
        // test.
        AdfurikunInterListener listener = ReflectionHelpers.getField(adapter, "adfurikunInterListener");
        // Simulates the SDK reporting a failed play; the adapter must turn it into
        // VIDEO_PLAYBACK_ERROR on the interaction listener.
        listener.onFailedPlaying(new InterData("YOUR_INTER_APP_ID", "6019", "AdMob"));
        assertEquals(Arrays.asList("loaded", "failed VIDEO_PLAYBACK_ERROR"), events);
    }

    @Test
    public void emptyExtrasOrBlankAppIdIsConfigurationError() {
        // A missing map entry, a blank id and an unrelated key are all treated alike.
        List<Map<String, String>> bad = Arrays.asList(Collections.emptyMap(), Collections.singletonMap("appid", " "),
                Collections.singletonMap("other", "x"));
        for (Map<String, String> extras : bad) {
            run(new AdfurikunMoPubReward(), extras, true);
            run(new AdfurikunMoPubInterstitial(), extras, true);
        }
        // Three bad maps times two adapters gives six load failures, and the shows that follow add
        // none.
        assertEquals(Collections.nCopies(6, "load failed ADAPTER_CONFIGURATION_ERROR"), events);
    }

    @Test
    public void unknownAppIdIsNoFill() {
        // An id that is well formed but not in the settings is NO_FILL, not a configuration error.
        run(new AdfurikunMoPubInterstitial(), Collections.singletonMap("appid", "NOT_IN_SETTINGS"), true);
        run(new AdfurikunMoPubReward(), Collections.singletonMap("appid", "NOT_IN_SETTINGS"), true);
        assertEquals(Arrays.asList("load failed NO_FILL", "load failed NO_FILL"), events);
    }
}
