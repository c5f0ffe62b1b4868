/*
 * Robolectric tests of the Facebook Audience Network wrappers: the high and lower native ads, the
 * two banner ads and the high native banner. Each test loads an ad and lets the main looper
 * deliver callbacks into one Events recorder. It then builds the wrapper's view with setup() and
 * checks the sizes given to children looked up by numeric id. Finally it checks that registered
 * views route clicks to the listener and that release() drops the ad, its view and its
 * registrations. The ids used are 101 media, 102 icon, 103 and 104 texts, 105 AdChoices, 106
 * call-to-action and 107 bottom bar.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdView;
import com.facebook.ads.MediaView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static java.util.Arrays.asList;
import static java.util.Collections.singletonList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FBWrappersTest {

    // Records the events of the wrappers' listeners and of Facebook's own AdListener.
    static class Events implements FBHighNativeAdListener, FBLowerNativeAdListener, FBHighMediaViewListener,
            FBLowerMediaViewListener, AdListener {
        /**
         * Event names in arrival order; last keeps the source object of the newest event, so a
         * test can check which object the wrapper reported.
         */
        final List<String> names = new ArrayList<>();
        Object last;

        private void add(String name, Object source) {
            names.add(name);
            last = source;
        }

        @Override public void onAdLoaded(Ad ad) { add("loaded", ad); }
        @Override public void onError(Ad ad, AdError error) { add("error", ad); }
        @Override public void onAdClicked(Ad ad) { add("clicked", ad); }
        @Override public void onLoggingImpression(Ad ad) { add("impression", ad); }
        @Override public void onMediaDownloaded(Ad ad) { add("media", ad); }
        @Override public void onPlay(MediaView v) { add("play", v); }
        @Override public void onPause(MediaView v) { add("pause", v); }
        @Override public void onComplete(MediaView v) { add("complete", v); }
        @Override public void onVolumeChange(MediaView v, float volume) { add("volume", v); }
        @Override public void onEnterFullscreen(MediaView v) { add("enter", v); }
        @Override public void onExitFullscreen(MediaView v) { add("exit", v); }
        @Override public void onFullscreenBackground(MediaView v) { add("background", v); }
        @Override public void onFullscreenForeground(MediaView v) { add("foreground", v); }

        /**
         * idle() runs only what is already due on the main looper, not delayed work, and the names
         * are then drained.
         */
        List<String> take() {
            shadowOf(getMainLooper()).idle();
            List<String> taken = new ArrayList<>(names);
            names.clear();
            return taken;
        }
    }

    /**
     * An application context, not an activity, is enough for these wrappers to load and build
     * views.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final Events events = new Events();

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Reads layout params, not measured sizes, boxed into a list so one assertEquals compares
     * width and height.
     */
    private static List<Object> size(View view) {
        return asList(view.getLayoutParams().width, view.getLayoutParams().height);
    }

    @Test
    public void highNativeAdLoadsBuildsSizesRegistersAndReleases() {
        FBHighNativeAd ad = new FBHighNativeAd();
        ad.setup(context, 1280, 720);
        assertNull("no view before an ad has loaded", ad.getNativeAdView());
        ad.load(context, "fb-high-native");
        // Listeners are attached after load() and still hear media and loaded, because the load
        // result is only delivered when take() idles the looper; the next line shows isLoaded() is
        // false until then.
        ad.setNativeAdListener(events);
        ad.setMediaViewListener(events);
        assertFalse(ad.isLoaded());
        assertEquals(asList("media", "loaded"), events.take());
        // The native listener receives the wrapped NativeAd itself as the source.
        assertSame(ad.getNativeAd(), events.last);
        assertTrue(ad.isLoaded() && ad.isVideoAd());

        // The earlier setup ran before any ad existed and built nothing, so it is repeated now.
        ad.setup(context, 1280, 720);
        View view = ad.getNativeAdView();
        assertEquals(asList("Facebook advertiser", "Facebook native body", "Learn more"),
                asList(text(view, 103), text(view, 104), text(view, 106)));
        assertSame(ad.getMediaView(), view.findViewById(101));
        // 1280x720: media full height, renderer 80% (576), AdChoices 14% of that, bar 144, icon/button 115.
        assertEquals(Gravity.CENTER, ((FrameLayout.LayoutParams) view.getLayoutParams()).gravity);
        assertEquals(asList(1280, 720), size(view));
        assertEquals(asList(1280, 720), size(ad.getMediaView()));
        // The media view's second child is the renderer; it gets 80% of the height, 720 * 0.8 =
        // 576, while the media view keeps the full 1280x720.
        View renderer = ad.getMediaView().getChildAt(1);
        assertEquals(asList(1280, 576), size(renderer));
        // AdChoices: 14% of 576 is 80.64, giving 80.
        assertEquals(asList(80, 80), size(view.findViewById(105)));
        assertEquals(144, view.findViewById(107).getLayoutParams().height);
        // Icon and button: 80% of the 144 bar is 115.2, giving 115.
        assertEquals(asList(115, 115), size(view.findViewById(102)));
        assertEquals(115, view.findViewById(106).getLayoutParams().height);
        assertEquals(43.2f, ((TextView) view.findViewById(106)).getTextSize(), 0.01f);
        // A real measure and layout pass shows that the bar's layout height becomes its actual
        // height.
        FrameLayout host = new FrameLayout(context);
        host.addView(view);
        host.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
        host.layout(0, 0, 1280, 720);
        assertEquals(144, view.findViewById(107).getHeight());

        // setup registered the call-to-action: impression, the video plays, and a click reaches the listener.
        assertEquals(asList("impression", "play", "complete"), events.take());
        view.findViewById(106).performClick();
        assertEquals(singletonList("clicked"), events.take());

        // 640x720 is half as wide as 16:9: the bar shrinks to 72.
        ad.changeNativeAdViewSize(640, 720);
        assertEquals(72, view.findViewById(107).getLayoutParams().height);
        // changeMediaViewSize resizes the renderer inside the media view, and the mute control
        // nested in it is resized too.
        ad.changeMediaViewSize(640, 350);
        assertEquals(asList(640, 350), size(renderer));
        View mute = ((ViewGroup) ((ViewGroup) ((ViewGroup) renderer).getChildAt(0)).getChildAt(1)).getChildAt(0);
        assertEquals(asList(50, 50), size(mute));

        View own = new View(context);
        // The caller's own view becomes clickable for the ad, just like the call-to-action.
        ad.registerViewForInteraction(own, ad.getMediaView(), singletonList(own));
        own.performClick();
        assertEquals(singletonList("clicked"), events.take());

        // release() also unregisters, so a later click on the caller's view records nothing.
        ad.release();
        assertNull(ad.getNativeAd());
        assertNull(ad.getNativeAdView());
        assertFalse(ad.isLoaded());
        own.performClick();
        assertTrue(events.take().isEmpty());
    }

    @Test
    public void highNativeAdAddsCallerClickablesRebuildsAndExpires() {
        FBHighNativeAd ad = new FBHighNativeAd();
        ad.setNativeAdListener(events);
        ad.load(context, "fb-high-native");
        // Discards the load events; only clicks are checked here.
        events.take();
        View extra = new View(context);
        // Views in the clickable list are registered along with the call-to-action.
        ad.setup(context, 1280, 720, new ArrayList<>(singletonList(extra)));
        events.take();
        extra.performClick();
        ad.getNativeAdView().findViewById(106).performClick();
        assertEquals(asList("clicked", "clicked"), events.take());
        // A second setup rebuilds the view around the same media and drops the earlier registration.
        View first = ad.getNativeAdView();
        ad.setup(context, 1280, 720);
        assertNotSame(first, ad.getNativeAdView());
        assertSame(ad.getMediaView(), ad.getNativeAdView().findViewById(101));
        extra.performClick();
        assertTrue(events.take().isEmpty());
        // A loaded ad that is later invalidated counts as not loaded.
        ShadowSystemClock.advanceBy(Duration.ofHours(2));
        assertFalse(ad.isLoaded());
    }

    @Test
    public void lowerNativeAdLoadsBuildsSizesRegistersAndReleases() {
        FBLowerNativeAd ad = new FBLowerNativeAd();
        ad.setNativeAdListener(events);
        ad.setMediaViewListener(events);
        ad.load(context, "fb-lower-native");
        // The lower wrapper reports loaded alone, without the media event the high one sends.
        assertEquals(singletonList("loaded"), events.take());
        assertTrue(ad.isLoaded());
        ad.changeMediaViewSize(320, 180);  // before setup: nothing to size

        // A null clickable list is accepted.
        ad.setup(context, 1280, 720, null);
        ad.setup(context, 1280, 720, null);  // a repeated setup rebuilds around the same media
        View view = ad.getNativeAdView();
        assertSame(ad.getMediaView(), view.findViewById(101));
        assertEquals(asList("Facebook native title", "Facebook native body", "Learn more"),
                asList(text(view, 103), text(view, 104), text(view, 106)));
        assertNotNull(((ImageView) view.findViewById(102)).getDrawable());
        // Media 80% of 720, AdChoices 14% of that, footer 144, icon 115.
        assertEquals(asList(1280, 576), size(ad.getMediaView()));
        assertEquals(asList(80, 80), size(view.findViewById(105)));
        assertEquals(144, view.findViewById(107).getLayoutParams().height);
        assertEquals(asList(115, 115), size(view.findViewById(102)));
        assertEquals(asList("impression", "play", "complete"), events.take());
        view.findViewById(106).performClick();
        assertEquals(singletonList("clicked"), events.take());

        // After setup, changeMediaViewSize resizes the media view directly; the earlier call had
        // no view to size.
        ad.changeMediaViewSize(320, 180);
        assertEquals(asList(320, 180), size(ad.getMediaView()));
        ad.changeNativeAdViewSize(640, 720);
        // The footer scales by width against the 16:9 width for the height: 640 / 1280 * 144 = 72.
        assertEquals(72, view.findViewById(107).getLayoutParams().height);

        View own = new View(context);
        // The lower registration takes just one view, with no media view or clickable list.
        ad.registerViewForInteraction(own);
        own.performClick();
        assertEquals(singletonList("clicked"), events.take());
        ad.release();
        assertNull(ad.getNativeAd());
        assertNull(ad.getNativeAdView());
        assertFalse(ad.isLoaded());
    }

    @Test
    public void highBannerAdLoadsIntoItsContainerAndReleases() {
        FBHighBannerAd banner = new FBHighBannerAd();
        banner.setNativeAdListener(events);
        banner.load(context, "fb-banner");
        AdView adView = banner.getBannerAd();
        // getBannerAdView is a container whose first child is the AdView.
        assertSame(adView, ((ViewGroup) banner.getBannerAdView()).getChildAt(0));
        // Loaded and impression both arrive in the first idle.
        assertEquals(asList("loaded", "impression"), events.take());
        adView.performClick();
        assertEquals(singletonList("clicked"), events.take());
        banner.release();
        assertNull(banner.getBannerAd());
        assertNull(banner.getBannerAdView());
        // The listener set before release() still hears the error for an empty placement id.
        banner.load(context, "");
        assertEquals(singletonList("error"), events.take());
    }

    @Test
    public void lowerBannerAdKeepsItsListenerAcrossLoads() {
        FBLowerBannerAd banner = new FBLowerBannerAd();
        banner.setNativeAdListener(events);
        banner.load(context, "fb-banner");
        View first = banner.getBannerAdView();
        assertSame(banner.getBannerAd(), ((ViewGroup) first).getChildAt(0));
        assertEquals(asList("loaded", "impression"), events.take());
        // A new load destroys the old banner; the listener carries over.
        banner.load(context, "fb-banner");
        // Each load builds a fresh container.
        assertNotSame(first, banner.getBannerAdView());
        assertEquals(asList("loaded", "impression"), events.take());
        banner.release();
        assertNull(banner.getBannerAd());
    }

    @Test
    public void highNativeBannerAdRendersResizesRegistersAndReleases() {
        FBHighNativeBannerAd banner = new FBHighNativeBannerAd();
        banner.setNativeAdListener(events);
        banner.load(context, "fb-native-banner");
        assertEquals(asList("media", "loaded"), events.take());
        assertTrue(banner.isLoaded());
        // setup needs only a context; the layout's first child is the rendered banner, whose
        // second child begins with the advertiser name.
        banner.setup(context);
        ViewGroup layout = (ViewGroup) banner.getNativeBannerAdView();
        ViewGroup rendered = (ViewGroup) layout.getChildAt(0);
        assertEquals("Facebook advertiser", ((TextView) ((ViewGroup) rendered.getChildAt(1)).getChildAt(0)).getText());
        assertEquals(singletonList("impression"), events.take());

        banner.changeNativeAdViewSize(context, 600, 100);
        assertEquals(asList(600, 100), size(layout));
        // changeNativeAdViewSize resizes the layout and renders a fresh banner inside it.
        assertNotSame(rendered, layout.getChildAt(0));
        // A layout on screen is not rebuilt by setup.
        new FrameLayout(context).addView(layout);
        banner.setup(context);
        assertSame(layout, banner.getNativeBannerAdView());

        View own = new View(context);
        // This registration takes the caller's view, an AdIconView and the clickable list.
        banner.registerViewForInteraction(own, new AdIconView(context), singletonList(own));
        own.performClick();
        assertEquals(singletonList("clicked"), events.take());
        banner.release();
        // After release() no ad is held and isLoaded() is false.
        assertNull(banner.getNativeBannerAd());
        assertFalse(banner.isLoaded());
    }
}
