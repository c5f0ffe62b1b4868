package jp.tjkapp.adfurikunsdk.moviereward;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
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
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FBWrappersTest {

    // Records every event of the wrappers' listeners and of Facebook's own AdListener.
    static class Events implements FBHighNativeAdListener, FBLowerNativeAdListener, FBHighMediaViewListener,
            FBLowerMediaViewListener, AdListener {
        final List<String> names = new ArrayList<>();
        Ad lastAd;

        private void add(String name, Object ad) {
            names.add(name);
            if (ad instanceof Ad) lastAd = (Ad) ad;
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

        List<String> take() {
            shadowOf(getMainLooper()).idle();
            List<String> taken = new ArrayList<>(names);
            names.clear();
            return taken;
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();
    private final Events events = new Events();

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static float textSize(View root, int id) {
        return ((TextView) root.findViewById(id)).getTextSize();
    }

    private static void layOut(View view, int width, int height) {
        FrameLayout host = new FrameLayout(view.getContext());
        host.addView(view);
        host.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        host.layout(0, 0, width, height);
    }

    @Test
    public void highNativeAdLoadsBuildsSizesRegistersAndReleases() {
        FBHighNativeAd ad = new FBHighNativeAd();
        ad.setup(context, 1280, 720);
        assertNull("no view before an ad has loaded", ad.getNativeAdView());
        ad.load(context, "fb-high-native");
        ad.setNativeAdListener(events);
        ad.setMediaViewListener(events);
        assertFalse(ad.isLoaded());
        assertEquals(Arrays.asList("media", "loaded"), events.take());
        assertSame(ad.getNativeAd(), events.lastAd);
        assertTrue(ad.isLoaded());
        assertTrue(ad.isVideoAd());

        ad.setup(context, 1280, 720);
        View view = ad.getNativeAdView();
        assertEquals("Facebook advertiser", text(view, 103));
        assertEquals("Facebook native body", text(view, 104));
        assertEquals("Learn more", text(view, 106));
        assertTrue(view.findViewById(102) instanceof AdIconView);
        assertTrue(view.findViewById(105) instanceof AdChoicesView);
        assertSame(ad.getMediaView(), view.findViewById(101));
        // 1280x720: media full height, renderer 80% (576), AdChoices 14% of that, bar 144, icon/button 115.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        assertEquals(Arrays.asList(1280, 720, Gravity.CENTER), Arrays.asList(params.width, params.height, params.gravity));
        assertEquals(720, ad.getMediaView().getLayoutParams().height);
        View renderer = ad.getMediaView().getChildAt(1);
        assertEquals(576, renderer.getLayoutParams().height);
        assertEquals(80, view.findViewById(105).getLayoutParams().width);
        assertEquals(144, view.findViewById(107).getLayoutParams().height);
        assertEquals(115, view.findViewById(102).getLayoutParams().width);
        assertEquals(115, view.findViewById(106).getLayoutParams().height);
        assertEquals(43.2f, textSize(view, 106), 0.01f);
        assertEquals(57.6f, textSize(view, 103), 0.01f);
        assertEquals(28.8f, textSize(view, 104), 0.01f);
        layOut(view, 1280, 720);
        assertEquals(1280, view.getWidth());
        assertEquals(144, view.findViewById(107).getHeight());

        // setup registered the call-to-action: impression, the video plays, and a click reaches the listener.
        assertEquals(Arrays.asList("impression", "play", "complete"), events.take());
        view.findViewById(106).performClick();
        assertEquals(Collections.singletonList("clicked"), events.take());

        // A view of 640 wide by 720 high is half as wide as 16:9: the bar shrinks to 72.
        ad.changeNativeAdViewSize(640, 720);
        assertEquals(72, view.findViewById(107).getLayoutParams().height);
        ad.changeMediaViewSize(640, 350);
        assertEquals(350, renderer.getLayoutParams().height);
        TextView mute = (TextView) ((ViewGroup) ((ViewGroup) ((ViewGroup) renderer).getChildAt(0)).getChildAt(1)).getChildAt(0);
        assertEquals(50, mute.getLayoutParams().width);

        View own = new View(context);
        ad.registerViewForInteraction(own, ad.getMediaView(), Collections.singletonList(own));
        own.performClick();
        assertEquals(Collections.singletonList("clicked"), events.take());

        ad.release();
        assertNull(ad.getNativeAd());
        assertNull(ad.getNativeAdView());
        assertFalse(ad.isLoaded());
        own.performClick();
        assertTrue(events.take().isEmpty());
    }

    @Test
    public void highNativeAdAddsCallerClickablesAndExpires() {
        FBHighNativeAd ad = new FBHighNativeAd();
        ad.setNativeAdListener(events);
        ad.load(context, "fb-high-native");
        events.take();
        View extra = new View(context);
        ad.setup(context, 1280, 720, new ArrayList<>(Collections.singletonList(extra)));
        events.take();
        extra.performClick();
        ad.getNativeAdView().findViewById(106).performClick();
        assertEquals(Arrays.asList("clicked", "clicked"), events.take());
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
    public void highNativeAdReportsNoFill() {
        FBHighNativeAd ad = new FBHighNativeAd();
        ad.setNativeAdListener(events);
        ad.load(context, " ");
        assertEquals(Collections.singletonList("error"), events.take());
        assertFalse(ad.isLoaded());
    }

    @Test
    public void lowerNativeAdLoadsBuildsSizesRegistersAndReleases() {
        FBLowerNativeAd ad = new FBLowerNativeAd();
        ad.setNativeAdListener(events);
        ad.setMediaViewListener(events);
        ad.load(context, "fb-lower-native");
        assertEquals(Collections.singletonList("loaded"), events.take());
        assertTrue(ad.isLoaded());

        ad.setup(context, 1280, 720, null);
        View view = ad.getNativeAdView();
        assertEquals("Facebook native title", text(view, 103));
        assertEquals("Facebook native body", text(view, 104));
        assertEquals("Learn more", text(view, 106));
        assertNotNull(((ImageView) view.findViewById(102)).getDrawable());
        assertTrue(view.findViewById(105) instanceof AdChoicesView);
        assertSame(ad.getMediaView(), view.findViewById(101));
        // Media 80% of 720, AdChoices 14% of that, footer 144, icon and button 115.
        assertEquals(576, ad.getMediaView().getLayoutParams().height);
        assertEquals(80, view.findViewById(105).getLayoutParams().height);
        assertEquals(144, view.findViewById(107).getLayoutParams().height);
        assertEquals(115, view.findViewById(102).getLayoutParams().height);
        assertEquals(43.2f, textSize(view, 106), 0.01f);
        layOut(view, 1280, 720);
        assertEquals(576, ad.getMediaView().getHeight());
        assertEquals(Arrays.asList("impression", "play", "complete"), events.take());
        view.findViewById(106).performClick();
        assertEquals(Collections.singletonList("clicked"), events.take());

        ad.changeMediaViewSize(320, 180);
        assertEquals(Arrays.asList(320, 180),
                Arrays.asList(ad.getMediaView().getLayoutParams().width, ad.getMediaView().getLayoutParams().height));
        ad.changeNativeAdViewSize(640, 720);
        assertEquals(72, view.findViewById(107).getLayoutParams().height);
        ad.setup(context, 1280, 720, null);
        assertSame(ad.getMediaView(), ad.getNativeAdView().findViewById(101));

        View own = new View(context);
        ad.registerViewForInteraction(own);
        own.performClick();
        assertEquals(Collections.singletonList("clicked"), events.take());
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
        assertSame(adView, ((ViewGroup) banner.getBannerAdView()).getChildAt(0));
        assertEquals(Arrays.asList("loaded", "impression"), events.take());
        assertSame(adView, events.lastAd);
        adView.performClick();
        assertEquals(Collections.singletonList("clicked"), events.take());
        banner.release();
        assertNull(banner.getBannerAd());
        assertNull(banner.getBannerAdView());
        adView.performClick();
        assertTrue(events.take().isEmpty());
        banner.load(context, "");
        assertEquals(Collections.singletonList("error"), events.take());
    }

    @Test
    public void lowerBannerAdKeepsItsListenerAcrossLoads() {
        FBLowerBannerAd banner = new FBLowerBannerAd();
        banner.setNativeAdListener(events);
        banner.load(context, "fb-banner");
        View first = banner.getBannerAdView();
        assertSame(banner.getBannerAd(), ((ViewGroup) first).getChildAt(0));
        assertEquals(Arrays.asList("loaded", "impression"), events.take());
        banner.getBannerAd().performClick();
        assertEquals(Collections.singletonList("clicked"), events.take());
        // A new load destroys the old banner; the listener carries over.
        banner.load(context, "fb-banner");
        assertNotSame(first, banner.getBannerAdView());
        assertEquals(Arrays.asList("loaded", "impression"), events.take());
        banner.release();
        assertNull(banner.getBannerAd());
    }

    @Test
    public void highNativeBannerAdRendersResizesRegistersAndReleases() {
        FBHighNativeBannerAd banner = new FBHighNativeBannerAd();
        banner.setNativeAdListener(events);
        banner.load(context, "fb-native-banner");
        assertEquals(Arrays.asList("media", "loaded"), events.take());
        assertTrue(banner.isLoaded());
        banner.setup(context);
        LinearLayout layout = (LinearLayout) banner.getNativeBannerAdView();
        ViewGroup rendered = (ViewGroup) layout.getChildAt(0);
        assertEquals("Facebook advertiser", ((TextView) ((ViewGroup) rendered.getChildAt(1)).getChildAt(0)).getText());
        assertEquals(Collections.singletonList("impression"), events.take());

        banner.changeNativeAdViewSize(context, 600, 100);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layout.getLayoutParams();
        assertEquals(Arrays.asList(600, 100, Gravity.CENTER), Arrays.asList(params.width, params.height, params.gravity));
        assertNotSame(rendered, layout.getChildAt(0));
        assertEquals(1, layout.getChildCount());
        // A layout on screen is not rebuilt by setup.
        layOut(layout, 600, 100);
        banner.setup(context);
        assertSame(layout, banner.getNativeBannerAdView());

        View own = new View(context);
        banner.registerViewForInteraction(own, new AdIconView(context), Collections.singletonList(own));
        own.performClick();
        assertEquals(Collections.singletonList("clicked"), events.take());
        banner.release();
        assertNull(banner.getNativeBannerAd());
        assertFalse(banner.isLoaded());
    }
}
