/*
 * Robolectric tests call the MoPub rectangle and native adapters directly, with the same calls and
 * listeners MoPub would use. Each listener turns a callback into a string in a shared list. take()
 * advances the main looper by one second and returns the new events. Load results therefore appear
 * at the first take(), while impressions appear only after the ad's view is attached to the
 * activity. The native test also wraps the loaded ad in MoPub's NativeAd together with the
 * adapter's renderer. This checks that rendering puts the ad's own view inside MoPub's container.
 * Each error test queues three loads and expects their failures in call order.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.mopub.common.MoPubReward;
import com.mopub.mobileads.AdData;
import com.mopub.mobileads.AdLifecycleListener;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.nativeads.BaseNativeAd;
import com.mopub.nativeads.CustomEventNative;
import com.mopub.nativeads.MoPubAdRenderer;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static android.os.Looper.getMainLooper;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/** AdfurikunMoPubRectangle and AdfurikunMoPubNativeAd with its renderer, driven as MoPub drives them. */
@RunWith(RobolectricTestRunner.class)
public class AdfurikunMoPubRectangleNativeTest {
    /**
     * Shared by every listener in the class and cleared on each take().
     */
    private final List<String> events = new ArrayList<>();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Set by the native load callback before it records its event; the native test reads it after
     * take() to reach the adapter's ad object.
     */
    private BaseNativeAd loaded;

    private List<String> take() {
        // idleFor advances the looper clock by one second, so tasks posted with a delay of up to a
        // second also run, not only those already due.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        List<String> list = new ArrayList<>(events);
        events.clear();
        return list;
    }

    private View show(View view) {
        // Attaches the view to the activity's window at 600 by 500 px; the tests expect an
        // impression only after this.
        activity.addContentView(view, new ViewGroup.LayoutParams(600, 500));
        return view;
    }

    /** MoPub's side of a banner-type ad. */
    private class MoPubListener implements AdLifecycleListener.LoadListener, AdLifecycleListener.InteractionListener {
        public void onAdLoaded() { events.add("loaded"); }
        public void onAdLoadFailed(MoPubErrorCode code) { events.add("failed " + code); }
        public void onAdShown() { events.add("shown"); }
        public void onAdImpression() { events.add("impression"); }
        public void onAdClicked() { events.add("clicked"); }
        public void onAdComplete(MoPubReward reward) { events.add("complete"); }
        public void onAdFailed(MoPubErrorCode code) { events.add("ad failed " + code); }
        public void onAdDismissed() { events.add("dismissed"); }
    }

    private AdfurikunMoPubRectangle rectangle(Map<String, String> extras) {
        AdfurikunMoPubRectangle adapter = new AdfurikunMoPubRectangle();
        MoPubListener listener = new MoPubListener();
        // The same listener is passed for both roles, matching the two listener parameters of
        // internalLoad.
        adapter.internalLoad(activity, new AdData(extras), listener, listener);
        return adapter;
    }

    private AdfurikunMoPubNativeAd nativeAd(Map<String, String> serverExtras) {
        AdfurikunMoPubNativeAd adapter = new AdfurikunMoPubNativeAd();
        adapter.loadNativeAd(activity, new CustomEventNative.CustomEventNativeListener() {
            public void onNativeAdLoaded(BaseNativeAd ad) { loaded = ad; events.add("loaded " + ad.getTitle()); }
            public void onNativeAdFailed(NativeErrorCode code) { events.add("failed " + code); }
        }, new HashMap<>(), serverExtras);
        return adapter;
    }

    @Test
    public void rectangleAdapterLoadsAndReportsImpressionAndClick() {
        AdfurikunMoPubRectangle adapter = rectangle(Collections.singletonMap("appid", "YOUR_RECTANGLE_APP_ID"));
        assertEquals(asList("loaded"), take());
        View view = show(adapter.getAdView());
        // Loading alone reports no impression; attaching the view in show() is what triggers it.
        assertEquals(asList("impression"), take());
        view.performClick();
        assertEquals(asList("clicked"), take());
        // onInvalidate is expected to drop the adapter's view, so getAdView returns null
        // afterwards.
        adapter.onInvalidate();
        assertNull(adapter.getAdView());
    }

    @Test
    public void rectangleAdapterErrors() {
        // A missing key and a blank app id are configuration errors, while an id absent from the
        // settings is NO_FILL.
        rectangle(Collections.emptyMap());
        rectangle(Collections.singletonMap("appid", " "));
        rectangle(Collections.singletonMap("appid", "NOT_IN_SETTINGS"));
        assertEquals(asList("failed ADAPTER_CONFIGURATION_ERROR", "failed ADAPTER_CONFIGURATION_ERROR", "failed NO_FILL"), take());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Test
    public void nativeAdapterLoadsRendersAndReportsImpressionAndClick() {
        AdfurikunMoPubNativeAd adapter = nativeAd(Collections.singletonMap("appid", "YOUR_NATIVE_APP_ID"));
        // The expected title carries the slot id, so this also checks which slot of the settings
        // was picked.
        assertEquals(asList("loaded Five ad YOUR_FIVE_NATIVE_SLOT_ID"), take());
        AdfurikunMoPubNativeAd.MoPubNative ad = (AdfurikunMoPubNativeAd.MoPubNative) loaded;

        // MoPub wraps the adapter's ad with the renderer that supports it, renders and prepares it.
        AdfurikunMoPubNativeRender render = new AdfurikunMoPubNativeRender(
                new AdfurikunMoPubNativeRender.ViewBinder.Builder(R.layout.mopub_native_image_layout).build());
        // The raw cast to MoPubAdRenderer is why the method suppresses unchecked and rawtypes
        // warnings.
        NativeAd nativeAd = new NativeAd("UNIT", ad, (MoPubAdRenderer) render);
        nativeAd.setMoPubNativeEventListener(new NativeAd.MoPubNativeEventListener() {
            public void onImpression(View view) { events.add("impression"); }
            public void onClick(View view) { events.add("click"); }
        });
        // createAdView, renderAdView and prepare are called in that order, the order MoPub uses.
        ViewGroup view = (ViewGroup) nativeAd.createAdView(activity, null);
        nativeAd.renderAdView(view);
        nativeAd.prepare(view);
        // Rendering must leave exactly one child in the container, and it must be the ad's own
        // native view.
        assertSame(ad.getNativeView(), view.getChildAt(0));
        assertEquals(1, view.getChildCount());

        show(view); // the Five ad plays once shown
        assertEquals(asList("impression"), take());
        ad.getNativeView().performClick();
        assertEquals(asList("click"), take());
        // Invalidating the adapter is expected to release the view held by the ad it loaded.
        adapter.onInvalidate();
        assertNull(ad.getNativeView());
    }

    @Test
    public void nativeAdapterErrors() {
        // The native adapter reports its own error codes: a missing or empty id is a configuration
        // error, and an unknown id is NETWORK_NO_FILL.
        nativeAd(Collections.emptyMap());
        nativeAd(Collections.singletonMap("appid", ""));
        nativeAd(Collections.singletonMap("appid", "NOT_IN_SETTINGS"));
        assertEquals(asList("failed NATIVE_ADAPTER_CONFIGURATION_ERROR", "failed NATIVE_ADAPTER_CONFIGURATION_ERROR", "failed NETWORK_NO_FILL"), take());
    }
}
