/*
 * Hosts the main fragment and applies the stored theme colour and orientation settings to the
 * status bar, action bar, task card and screen. It also manages an optional movie interstitial ad.
 * The ad object exists only when the stored ads type is not 0; each lifecycle callback forwards to
 * it after a null check. When the ad is prepared, it is handed to the fragment. After a playback
 * failure or a close, a new ad is loaded. Message dialogs for offline, permission, error and quit
 * report back through onDialogAction, which tells them apart by their tag strings.
 */
package com.quarovel.tarutama.activity;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.quarovel.tarutama.R;
import com.quarovel.tarutama.dialog.DialogListener;
import com.quarovel.tarutama.dialog.MessageDialogFragment;
import com.quarovel.tarutama.entity.ColorDataManager;
import com.quarovel.tarutama.fragment.MainFragment;
import com.quarovel.tarutama.util.Constants;
import com.quarovel.tarutama.util.Logger;
import com.quarovel.tarutama.util.MyUtil;

import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieError;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieInter;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieInterListener;
import jp.tjkapp.adfurikunsdk.moviereward.MovieInterData;

/**
 * Constants is implemented only to reach its shared values unqualified.
 */
public class MainActivity extends Activity implements Constants, DialogListener {

    private MainFragment mMainFragment;
    /**
     * Set by the first back press and cleared again after 2000 ms; a second press while it is set
     * closes the activity.
     */
    private boolean mFinish;

    /**
     * Null when ads are disabled and again after onDestroy.
     */
    private AdfurikunMovieInter mMovieInter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // When restored from saved state (e.g. after a rotation), the restored fragment is used.
        mMainFragment = new MainFragment();

