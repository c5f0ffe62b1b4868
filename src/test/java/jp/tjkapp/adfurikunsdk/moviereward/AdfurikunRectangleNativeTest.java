/*
 * Robolectric tests that drive AdfurikunRectangle and AdfurikunNativeAd through load, play, click
 * and teardown, and also drive single network workers directly through the
 * AdNetworkWorkerCommon.Owner callbacks. Every listener and the Owner append short strings to one
 * shared events list. take() runs the main looper before draining that list, so each assertion
 * sees exactly the callbacks produced since the previous take(). Ad objects get their listeners
 * before load(), and views are attached with show() because some workers only start playback once
 * their view is on screen.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mopub.mobileads.MoPubView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** AdfurikunRectangle and AdfurikunNativeAd on their workers, and their error paths. */
@RunWith(RobolectricTestRunner.class)
public class AdfurikunRectangleNativeTest {
    /**
     * Shared by every listener and the Owner in this class; take() clears it, so no assertion sees
     * events left over from the one before.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * setup() drives the activity to resumed, so addContentView in show() attaches views to a live
     * window.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Advances the main looper by one second of clock time, running posted and delayed callbacks
     * due in that window, then returns and clears what they recorded; a callback scheduled more
     * than a second ahead would not be in the list.
     */
    private List<String> take() {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        List<String> list = new ArrayList<>(events);
        events.clear();
        return list;
    }

    /**
     * Attaching the view at 600x500 is what lets on-screen-triggered playback begin; the same view
     * is returned so the caller can click it.
     */
    private View show(View view) {
        activity.addContentView(view, new ViewGroup.LayoutParams(600, 500));
        return view;
    }

    /**
     * Listeners are set before load(), so a load result is recorded however soon it arrives. The
     * error event keeps only the error type, and the load event has the form "load <network key>
     * <app id>", e.g. "load 6020 YOUR_RECTANGLE_APP_ID".
     */
    private AdfurikunRectangle rectangle(Activity activity, String appId) {
        AdfurikunRectangle rect = new AdfurikunRectangle(activity, appId, 600, 500);
        rect.setAdfurikunRectangleLoadListener(new AdfurikunRectangleLoadListener() {
            public void onRectangleLoadFinish(AdfurikunRectangleAdInfo info, String id) { events.add("load " + info.getAdNetworkKey() + " " + id); }
            public void onRectangleLoadError(AdfurikunMovieError e, String id) { events.add("error " + e.getErrorType()); }
        });
        rect.setAdfurikunRectangleVideoListener(new AdfurikunRectangleVideoListener() {
            public void onRectangleViewPlayStart(String id) { events.add("start"); }
            public void onRectangleViewPlayFinish(String id, boolean isVideoAd) { events.add("finish " + isVideoAd); }
            public void onRectangleViewPlayFail(String id, AdfurikunMovieError e) { events.add("fail " + e.getErrorType()); }
            public void onRectangleViewClicked(String id) { events.add("click"); }
        });
        rect.load();
        return rect;
    }

    /**
     * Same pattern for the native ad at 1600x900; its load event also carries title, description
     * and media type, which the native test checks as one string.
     */
    private AdfurikunNativeAd nativeAd(Activity activity, String appId) {
        AdfurikunNativeAd ad = new AdfurikunNativeAd(activity, appId, 1600, 900);
        ad.setAdfurikunNativeAdLoadListener(new AdfurikunNativeAdLoadListener() {
            public void onNativeAdLoadFinish(AdfurikunNativeAdInfo info, String id) {
                events.add("load " + info.getAdNetworkKey() + " " + info.getTitle() + " / " + info.getDescription() + " " + info.getMediaTypeStatus());
            }
            public void onNativeAdLoadError(AdfurikunMovieError e, String id) { events.add("error " + e.getErrorType()); }
        });
        ad.setAdfurikunNativeAdVideoListener(new AdfurikunNativeAdVideoListener() {
            public void onNativeAdViewPlayStart(String id) { events.add("start"); }
            public void onNativeAdViewPlayFinish(String id, boolean finishFlag) { events.add("finish " + finishFlag); }
            public void onNativeAdViewPlayFail(String id, AdfurikunMovieError e) { events.add("fail " + e.getErrorType()); }
            public void onNativeAdViewClicked(String id) { events.add("click"); }
        });
        ad.load();
        return ad;
    }

