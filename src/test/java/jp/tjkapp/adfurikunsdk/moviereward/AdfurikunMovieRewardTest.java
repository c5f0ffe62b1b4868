/*
 * Robolectric tests load AdfurikunMovieReward for an app id and check which network each play
 * uses. Recorder turns every listener callback into "event key name appId". load() resumes, loads
 * and drains the main looper. play() clears the recorder first and returns a copy, so each result
 * covers one play only. One load fills Pangle, AdMob and MoPub, in that settings order, and each
 * play consumes the next one. The tests also cover reloading, a MoPub video already shown by a
 * second reward object, an unknown id, and loading with no activity.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import android.app.Activity;

import org.junit.Before;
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

/** AdfurikunMovieReward loads its app id's workers and plays each of them. */
@RunWith(RobolectricTestRunner.class)
public class AdfurikunMovieRewardTest {
    /**
     * Rebuilt before every test so no test reuses another's activity.
     */
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Records the listener calls as "event key name appId". */
    static class Recorder implements AdfurikunMovieRewardListener {
        /**
         * Filled by every callback, in order; cleared only by play() or explicitly by the test.
         */
        final List<String> events = new ArrayList<>();

        public void onPrepareSuccess() { events.add("prepared"); }
        public void onPrepareFailure(AdfurikunMovieError error) { events.add("failure " + error.getErrorType()); }
        public void onStartPlaying(MovieRewardData d) { add("start", d); }
        public void onFinishedPlaying(MovieRewardData d) { add("finish", d); }
        public void onFailedPlaying(MovieRewardData d) { add("failed", d); }
        public void onAdClose(MovieRewardData d) { add("close", d); }

        private void add(String event, MovieRewardData d) {
            // The app id comes last, which is why the expected strings below append it with a
            // leading space.
            events.add(event + " " + d.getAdnetworkKey() + " " + d.getAdnetworkName() + " " + d.getAdfurikunAppId());
        }
    }

    private AdfurikunMovieReward load(String appId, Activity activity, Recorder recorder) {
        AdfurikunMovieReward reward = new AdfurikunMovieReward(appId, activity);
        reward.setAdfurikunMovieRewardListener(recorder);
        // onResume is called before load, the order the tests rely on to get a fill.
        reward.onResume();
        reward.load();
        // Drains the main looper so the prepare result is already recorded when load returns.
        shadowOf(getMainLooper()).idle();
        return reward;
    }

    private static List<String> play(AdfurikunMovieReward reward, Recorder recorder) {
        // Clearing first leaves only this play's events in the returned copy.
        recorder.events.clear();
        reward.play();
        shadowOf(getMainLooper()).idle();
        return new ArrayList<>(recorder.events);
    }

    @Test
    public void loadsOnceAndPlaysEachNetworkInSettingsOrder() {
        Recorder recorder = new Recorder();
        AdfurikunMovieReward reward = load("YOUR_REWARD_APP_ID", activity, recorder);
        assertEquals(Arrays.asList("prepared"), recorder.events);
        assertTrue(reward.isPrepared());

        String id = " YOUR_REWARD_APP_ID";
        // Plays follow the settings order: 6017 Pangle, then 6019 AdMob, then 6020 MoPub.
        assertEquals(Arrays.asList("start 6017 Pangle" + id, "finish 6017 Pangle" + id, "close 6017 Pangle" + id),
                play(reward, recorder));
        assertEquals(Arrays.asList("start 6019 AdMob" + id, "finish 6019 AdMob" + id, "close 6019 AdMob" + id),
                play(reward, recorder));
        assertEquals(Arrays.asList("start 6020 MoPub" + id, "finish 6020 MoPub" + id, "close 6020 MoPub" + id),
                play(reward, recorder));
        assertFalse(reward.isPrepared());

        // Loading again after the plays fills and reports once more.
        recorder.events.clear();
        // A second load after every network is used up must report "prepared" again.
        reward.load();
        shadowOf(getMainLooper()).idle();
        assertEquals(Arrays.asList("prepared"), recorder.events);
        reward.onDestroy();
    }

    @Test
    public void videoUsedUpElsewhereGivesFailedPlay() {
        // MoPub's rewarded videos are process-wide: when one reward object has shown the ad unit,
        // another one's play of it fails.
        Recorder first = new Recorder();
        Recorder second = new Recorder();
        AdfurikunMovieReward a = load("YOUR_REWARD_APP_ID", activity, first);
        AdfurikunMovieReward b = load("YOUR_REWARD_APP_ID", activity, second);
        for (int i = 0; i < 3; i++) play(a, first);
        // These two plays use b's Pangle and AdMob, so the third play reaches MoPub, which a has
        // already shown.
        play(b, second);
        play(b, second);
        assertEquals(Arrays.asList("failed 6020 MoPub YOUR_REWARD_APP_ID"), play(b, second));
    }

    @Test
    public void unknownAppIdGivesInvalidAppId() {
        Recorder recorder = new Recorder();
        AdfurikunMovieReward reward = load("NOT_IN_SETTINGS", activity, recorder);
        // An unknown id reports INVALID_APP_ID, and the object never becomes prepared.
        assertEquals(Arrays.asList("failure INVALID_APP_ID"), recorder.events);
        assertFalse(reward.isPrepared());
    }

    @Test
    public void everyNetworkFailingGivesNoAd() {
        // Without an activity no network can start a load (the settings come from the SDK's
        // context, set up by an earlier activity).
        AdfurikunSdk.init(activity);
        Recorder recorder = new Recorder();
        // The null activity goes to the constructor; the settings still come from the init call
        // above.
        AdfurikunMovieReward reward = load("YOUR_REWARD_APP_ID", null, recorder);
        // When no network can load, one NO_AD failure is reported, not one per network.
        assertEquals(Arrays.asList("failure NO_AD"), recorder.events);
        assertFalse(reward.isPrepared());
    }
}
