/*
 * Exercises AdfurikunBanner and the AdfurikunMoPubBanner adapter under Robolectric, recording
 * every listener callback as a string in events. banner builds, wires and loads a banner. take
 * advances main-looper time, then returns and clears what was recorded, so each assertion sees
 * only the events of its own step. settings forces AdfurikunSettings to load and then injects
 * extra app ids into its static JSON, letting tests describe networks that yield no ad or have no
 * keys. The MoPub tests drive the adapter through its load and invalidate calls, using a
 * MoPubListener that records in the same way.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.adcolony.sdk.AdColonyAdView;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.mopub.common.MoPubReward;
import com.mopub.mobileads.AdData;
import com.mopub.mobileads.AdLifecycleListener;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.vungle.warren.VungleBanner;

import net.nend.android.NendAdView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** AdfurikunBanner on its five workers, AdfurikunMoPubBanner. */
@RunWith(RobolectricTestRunner.class)
public class AdfurikunBannerTest {
    private final List<String> events = new ArrayList<>();
    /**
     * JUnit makes a new test instance for each test, so every test gets its own activity and its
     * own event list.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private List<String> take(int seconds) {
        // Advancing the clock delivers callbacks posted with delays up to that time; take(0) runs
        // only what is already due.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        List<String> list = new ArrayList<>(events);
        // Clearing the list makes each take return only the events that are new since the last
        // one.
        events.clear();
        return list;
    }

    private AdfurikunBanner banner(String appId) {
        AdfurikunBanner banner = new AdfurikunBanner(activity, appId, 320, 50);
        banner.setAdfurikunBannerLoadListener(new AdfurikunBannerLoadListener() {
            public void onBannerLoadFinish(AdfurikunBannerAdInfo info, String id) {
                // The network key, title, description and app id share one string, so a single
                // assertion checks all of them.
                events.add("load " + info.getAdNetworkKey() + " " + info.getTitle() + " / " + info.getDescription() + " " + id);
            }
            public void onBannerLoadError(AdfurikunMovieError e, String id) { events.add("error " + e.getErrorType() + " " + id); }
        });
        banner.setAdfurikunBannerVideoListener(new AdfurikunBannerVideoListener() {
            public void onBannerViewPlayStart(String id) { events.add("start"); }
            public void onBannerViewPlayFinish(String id, boolean isComplete) { events.add("finish " + isComplete); }
            public void onBannerViewPlayFail(String id, AdfurikunMovieError e) { events.add("fail " + e.getErrorType()); }
            public void onBannerViewClicked(String id) { events.add("click " + id); }
        });
        banner.load();
        return banner;
    }

    /** Adds an app id to the settings read from the asset: each entry is the key, then name, value pairs. */
    private void settings(String appId, String[]... entries) throws Exception {
        // Called first so the settings asset has been read into the static field before that field
        // is edited.
        AdfurikunSettings.getAdNetworks(activity, appId);
        Field field = AdfurikunSettings.class.getDeclaredField("settings");
        field.setAccessible(true);
        JSONArray array = new JSONArray();
        for (String[] entry : entries) {
            JSONObject object = new JSONObject().put("adnetwork_key", entry[0]);
            for (int i = 1; i < entry.length; i += 2) {
                // Values starting with [ are parsed as JSON arrays; all other values are stored as
                // strings.
                object.put(entry[i], entry[i + 1].startsWith("[") ? new JSONArray(entry[i + 1]) : entry[i + 1]);
            }
            array.put(object);
        }
        ((JSONObject) field.get(null)).getJSONObject("apps").put(appId, array);
    }

    @Test
    public void bannerPlaysEachNetworkInItsView() {
        AdfurikunBanner banner = banner("YOUR_ADFURIKUN_BANNER_APP_ID");
        ViewGroup view = (ViewGroup) banner.getBannerView();
        activity.addContentView(view, new ViewGroup.LayoutParams(320, 50));
        // The first load fills from the first listed network, and its view becomes the container's
        // only child.
        assertEquals(asList("load 6002 AdColony / YOUR_ADCOLONY_ZONE_ID YOUR_ADFURIKUN_BANNER_APP_ID"), take(0));
        assertTrue(view.getChildAt(0) instanceof AdColonyAdView);

        List<Class<?>> views = asList(AdColonyAdView.class, VungleBanner.class, NendAdView.class,
                PublisherAdView.class, MoPubView.class);
        // Each play moves to the next network in this order, replacing the child view. Start and
        // finish arrive within a second, and a click reports the app id.
        for (Class<?> adViewClass : views) {
            banner.play();
            View adView = view.getChildAt(0);
            assertTrue(adViewClass.isInstance(adView));
            assertEquals(asList("start", "finish true"), take(1));
            adView.performClick();
            assertEquals(asList("click YOUR_ADFURIKUN_BANNER_APP_ID"), take(0));
        }

        // Paused, the played ad does not count as seen until resumed; a new load fills again.
        banner.onPause();
        banner.load();
        assertEquals(asList("load 6002 AdColony / YOUR_ADCOLONY_ZONE_ID YOUR_ADFURIKUN_BANNER_APP_ID"), take(0));
        banner.play();
        // While paused, play records nothing, even after a second.
        assertEquals(Collections.emptyList(), take(1));
        banner.onResume();
        // onResume then delivers start and finish within two seconds.
        assertEquals(asList("start", "finish true"), take(2));

        // remove detaches the container from its parent, empties it and makes getBannerView return
        // null.
        banner.remove();
        assertNull(banner.getBannerView());
        assertNull(view.getParent());
        assertEquals(0, view.getChildCount());
    }