    /** Records what a worker tells its owner. */
    private class Owner implements AdNetworkWorkerCommon.Owner {
        public void onLoadSuccess(AdNetworkWorkerCommon w, Object info) { events.add("loaded"); }
        public void onLoadFail(AdNetworkWorkerCommon w, AdfurikunMovieError e) { events.add("failed " + e.getErrorType()); }
        /**
         * Play events are recorded by their enum name alone; the error argument is dropped.
         */
        public void onPlayEvent(AdNetworkWorkerCommon w, AdNetworkWorkerCommon.PlayEvent event, AdfurikunMovieError e) { events.add(event.name()); }
    }

    /**
     * Runs a worker in the order setUp with an options bundle and an Owner, the native flag for a
     * LightAdWorker, then initWorker and preload. keyValues are read as key, value pairs, so an
     * odd count throws ArrayIndexOutOfBoundsException on the last key.
     */
    private <T extends AdNetworkWorkerCommon> T worker(T worker, String... keyValues) {
        Bundle options = new Bundle();
        for (int i = 0; i < keyValues.length; i += 2) options.putString(keyValues[i], keyValues[i + 1]);
        worker.setUp(activity, "APP", options, new Owner());
        if (worker instanceof LightAdWorker) ((LightAdWorker) worker).setNativeAd(true);
        worker.initWorker();
        worker.preload();
        return worker;
    }

    @Test
    public void rectanglePlaysEachNetworkInItsView() {
        AdfurikunRectangle rect = rectangle(activity, "YOUR_RECTANGLE_APP_ID");
        // A single load event, naming network 6020, is reported even though three different
        // workers play later.
        assertEquals(asList("load 6020 YOUR_RECTANGLE_APP_ID"), take());

        // Each play() hands out the next prepared worker, in the order the inline comments name.
        rect.play(); // RectangleWorker_6020: its banner starts once it is on screen
        View banner = show(rect.getRectangleView());
        assertTrue(banner instanceof MoPubView);
        assertEquals(asList("start"), take());
        banner.performClick();
        assertEquals(asList("click"), take());

        rect.play(); // LightAdWorker_6018: the Five ad plays when its video view is shown
        View five = show(rect.getRectangleView());
        // The video ad reports start and finish within one idle, and finish carries true.
        assertEquals(asList("start", "finish true"), take());
        five.performClick();
        assertEquals(asList("click"), take());

        rect.play(); // LightAdWorker_6020 in rectangle mode
        View light = show(rect.getRectangleView());
        assertTrue(light instanceof MoPubView);
        // LightAdWorker_6020 builds its own MoPubView, so the banner from the first play() is not
        // reused.
        assertNotSame(banner, light);
        assertEquals(asList("start"), take());

        rect.play();
        // No fourth worker is ready, so play() reports PLAYER_ITEM_PLAY_FAILURE through the video
        // listener instead of throwing.
        assertEquals(asList("fail PLAYER_ITEM_PLAY_FAILURE"), take());
        rect.onDestroy();
        // After onDestroy the rectangle holds no view.
        assertNull(rect.getRectangleView());
    }

