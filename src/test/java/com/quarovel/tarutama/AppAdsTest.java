/*
 * Runs MainActivity under Robolectric with the real ad classes. It checks the interstitial around
 * a conversion, the banner's viewable reporting, and that turning ads off leaves both out. Private
 * fields are read and swapped by reflection. Listeners are wrapped in proxies that record method
 * names, so callback order can be compared as lists.
 */
package com.quarovel.tarutama;

import static org.junit.Assert.*;
import static android.os.Looper.getMainLooper;
import static java.time.Duration.ofMillis;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;
import static org.robolectric.util.ReflectionHelpers.setField;

import android.Manifest;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.*;
import android.widget.TextView;

import com.adcolony.sdk.AdColonyAdView;
import com.quarovel.tarutama.activity.MainActivity;
import com.quarovel.tarutama.fragment.MainFragment;
import com.quarovel.tarutama.util.MyUtil;

import jp.tjkapp.adfurikunsdk.moviereward.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.*;

/** The app's interstitial and banner, driven from MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class AppAdsTest {
    private SharedPreferences sp;
    private File music;

    @Before
    public void setUp() {
        var app = RuntimeEnvironment.getApplication();
        // Granted so the Music folder under the app's root path can be created and written.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        sp = PreferenceManager.getDefaultSharedPreferences(app);
        music = new File(MyUtil.getRootPath(), "Music");
        music.mkdirs();
        // The shadow MediaPlayer prepares only sources it has info for; the default notification
        // sound is registered as 5000 ms long with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Settings.System.DEFAULT_NOTIFICATION_URI),
                new ShadowMediaPlayer.MediaInfo(5000, 0));
    }

    @Test
    public void interstitialPlaysOnConvertAndReloads() throws Exception {
        MainActivity a = start();
        AdfurikunMovieInter inter = getField(a, "mMovieInter");
        assertSame(inter, getField(fragment(a), "mMovieInter"));
        List<AdNetworkWorkerCommon> workers = getField(getField(inter, "loader"), "workers");
        assertTrue(workers.get(0).isPrepared());  // 6017
        var events = new ArrayList<String>();
        // The wrapper records each callback name and still forwards the call to the original
        // listener.
        setField(inter, "listener", record(AdfurikunMovieInterListener.class, getField(inter, "listener"), events));

        // Needs ffmpeg on the path; it writes a one-second 64x48 test pattern with a sine tone,
        // and exit code 0 means the clip was made.
        assertEquals(0, new ProcessBuilder("ffmpeg", "-f", "lavfi", "-i", "testsrc=duration=1:size=64x48",
                "-f", "lavfi", "-i", "sine=duration=1", "-shortest", music + "/clip.mp4").start().waitFor());
        convert(a, 0);
        // With a convert count of 0 the ad plays through and closes, and the reload then reports a
        // fresh prepare.
        assertEquals(List.of("onStartPlaying", "onFinishedPlaying", "onAdClose", "onPrepareSuccess"), events);
        assertTrue(ShadowToast.showedToast(a.getString(R.string.interstitial_title)));
        assertTrue(workers.get(0).isPrepared());  // loaded again

        events.clear();
        // The delete must succeed, which shows the first conversion wrote its output.
        assertTrue(new File(music, "clip.mp3").delete());
        // At a count of 5 the review request dialog appears instead, and the interstitial gets no
        // callback.
        convert(a, 5);
        assertNotNull(a.getFragmentManager().findFragmentByTag(a.getString(R.string.review_request)));
        assertEquals(List.of(), events);
    }

    @Test
    public void bannerLoadsOnResumeAndPlaysWhenShown() {
        var c = Robolectric.buildActivity(MainActivity.class).create().start();
        idle();
        AdfurikunBanner banner = getField(fragment(c.get()), "mAdBanner");
        ViewGroup player = (ViewGroup) banner.getBannerView();
        assertSame(player, ((ViewGroup) c.get().findViewById(R.id.ad_banner)).getChildAt(0));
        assertEquals(0, player.getChildCount());
        var events = new ArrayList<String>();
        // Recording only: with no target the proxy returns null for every call.
        banner.setAdfurikunBannerVideoListener(record(AdfurikunBannerVideoListener.class, null, events));

        c.postCreate(null).resume().visible();
        idle();
        View adView = player.getChildAt(0);
        assertTrue(adView instanceof AdColonyAdView);  // 6002's
        assertTrue(adView.isShown());
        // Polling every 200 ms reports the start within 300 ms. The finish is the sample taken
        // 1000 ms after the start, so the next 1000 ms covers it.
        shadowOf(getMainLooper()).idleFor(ofMillis(300));
        assertEquals(List.of("onBannerViewPlayStart"), events);
        shadowOf(getMainLooper()).idleFor(ofMillis(1000));
        assertEquals(List.of("onBannerViewPlayStart", "onBannerViewPlayFinish"), events);
    }

    @Test
    public void adsOffHideBothAreasAndInterstitial() {
        // Written before the activity starts, since the activity decides on ads while it is being
        // set up.
        sp.edit().putInt("key_ads_type", 0).commit();
        MainActivity a = start();
        assertEquals(View.GONE, a.findViewById(R.id.offline_banner).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.ad_banner).getVisibility());
        assertNull(getField(fragment(a), "mAdBanner"));
        assertNull(getField(a, "mMovieInter"));
    }

    private void convert(MainActivity a, int count) throws Exception {
        MainFragment f = fragment(a);
        f.onDialogAction(a.getString(R.string.destination), music);
        f.onDialogAction(a.getString(R.string.video_file), new File(music, "clip.mp4"));
        sp.edit().putInt("key_convert_count", count).commit();
        a.findViewById(R.id.convert_button).performClick();
        TextView progress = a.findViewById(R.id.progress_text);
        String done = a.getString(R.string.succeeded);
        // Waits up to 600 rounds of 50 ms, 30 s in all, idling the main looper each round so the
        // progress text receives its posted updates.
        for (int i = 0; i < 600 && !done.contentEquals(progress.getText()); i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(done, progress.getText().toString());
    }

    @SuppressWarnings("unchecked")
    private static <T> T record(Class<T> type, Object to, List<String> calls) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, args) -> {
            calls.add(m.getName());
            return to == null ? null : m.invoke(to, args);
        });
    }

    private static MainActivity start() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return a;
    }

    private static MainFragment fragment(MainActivity a) {
        return (MainFragment) a.getFragmentManager().findFragmentById(R.id.container);
    }

    private static void idle() {
        // Runs only tasks already due; delayed posts wait for idleFor.
        shadowOf(getMainLooper()).idle();
    }
}
