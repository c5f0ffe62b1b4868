/*
 * Drives MainActivity and its MainFragment end to end under Robolectric. The first tests cover the
 * visible features: start-up styling, permission and offline dialogs, file browsing, spinners,
 * conversion, cancel, back handling and settings. The later tests cover the rules behind them.
 * Every test starts from setUp's state: granted storage permission, new Movies and Music folders
 * under the app's root path, an openable notification sound and a non-zero ring volume. start
 * builds a fresh controller that the helpers and tests reuse. Conversion tests run real ffmpeg and
 * ffprobe processes and poll the progress text, because the result arrives asynchronously.
 */
package com.quarovel.tarutama;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.quarovel.tarutama.activity.MainActivity;
import com.quarovel.tarutama.activity.SettingsActivity;
import com.quarovel.tarutama.entity.ColorDataManager;
import com.quarovel.tarutama.entity.SearchFileManager;
import com.quarovel.tarutama.fragment.MainFragment;
import com.quarovel.tarutama.util.MyUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The app driven from MainActivity: start, video and folder choice, spinners, convert, cancel, back, settings; then the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Application app;
    private SharedPreferences sp;
    private File root, movies, music;
    /**
     * Holds the controller of the most recent start, so a test can recreate, stop or restart that
     * same activity and then call start again for a new one.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Granted up front so that start shows no permission dialog;
        // refusedPermissionShowsErrorWhoseOkFinishes revokes it for its own run.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        sp = PreferenceManager.getDefaultSharedPreferences(app);
        root = new File(MyUtil.getRootPath());
        movies = new File(root, "Movies");
        music = new File(root, "Music");
        // mkdirs returns false for a folder that already exists, so this fails unless both folders
        // are new. Because && short-circuits, Music is not created at all if Movies fails.
        assertTrue(movies.mkdirs() && music.mkdirs());
        // the device's notification sound, as a player Robolectric can open
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Settings.System.DEFAULT_NOTIFICATION_URI),
                new ShadowMediaPlayer.MediaInfo(5000, 0));
        app.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
    }

    // --- the app's features ---

    @Test
    public void startAppliesColoursTaskCardAndOrientation() {
        MainActivity a = start();
        // Colour slot 1 from ColorDataManager must appear on both the status bar and the recents
        // task description, which is read from the activity's private field.
        int bar = Color.parseColor(ColorDataManager.getColorData(a, 1));
        assertEquals(bar, a.getWindow().getStatusBarColor());
        ActivityManager.TaskDescription card = ReflectionHelpers.getField(a, "mTaskDescription");
        assertEquals(bar, card.getPrimaryColor());
        // Sensor portrait applies while the orientation switch is off;
        // settingsAreReappliedOnReturn shows full sensor once it is turned on.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, a.getRequestedOrientation());
        assertEquals(Color.parseColor(ColorDataManager.getColorData(a, 5)),
                text(a, R.id.video_file).getCurrentTextColor());
        // No permission dialog is present, because setUp granted storage access.
        assertNull(a.getFragmentManager().findFragmentByTag(a.getString(R.string.permission_grant)));
        // A rotation keeps the app running with its fragment.
        controller.recreate();
        // Lets the recreated instance finish its posted work before it is checked.
        idle();
        assertFalse(controller.get().isFinishing());
        assertNotNull(controller.get().findViewById(R.id.convert_button));
    }

    @Test
    public void offlineDialogOkFinishes() {
        // With a null active network, the app treats itself as offline from the first start.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        MainActivity a = start();
        // press finds the dialog fragment by its string-resource tag, clicks the chosen button and
        // then idles the looper.
        press(a, R.string.offline, BUTTON_POSITIVE);
        assertTrue(a.isFinishing());
    }

    @Test
    public void refusedPermissionShowsErrorWhoseOkFinishes() {
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity a = start();
        press(a, R.string.permission_grant, BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        // The activity requested with code 2, so the results below are delivered with that code to
        // match its request.
        assertEquals(2, request.requestCode);
        // An interrupted request (empty results) is no refusal.
        a.onRequestPermissionsResult(2, new String[0], new int[0]);
        idle();
        // No error dialog is added after the empty result.
        assertNull(a.getFragmentManager().findFragmentByTag(a.getString(R.string.error)));
        a.onRequestPermissionsResult(2, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        // A denial on its own does not finish the activity; only the error dialog's OK button
        // does.
        assertFalse(a.isFinishing());
        press(a, R.string.error, BUTTON_POSITIVE);
        assertTrue(a.isFinishing());
    }

    @Test
    public void selectVideoBrowsesFoldersAndSavesPath() throws Exception {
        File video = new File(movies, "clip.mp4");
        assertTrue(video.createNewFile());
        // A stale destination is stored first. This shows that choosing a video renames the output
        // after the video while keeping the stored Music folder.
        sp.edit().putString("key_selected_destination", new File(music, "old.mp3").getPath()).commit();
        MainActivity a = start();
        click(a, R.id.select_button);
        AlertDialog d = dialog(a, R.string.video_file);
        ListView list = d.findViewById(R.id.list_view);
        TextView path = d.findViewById(R.id.folder_path);
        // The browser opens at the root path.
        assertEquals(root.getPath(), path.getText().toString());
        // Back at the root cannot go any higher, so the app shows a toast instead.
        back(d);
        assertEquals(a.getString(R.string.only_internal_storage), ShadowToast.getTextOfLatestToast());
        // position finds the entry by file name, so the test does not depend on list order.
        list.performItemClick(null, position(list, "Movies"), 0);
        assertEquals(movies.getPath(), path.getText().toString());
        // Back inside a folder returns to its parent.
        back(d);
        assertEquals(root.getPath(), path.getText().toString());
        list.performItemClick(null, position(list, "Movies"), 0);
        list.performItemClick(null, position(list, "clip.mp4"), 0);
        // Lets the dismissal and the text updates posted by the pick run before they are checked.
        idle();
        assertFalse(d.isShowing());
        assertEquals(video.getPath(), text(a, R.id.video_file_path).getText().toString());
        assertEquals(video.getPath(), sp.getString("key_selected_video", ""));
        String mp3 = new File(music, "clip.mp3").getPath();
        // clip.mp4 becomes clip.mp3, placed in the folder of the previously stored destination.
        assertEquals(mp3, text(a, R.id.destination_path).getText().toString());
        assertEquals(mp3, sp.getString("key_selected_destination", ""));
    }

    @Test
    public void saveHereSetsFolderAndVideoNameWithMp3() throws Exception {
        File video = new File(movies, "clip.mkv");
        assertTrue(video.createNewFile());
        // The video is stored beforehand so that choosing a folder can build the output name from
        // it.
        sp.edit().putString("key_selected_video", video.getPath()).commit();
        MainActivity a = start();
        click(a, R.id.change_button);
        ListView list = dialog(a, R.string.destination).findViewById(R.id.list_view);
        list.performItemClick(null, position(list, "Music"), 0);
        // The destination dialog's positive button accepts the folder currently shown (Music)
        // rather than a list item.
        press(a, R.string.destination, BUTTON_POSITIVE);
        String mp3 = new File(music, "clip.mp3").getPath();
        // The .mkv extension is replaced by .mp3.
        assertEquals(mp3, text(a, R.id.destination_path).getText().toString());
        assertEquals(mp3, sp.getString("key_selected_destination", ""));
    }

    @Test
    public void spinnersAreSavedAndRestored() {
        MainActivity a = start();
        ((Spinner) a.findViewById(R.id.is_remove)).setSelection(1);
        ((Spinner) a.findViewById(R.id.bitrate)).setSelection(3);
        // The spinners' selection callbacks are posted, so the looper is idled before the
        // preferences are read.
        idle();
        assertTrue(sp.getBoolean("key_selected_is_remove", false));
        // Bitrate position 3 is stored as the value 128, not as the index, yet the restore below
        // gets back position 3.
        assertEquals(128, sp.getInt("key_selected_bitrate", 0));
        // The first activity is fully torn down, so the second one reads only from preferences.
        controller.pause().stop().destroy();
        MainActivity b = start();
        assertEquals(1, ((Spinner) b.findViewById(R.id.is_remove)).getSelectedItemPosition());
        assertEquals(3, ((Spinner) b.findViewById(R.id.bitrate)).getSelectedItemPosition());
    }

    @Test
    public void convertWritesMp3AtChosenBitrateAndRemovesSource() throws Exception {
        File video = new File(movies, "clip.mp4");
        // makeVideo writes a one-second test clip that has an audio track.
        makeVideo(video, 1);
        File mp3 = new File(music, "clip.mp3");
        sp.edit().putString("key_selected_video", video.getPath())
                .putString("key_selected_destination", mp3.getPath())
                .putInt("key_selected_bitrate", 64).putBoolean("key_selected_is_remove", true).commit();
        // Collects every media player created, so the success sound can be checked after the run.
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        MainActivity a = start();
        click(a, R.id.convert_button);
        // Right after the click, the progress text reads converting and cancel is enabled while
        // the work runs.
        assertEquals(a.getString(R.string.converting), text(a, R.id.progress_text).getText().toString());
        assertTrue(a.findViewById(R.id.cancel_button).isEnabled());
        waitForResult(a, R.string.succeeded);
        // ffprobe reports the audio stream's bit rate in bits per second, so the stored 64 must
        // come out as 64000.
        assertEquals("64000", run("ffprobe", "-v", "error", "-select_streams", "a:0",
                "-show_entries", "stream=bit_rate", "-of", "csv=p=0", mp3.getPath()));
        // The source is removed because removal is on and the run succeeded.
        assertFalse(video.exists());
        assertTrue(a.findViewById(R.id.convert_button).isEnabled());
        // The count starts at 0 and each success adds one.
        assertEquals(1, sp.getInt("key_convert_count", 0));
        boolean scanned = false;
        // The new file must be announced to the media scanner with its file URI.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            scanned |= Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())
                    && Uri.fromFile(mp3).equals(i.getData());
        }
        assertTrue(scanned);
        // The first player created is the notification sound, and it is started on success.
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        // Three seconds of looper time is less than the 5000 ms duration given in setUp, so the
        // player stops before the sound could run to its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(players.get(0).getState() == ShadowMediaPlayer.State.STARTED);
    }

    @Test
    public void sixthConversionAsksForReview() throws Exception {
        File video = new File(movies, "clip.mp4");
        makeVideo(video, 1);
        // A stored count of 5 makes this run the sixth.
        sp.edit().putString("key_selected_video", video.getPath()).putInt("key_convert_count", 5)
                .putString("key_selected_destination", new File(music, "clip.mp3").getPath()).commit();
        MainActivity a = start();
        click(a, R.id.convert_button);
        // The review request appears during this conversion, and its positive button starts an
        // activity for the app's store page.
        press(a, R.string.review_request, BUTTON_POSITIVE);
        Intent market = shadowOf(a).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=com.quarovel.tarutama"), market.getData());
        // The conversion still completes after the review request, and the count becomes 6.
        waitForResult(a, R.string.succeeded);
        assertEquals(6, sp.getInt("key_convert_count", 0));
    }

    @Test
    public void cancelStopsConversionAndDeletesPartialOutput() throws Exception {
        // The source is a pipe fed with a 10 s stream that never ends, so ffmpeg is still
        // running, with output written, when cancel is pressed.
        File stream = File.createTempFile("stream", ".ts");
        makeVideo(stream, 10);
        File video = new File(movies, "live.ts");
        // mkfifo turns the video path into a named pipe, so the app reads only what the feeder
        // thread writes. Opening the pipe for writing blocks until ffmpeg opens it to read.
        run("mkfifo", video.getPath());
        File mp3 = new File(music, "live.mp3");
        // The latch keeps the feeder holding the pipe open after writing, so ffmpeg sees no end of
        // input until the latch is released or 60 seconds pass.
        CountDownLatch release = new CountDownLatch(1);
        Thread feeder = new Thread(() -> {
            try (OutputStream out = new FileOutputStream(video)) {
                out.write(Files.readAllBytes(stream.toPath()));
                out.flush();
                release.await(60, TimeUnit.SECONDS);
            } catch (Exception ignored) {
                // ffmpeg closed the pipe
            }
        });
        // A daemon thread cannot keep the JVM alive if the feeder stays blocked.
        feeder.setDaemon(true);
        feeder.start();
        sp.edit().putString("key_selected_video", video.getPath())
                .putString("key_selected_destination", mp3.getPath()).commit();
        MainActivity a = start();
        click(a, R.id.convert_button);
        // Waits up to 600 × 50 ms, about 30 s, for ffmpeg to create the output file.
        for (int i = 0; i < 600 && !mp3.exists(); i++) Thread.sleep(50);
        assertTrue(mp3.exists());
        click(a, R.id.cancel_button);
        // Releasing the latch after cancel lets the feeder close its end of the pipe.
        release.countDown();
        waitForResult(a, R.string.cancel);
        // Deleting the partial output can lag behind the cancel result, so the file is polled for
        // up to 5 s.
        for (int i = 0; i < 100 && mp3.exists(); i++) Thread.sleep(50);
        assertFalse(mp3.exists());
        // Cancel keeps the source.
        assertTrue(video.exists());
    }

    @Test
    public void backTwiceWithinTwoSecondsQuits() {
        MainActivity a = start();
        a.onBackPressed();
        assertEquals(a.getString(R.string.tap_again), ShadowToast.getTextOfLatestToast());
        // 2.1 seconds is past the two-second window, so this back press only shows the toast
        // again. The third press falls inside the new window and finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        a.onBackPressed();
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void longPressBackAsksToQuit() {
        MainActivity a = start();
        // The long press is consumed (returns true), and the quit dialog appears once the looper
        // is idled.
        assertTrue(a.onKeyLongPress(KeyEvent.KEYCODE_BACK,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        idle();
        // The negative button keeps the app running; the second long press then asks again.
        press(a, R.string.quit_app, BUTTON_NEGATIVE);
        assertFalse(a.isFinishing());
        a.onKeyLongPress(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        press(a, R.string.quit_app, BUTTON_POSITIVE);
        assertTrue(a.isFinishing());
    }

    @Test
    public void settingsAreReappliedOnReturn() {
        MainActivity a = start();
        // The settings item's intent is captured, not launched, so the test builds
        // SettingsActivity itself from that same intent.
        shadowOf(a).clickMenuItem(R.id.action_settings);
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        // The main activity is paused and stopped, as it would be while settings is in front.
        controller.pause().stop();
        ActivityController<SettingsActivity> settings =
                Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        SettingsActivity s = settings.get();
        Switch orientation = s.findViewById(R.id.screen_orientation);
        Switch ringtone = s.findViewById(R.id.ringtone);
        // Defaults: orientation off, ringtone on.
        assertFalse(orientation.isChecked());
        assertTrue(ringtone.isChecked());
        orientation.performClick();
        ringtone.performClick();

        // Steps 40, 0, 9 on the 0 to 51 bars store as #c8002d, the status bar colour checked at
        // the end.
        editColour(s, 1, 40, 0, 9);  // status and action bar
        // The positive button keeps the edited bar colour.
        press(s, R.string.edit_colors, BUTTON_POSITIVE);
        String background = ColorDataManager.getColorData(s, 7);
        // The edit writes through at once: the background already reads #000000 before either
        // dialog button is pressed.
        editColour(s, 7, 0, 0, 0);
        assertEquals("#000000", ColorDataManager.getColorData(s, 7));
        // The negative button puts back the value from before the edit.
        press(s, R.string.edit_colors, BUTTON_NEGATIVE);
        assertEquals(background, ColorDataManager.getColorData(s, 7));
        settings.pause().stop().destroy();

        // Restarting and resuming reapplies every changed setting: full-sensor orientation, the
        // new bar colour and the ringtone switched off.
        controller.restart().resume();
        idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR, a.getRequestedOrientation());
        assertEquals(Color.parseColor("#c8002d"), a.getWindow().getStatusBarColor());
        assertFalse(sp.getBoolean("key_ringtone", true));
    }

    // --- rules ---

    @Test
    public void convertChecksRunInOrder() throws Exception {
        // 1. offline comes first, even with nothing chosen
        MainActivity a = start();
        // Keeps the real network info so it can be restored for step 2.
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        click(a, R.id.convert_button);
        press(a, R.string.offline, BUTTON_POSITIVE);
        // No toast has appeared, so the offline dialog stopped the click before any file check
        // could produce one.
        assertNull(ShadowToast.getTextOfLatestToast());
        // 2. online, no destination chosen
        shadowOf(cm).setActiveNetworkInfo(online);
        click(a, R.id.convert_button);
        assertEquals(a.getString(R.string.file_not_found), ShadowToast.getTextOfLatestToast());
        // The activity is destroyed so that a new one loads the stored paths.
        controller.pause().stop().destroy();
        // 3. source or destination folder missing, 4. output already there
        File video = new File(movies, "clip.mp4");
        File mp3 = new File(music, "clip.mp3");
        sp.edit().putString("key_selected_video", video.getPath())
                .putString("key_selected_destination", mp3.getPath()).commit();
        a = start();
        click(a, R.id.convert_button);
        // The video file does not exist yet, so the same not-found toast appears.
        assertEquals(a.getString(R.string.file_not_found), ShadowToast.getTextOfLatestToast());
        assertTrue(video.createNewFile() && mp3.createNewFile());
        click(a, R.id.convert_button);
        // With both files present, an existing output blocks the conversion.
        assertEquals(a.getString(R.string.file_same_name), ShadowToast.getTextOfLatestToast());
        // No run started: the progress text is empty and the count is unchanged.
        assertEquals("", text(a, R.id.progress_text).getText().toString());
        assertEquals(0, sp.getInt("key_convert_count", 0));
    }

    @Test
    public void failingConversionShowsFailedAndLeavesNoOutput() throws Exception {
        File video = new File(movies, "broken.mp4");
        // Plain text gives ffmpeg input it cannot decode.
        Files.write(video.toPath(), "not a video".getBytes());
        File mp3 = new File(music, "broken.mp3");
        sp.edit().putString("key_selected_video", video.getPath()).putBoolean("key_selected_is_remove", true)
                .putString("key_selected_destination", mp3.getPath()).commit();
        MainActivity a = start();
        click(a, R.id.convert_button);
        // Removal is on, yet the failed run keeps the source and leaves no output.
        waitForResult(a, R.string.failed);
        assertFalse(mp3.exists());
        assertTrue(video.exists());
    }

    @Test
    public void onlySuccessRemovesSourceAndNoNotificationSoundIsNoCrash() throws Exception {
        MainActivity a = start();
        File video = new File(movies, "clip.mp4");
        File mp3 = new File(music, "clip.mp3");
        assertTrue(video.createNewFile() && mp3.createNewFile());
        // Resetting clears the media info added in setUp, so the notification sound can no longer
        // be opened.
        ShadowMediaPlayer.resetStaticState();  // the device has no notification sound
        // The result of a cancelled (1) or failed (2) run can arrive while its partial output is
        // still there.
        for (int what = 2; what >= 0; what--) {
            // ConvertHandler is a private nested class, so it is built by reflection. It receives
            // the context, source, output, bitrate 192, a progress bar, a text view, two buttons
            // and a removal flag of true.
            Handler handler = ReflectionHelpers.callConstructor(
                    Class.forName(MainFragment.class.getName() + "$ConvertHandler").asSubclass(Handler.class),
                    from(Context.class, a), from(File.class, video), from(File.class, mp3), from(int.class, 192),
                    from(ProgressBar.class, new ProgressBar(a)), from(TextView.class, new TextView(a)),
                    from(Button.class, new Button(a)), from(Button.class, new Button(a)), from(boolean.class, true));
            // what counts down 2 (failed), 1 (cancelled), 0 (succeeded). The source therefore
            // still exists for each earlier step, and only message 0 deletes it.
            handler.handleMessage(Message.obtain(handler, what));
            assertEquals(what != 0, video.exists());
        }
    }

    @Test
    public void colourStorageKeepsSeekBarSteps() {
        // defaults keep text readable on the background, and the title on the bar
        assertFalse(ColorDataManager.getColorData(app, 5).equals(ColorDataManager.getColorData(app, 7)));
        assertFalse(ColorDataManager.getColorData(app, 1).equals(ColorDataManager.getColorData(app, 2)));
        // Each bar step is worth 5 in a 0 to 255 channel, so 40, 0, 9 give 200, 0, 45, written as
        // #c8002d.
        ColorDataManager.putColorData(app, 4, 40, 0, 9);
        assertEquals("#c8002d", ColorDataManager.getColorData(app, 4));
        ColorDataManager.putColorData(app, 4, 51, 51, 51);
        // 51 steps give 255 on every channel, written as #ffffff.
        assertEquals("#ffffff", ColorDataManager.getColorData(app, 4));
        // Writing slot 4 did not turn slot 6 white, so each slot is stored separately.
        assertFalse(ColorDataManager.getColorData(app, 6).equals("#ffffff"));
    }

    @Test
    public void fileListingHasFoldersFirstThenMediaByName() throws Exception {
        // A mix of media files, a non-media file, a hidden file and an upper-case extension.
        for (String name : new String[]{"b.mp3", "A.mp4", "c.txt", ".hidden.mp4", "z.MKV"}) {
            assertTrue(new File(movies, name).createNewFile());
        }
        assertTrue(new File(movies, "sub").mkdir() && new File(movies, ".git").mkdir());
        List<String> names = new ArrayList<>();
        List<File> files = SearchFileManager.searchFiles(movies.getPath());
        for (File f : files) names.add(f.getName());
        // Folders come first. Hidden entries (.git, .hidden.mp4) and non-media files are dropped,
        // while an upper-case extension still counts.
        assertEquals(List.of("sub", "A.mp4", "b.mp3", "z.MKV"), names);
        // The returned list can be cleared, so a caller may change it.
        files.clear();
        // A path that does not exist gives an empty list rather than null or an exception.
        assertTrue(SearchFileManager.searchFiles(new File(root, "missing").getPath()).isEmpty());
    }

    @Test
    public void destinationNameFollowsVideoOnlyOnceAFolderIsChosen() {
        MainActivity a = start();
        MainFragment f = (MainFragment) a.getFragmentManager().findFragmentById(R.id.container);
        // With no destination folder chosen, picking a video leaves the destination empty.
        f.onDialogAction(a.getString(R.string.video_file), new File(movies, "mp4.take.MP4"));
        assertEquals("", text(a, R.id.destination_path).getText().toString());
        f.onDialogAction(a.getString(R.string.destination), music);
        // Only the last extension is replaced: mp4.take.MP4 becomes mp4.take.mp3.
        assertEquals(new File(music, "mp4.take.mp3").getPath(), text(a, R.id.destination_path).getText().toString());
        f.onDialogAction(a.getString(R.string.video_file), new File(movies, "noext"));
        // A name with no dot gets mp3 appended without a dot, giving noextmp3.
        assertEquals(new File(music, "noextmp3").getPath(), text(a, R.id.destination_path).getText().toString());
    }

    // --- helpers ---

    private MainActivity start() {
        // setup runs create, start, resume and visible; the controller is kept for later lifecycle
        // calls.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller.get();
    }

    private static void idle() {
        // Runs every main-looper message that is already due, without advancing the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    private static TextView text(Activity a, int id) {
        return a.findViewById(id);
    }

    private static AlertDialog dialog(Activity a, int tag) {
        DialogFragment f = (DialogFragment) a.getFragmentManager().findFragmentByTag(a.getString(tag));
        // If the fragment is missing, the assertion message names the tag.
        assertNotNull(a.getString(tag), f);
        return (AlertDialog) f.getDialog();
    }

    private static void press(Activity a, int tag, int button) {
        dialog(a, tag).getButton(button).performClick();
        idle();
    }

    private static void back(AlertDialog d) {
        d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private static int position(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The adapter's items are File objects, and the first one whose name matches wins.
            if (((File) list.getAdapter().getItem(i)).getName().equals(name)) return i;
        }
        throw new AssertionError(name + " not listed");
    }

    // Picks colour target `index` from the settings' list and drags the bars to the given steps.
    private static void editColour(SettingsActivity s, int index, int red, int green, int blue) {
        // The colours button opens a list of seven targets. index counts from 1, so index - 1 is
        // its list position.
        s.findViewById(R.id.colors).performClick();
        idle();
        ListView targets = dialog(s, R.string.colors).findViewById(R.id.list_view);
        assertEquals(7, targets.getAdapter().getCount());
        targets.performItemClick(null, index - 1, 0);
        idle();
        AlertDialog d = dialog(s, R.string.edit_colors);
        int[] steps = {red, green, blue};
        int[] ids = {R.id.red_seek_bar, R.id.green_seek_bar, R.id.blue_seek_bar};
        for (int i = 0; i < 3; i++) {
            SeekBar bar = d.findViewById(ids[i]);
            // Every bar runs from 0 to 51 steps.
            assertEquals(51, bar.getMax());
            bar.setProgress(steps[i]);
            // The stop-tracking callback is called directly, as a finished drag would call it.
            shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        }
    }

    private static void waitForResult(Activity a, int text) throws InterruptedException {
        String expected = a.getString(text);
        // Polls up to 600 times at 50 ms (about 30 s), idling each time so that results posted to
        // the main thread are delivered.
        for (int i = 0; i < 600 && !expected.equals(text(a, R.id.progress_text).getText().toString()); i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(expected, text(a, R.id.progress_text).getText().toString());
    }

    private static void makeVideo(File out, int seconds) throws Exception {
        // Combines a 64x48, 5 fps test pattern with a sine tone. -shortest ends the file with the
        // shorter input, and -y overwrites an existing file.
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=duration=" + seconds + ":size=64x48:rate=5",
                "-f", "lavfi", "-i", "sine=duration=" + seconds, "-shortest", out.getPath());
    }

    private static String run(String... command) throws Exception {
        // stderr is merged into stdout, so everything is read from one stream and no unread pipe
        // can fill up and block the process.
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(p.getInputStream().readAllBytes()).trim();
        // If the exit code is not 0, the process output becomes the failure message.
        assertEquals(output, 0, p.waitFor());
        return output;
    }
}