    @Test
    public void playWithoutLoadFails() {
        AdfurikunBanner banner = new AdfurikunBanner(activity, "YOUR_ADFURIKUN_BANNER_APP_ID", 320, 50);
        banner.setAdfurikunBannerVideoListener(new AdfurikunBannerVideoListener() {
            public void onBannerViewPlayStart(String id) { }
            public void onBannerViewPlayFinish(String id, boolean isComplete) { }
            public void onBannerViewPlayFail(String id, AdfurikunMovieError e) { events.add("fail " + e.getErrorType()); }
            public void onBannerViewClicked(String id) { }
        });
        banner.play();
        // Play before any load reports the failure at once.
        assertEquals(asList("fail PLAYER_ITEM_PLAY_FAILURE"), take(0));
    }

    @Test
    public void unknownAppIdGivesInvalidAppId() {
        banner("NOT_IN_SETTINGS");
        // An app id absent from the settings gives INVALID_APP_ID at once.
        assertEquals(asList("error INVALID_APP_ID NOT_IN_SETTINGS"), take(0));
    }

    @Test
    public void noFillGivesLoadError() throws Exception {
        // Each network gets values under which it yields no ad, so the load fails at once with
        // NO_AD.
        settings("NO_FILL", new String[]{"6002", "app_id", "A", "zone_id", "UNKNOWN_ZONE", "all_zones", "[\"OTHER_ZONE\"]"},
                new String[]{"6009", "api_key", "KEY", "adspot_id", "0"},
                new String[]{"6019", "ad_unit_id", ""});
        banner("NO_FILL");
        assertEquals(asList("error NO_AD NO_FILL"), take(0));
    }

    @Test
    public void missingKeysGiveLoadErrorAfterTheTimeout() throws Exception {
        // Each entry has only a key and no values.
        settings("NO_KEYS", new String[]{"6002"}, new String[]{"6006"}, new String[]{"6009"},
                new String[]{"6019"}, new String[]{"6020"});
        banner("NO_KEYS");
        // Nothing arrives within four seconds; the error comes during the fifth, so the load gives
        // up somewhere between 4 and 5 seconds.
        assertEquals(Collections.emptyList(), take(4));
        assertEquals(asList("error NO_AD NO_KEYS"), take(1));
    }

    /** MoPub's listeners, recording what the adapter reports. */
    private class MoPubListener implements AdLifecycleListener.LoadListener, AdLifecycleListener.InteractionListener {
        public void onAdLoaded() { events.add("loaded"); }
        public void onAdLoadFailed(MoPubErrorCode e) { events.add("failed " + e); }
        public void onAdShown() { events.add("shown"); }
        public void onAdImpression() { events.add("impression"); }
        public void onAdClicked() { events.add("clicked"); }
        public void onAdComplete(MoPubReward reward) { events.add("complete"); }
        public void onAdFailed(MoPubErrorCode e) { events.add("ad failed " + e); }
        public void onAdDismissed() { events.add("dismissed"); }
    }

    @Test
    public void moPubBannerLoadsAndReportsImpressionAndClick() {
        AdfurikunMoPubBanner adapter = new AdfurikunMoPubBanner();
        MoPubListener listener = new MoPubListener();
        // The extras map carries the app id under appid, and one listener serves for both load and
        // interaction.
        adapter.internalLoad(activity, new AdData(Collections.singletonMap("appid", "YOUR_ADFURIKUN_BANNER_APP_ID")),
                listener, listener);
        assertEquals(asList("loaded"), take(0));

        ViewGroup adView = (ViewGroup) adapter.getAdView();
        assertTrue(adView.getChildAt(0) instanceof AdColonyAdView);
        activity.addContentView(adView, new ViewGroup.LayoutParams(320, 50)); // MoPub shows the view
        // Attaching the view to the activity makes the impression report arrive within a second.
        assertEquals(asList("impression"), take(1));
        adView.getChildAt(0).performClick();
        assertEquals(asList("clicked"), take(0));

        // onInvalidate releases the view, so getAdView returns null afterwards.
        adapter.onInvalidate();
        assertNull(adapter.getAdView());
    }

    @Test
    public void moPubBannerWithoutExtrasIsAConfigurationError() {
        AdfurikunMoPubBanner adapter = new AdfurikunMoPubBanner();
        MoPubListener listener = new MoPubListener();
        // Null extras, and then a blank app id, each fail with a configuration error, and no view
        // is made.
        adapter.internalLoad(activity, new AdData(null), listener, listener);
        adapter.internalLoad(activity, new AdData(Collections.singletonMap("appid", " ")), listener, listener);
        assertEquals(asList("failed ADAPTER_CONFIGURATION_ERROR", "failed ADAPTER_CONFIGURATION_ERROR"), take(0));
        assertSame(null, adapter.getAdView());
    }
}