    @Test
    public void nativeAdGivesInfoViewAndEvents() {
        AdfurikunNativeAd ad = nativeAd(activity, "YOUR_NATIVE_APP_ID");
        // Network 6018 is reported here; the title and description both contain the slot id, and
        // Movie is the media type status.
        assertEquals(asList("load 6018 Five ad YOUR_FIVE_NATIVE_SLOT_ID / Ad for slot YOUR_FIVE_NATIVE_SLOT_ID Movie"), take());

        ad.play(); // LightAdWorker_6018: FiveParts' video view
        View five = show(ad.getNativeAdView());
        assertEquals(asList("start", "finish true"), take());
        five.performClick();
        assertEquals(asList("click"), take());

        ad.play(); // LightAdWorker_6020: MoPub's image layout, sized for 1600x900
        View container = show(ad.getNativeAdView());
        assertEquals(asList("start"), take());
        // 1600x900 layout: the main image takes 80% of 900 = 720, the bottom area 20% = 180, and
        // the icon 80% of that = 144.
        View parent = container.findViewById(R.id.mopub_native_parent);
        assertEquals(1600, parent.getLayoutParams().width);
        assertEquals(900, parent.getLayoutParams().height);
        assertEquals(720, parent.findViewById(R.id.mopub_native_main_image).getLayoutParams().height);
        assertEquals(100, parent.findViewById(R.id.mopub_native_privacy_information_icon).getLayoutParams().width);
        assertEquals(180, parent.findViewById(R.id.mopub_native_bottom_area).getLayoutParams().height);
        assertEquals(144, parent.findViewById(R.id.mopub_native_icon).getLayoutParams().height);
        assertEquals("MoPub native title", ((TextView) parent.findViewById(R.id.mopub_native_title)).getText().toString());
        parent.performClick();
        assertEquals(asList("click"), take());

        ad.remove();
        // remove() detaches the view from the activity as well as dropping the ad's reference to
        // it.
        assertNull(container.getParent());
        assertNull(ad.getNativeAdView());
    }

    @Test
    public void mopubNativeWorkerResizesItsLayout() {
        LightAdWorker_6020 worker = worker(new LightAdWorker_6020(), "ad_unit_id", "UNIT");
        assertEquals(asList("loaded"), take());
        // setup fixes the first size, and changeAdSize then turns it to portrait 900x1600.
        worker.setup(1600, 900);
        worker.changeAdSize(900, 1600);
        View parent = worker.getAdView().findViewById(R.id.mopub_native_parent);
        assertEquals(900, parent.getLayoutParams().width);
        assertEquals(1600, parent.getLayoutParams().height);
        // The main image keeps 80% of the new height: 1600 * 0.8 = 1280.
        assertEquals(1280, parent.findViewById(R.id.mopub_native_main_image).getLayoutParams().height);
        // 16:9 fraction 0.316: the bottom strip is 1600 * 0.2 * 0.316 = 101px, the icon 80% of it
        assertEquals(101, parent.findViewById(R.id.mopub_native_bottom_area).getLayoutParams().height);
        // 1600 * 0.2 * 0.316 * 0.8 is about 80.9 and 81 is expected, so the icon size is rounded,
        // not truncated to 80.
        assertEquals(81, parent.findViewById(R.id.mopub_native_icon).getLayoutParams().width);
    }

    @Test
    public void unknownAppIdGivesInvalidAppId() {
        rectangle(activity, "NOT_IN_SETTINGS");
        nativeAd(activity, "NOT_IN_SETTINGS");
        // Both objects report INVALID_APP_ID, in creation order, for an id missing from the
        // settings.
        assertEquals(asList("error INVALID_APP_ID", "error INVALID_APP_ID"), take());
    }

    @Test
    public void noNetworkFillingGivesNoAd() {
        AdfurikunSdk.init(activity); // the settings are read through the SDK's context
        // With a null activity the app ids are still known, but no network fills, so each object
        // reports NO_AD rather than INVALID_APP_ID.
        rectangle(null, "YOUR_RECTANGLE_APP_ID");
        nativeAd(null, "YOUR_NATIVE_APP_ID");
        assertEquals(asList("error NO_AD", "error NO_AD"), take());
    }

    @Test
    public void blankSlotOrUnitIdLoadsNothing() {
        worker(new LightAdWorker_6018(), "app_id", "FIVE", "slot_id", " ");
        // A whitespace-only slot id reaches the owner as PLAYER_ITEM_LOAD_FAILURE.
        assertEquals(asList("failed PLAYER_ITEM_LOAD_FAILURE"), take());
        LightAdWorker_6020 light = worker(new LightAdWorker_6020(), "ad_unit_id", "");
        RectangleWorker_6020 rect = worker(new RectangleWorker_6020(), "ad_unit_id", "");
        // An empty MoPub unit id is handled differently: no callback at all, and the next line
        // shows both workers are neither loading nor prepared.
        assertEquals(asList(), take());
        assertFalse(light.mIsLoading || rect.mIsLoading || light.isPrepared() || rect.isPrepared());
    }
}