        // Adding only on a fresh start avoids stacking a second fragment over the one the
        // framework restores into the container.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.container, mMainFragment)
                    .commit();
        } else {
            mMainFragment = (MainFragment) getFragmentManager().findFragmentById(R.id.container);
        }

        setActionBar();
        setTaskCard();
        setScreenOrientation();

        if (!MyUtil.checkAdId(this)) {
            finish();
        }

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // A missing key counts as 1, so ads are on unless the stored type is exactly 0.
        int adsType = sp.getInt("key_ads_type", 1);
        boolean isAdsEnabled = adsType != 0;
        // With ads on and no connection, a non-cancelable dialog with the offline tag appears; its
        // action closes the activity in onDialogAction.
        if (isAdsEnabled && !MyUtil.isOnline(this)) {
            MessageDialogFragment dialog = MessageDialogFragment.newInstance(0,
                    R.drawable.ic_common_error, getString(R.string.offline),
                    getString(R.string.offline_error));
            dialog.setCancelable(false);
            dialog.setDialogListener(this);
            dialog.show(getFragmentManager(), getString(R.string.offline));
        }

        AdfurikunMovieInterListener movieInterListener = new AdfurikunMovieInterListener() {

            // 動画広告の準備が完了したら呼ばれる
            @Override
            public void onPrepareSuccess() {
                Logger.d("adfurikun: onPrepareSuccess");

                // The fragment gets the ad only once it is ready to show, never before.
                if (mMainFragment != null) {
                    mMainFragment.setMovieInter(mMovieInter);
                }
            }

            // 動画広告の取得に失敗したら呼ばれる
            @Override
            public void onPrepareFailure(AdfurikunMovieError error) {
                Logger.d("adfurikun: onPrepareFailure: " + error);
            }

            // 動画広告の再生が開始されたら呼ばれる
            @Override
            public void onStartPlaying(MovieInterData movieInterData) {
                Logger.d("adfurikun: onStartPlaying: " + movieInterData.getAdnetworkKey() + " " + movieInterData.getAdnetworkName());
            }

            // 動画広告の再生が完了したら呼ばれる
            @Override
            public void onFinishedPlaying(MovieInterData movieInterData) {
                Logger.d("adfurikun: onFinishedPlaying: " + movieInterData.getAdnetworkKey() + " " + movieInterData.getAdnetworkName());
            }

            // 動画広告の再生に失敗したら呼ばれる
            @Override
            public void onFailedPlaying(MovieInterData movieInterData) {
                Logger.d("adfurikun: onFailedPlaying: " + movieInterData.getAdnetworkKey() + " " + movieInterData.getAdnetworkName());
                // Loading again after a failed playback means a fresh ad is in preparation for the
                // next show.
                mMovieInter.load();
            }

            // 動画広告が閉じられたら呼ばれる
            @Override
            public void onAdClose(MovieInterData movieInterData) {
                Logger.d("adfurikun: onAdClose: " + movieInterData.getAdnetworkKey() + " " + movieInterData.getAdnetworkName());
                // The toast is shown on the application context, so it still appears after the ad
                // window closes.
                Toast.makeText(getApplicationContext(), R.string.interstitial_title, Toast.LENGTH_SHORT).show();
                mMovieInter.load();
            }
        };

        // The listener object is always built, but it is attached and used only when the ad object
        // is created here.
        if (isAdsEnabled) {
            mMovieInter = new AdfurikunMovieInter("YOUR_ADFURIKUN_APP_ID", this);
            mMovieInter.setAdfurikunMovieInterListener(movieInterListener);
            mMovieInter.load();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Index 3 of the stored colour data tints the settings icon; Color.parseColor throws if
        // the stored string is not a valid colour.
        String color = ColorDataManager.getColorData(this, 3);
        MenuItem item = menu.findItem(R.id.action_settings);
        item.getIcon().setColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_IN);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (mFinish) {
            finish();
        } else {
            mFinish = true;
            Toast.makeText(this, R.string.tap_again, Toast.LENGTH_SHORT).show();
            // Example: presses at 0 ms and 1500 ms close the activity; a press at 2500 ms only
            // shows the toast again, because the flag was cleared at 2000 ms.
            new Handler().postDelayed(() -> mFinish = false, 2000);
        }
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {

        // A long press on back skips the two-press rule and asks for confirmation in a dialog
        // tagged with the quit title.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

            MessageDialogFragment dialog = MessageDialogFragment.newInstance(1,
                    R.drawable.ic_common_warning, getString(R.string.quit_app), "");
            dialog.setDialogListener(this);
            dialog.show(getFragmentManager(), getString(R.string.quit_app));

            return true;
        }

        return super.onKeyLongPress(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 2 matches the request made in onDialogAction. An interrupted request
        // delivers empty arrays; it is left to the prompt that the next start shows.
        if (requestCode == 2 && grantResults.length > 0) {
            // Only the first result is read, because the request in onDialogAction asks for a
            // single permission.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Once access is granted, the fragment recolors right away.
                mMainFragment.recolorAll();
            } else {
                // A refusal shows a non-cancelable error dialog whose action closes the activity.
                MessageDialogFragment dialog = MessageDialogFragment.newInstance(0,
                        R.drawable.ic_common_error, getString(R.string.error),
                        getString(R.string.permission_error));
                dialog.setCancelable(false);
                dialog.setDialogListener(this);
                dialog.show(getFragmentManager(), getString(R.string.error));
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.heap();

        // Runtime permissions exist from API 23 on; below that the storage permission granted at
        // install is assumed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // The prompt returns on every onStart until the permission is granted; its action
                // sends the request with code 2.
                MessageDialogFragment dialog = MessageDialogFragment.newInstance(0,
                        R.drawable.ic_common_warning, getString(R.string.permission_grant),
                        getString(R.string.permission_grant_message));
                dialog.setCancelable(false);
                dialog.setDialogListener(this);
                dialog.show(getFragmentManager(), getString(R.string.permission_grant));
            }
        }

        if (mMovieInter != null) {
            mMovieInter.onStart();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Re-reads the stored colour and orientation values each time the activity comes back from
        // the stopped state, so changes made meanwhile take effect.
        setActionBar();
        setTaskCard();
        setScreenOrientation();
        // Rebuilds the menu so onPrepareOptionsMenu tints the settings icon with the current
        // colour again.
        invalidateOptionsMenu();
        // The isAdded check keeps recolorAll from running on a fragment that is not attached.
        if (mMainFragment != null && mMainFragment.isAdded()) {
            mMainFragment.recolorAll();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fragment that is no longer attached at resume closes the activity instead of leaving
        // an empty screen.
        if (mMainFragment != null && !mMainFragment.isAdded()) finish();

        if (mMovieInter != null) {
            mMovieInter.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (mMovieInter != null) {
            mMovieInter.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (mMovieInter != null) {
            mMovieInter.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mMovieInter != null) {
            mMovieInter.onDestroy();
            // Cleared after destroy so the null checks in the other callbacks skip the released
            // ad.
            mMovieInter = null;
        }
    }

    private void setActionBar() {
        // Index 1 of the stored colour data gives the one colour used for the status bar, the
        // action bar and its split bar.
        String color = ColorDataManager.getColorData(this, 1);
        Window window = getWindow();
        // The translucent flag must be cleared and the bar-background flag set, or
        // setStatusBarColor has no effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.parseColor(color));
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(color)));
            actionBar.setSplitBackgroundDrawable(new ColorDrawable(Color.parseColor(color)));
            actionBar.setDisplayShowHomeEnabled(false);
        }
    }

    private void setTaskCard() {
        String color = ColorDataManager.getColorData(this, 1);

        ActivityManager.TaskDescription taskDescription;

        // From API 28 the task description takes the icon resource id; older levels need the icon
        // decoded into a Bitmap first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            taskDescription = new ActivityManager.TaskDescription(
                    getString(R.string.app_name),
                    R.mipmap.ic_launcher,
                    Color.parseColor(color)
            );
        } else {
            Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
            taskDescription = new ActivityManager.TaskDescription(
                    getString(R.string.app_name),
                    icon,
                    Color.parseColor(color)
            );
        }

        setTaskDescription(taskDescription);
    }

    private void setScreenOrientation() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults to false, so the screen stays in portrait, including reverse portrait, until
        // rotation is switched on.
        boolean isOrientation = sp.getBoolean("key_screen_orientation", false);
        if (isOrientation) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }

    @Override
    public void onDialogAction(String dialogTag, Object value) {
        // The tags match because each dialog was shown with the same getString title that is
        // compared here.
        if (dialogTag.equals(getString(R.string.quit_app))) {
            // For the quit dialog the value is the id of the pressed button, so only the positive
            // button closes the activity.
            int choice = (int) value;

            if (choice == Dialog.BUTTON_POSITIVE) {
                finish();
            }
        } else if (dialogTag.equals(getString(R.string.permission_grant))) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Request code 2 is the value onRequestPermissionsResult checks for.
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        2);
            }
        } else if (dialogTag.equals(getString(R.string.error))) {
            finish();
        } else if (dialogTag.equals(getString(R.string.offline))) {
            finish();
        }
    }
}
