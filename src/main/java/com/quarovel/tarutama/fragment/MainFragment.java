/*
 * Shows a single screen that converts a chosen video file into an MP3 with FFmpeg and shows banner
 * and interstitial ads around it. The user picks a video and an output folder through dialogs that
 * report back to onDialogAction, and uses two spinners to pick the bitrate and whether to delete
 * the source. Every choice is written to the default SharedPreferences and read back in
 * onViewCreated. onClickConvert checks the paths, then hands everything to ConvertHandler, which
 * runs FFmpeg on a worker thread and posts success, cancel or failure back to the main thread to
 * reset the buttons.
 */
package com.quarovel.tarutama.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.arthenica.mobileffmpeg.FFmpeg;
import com.quarovel.tarutama.R;
import com.quarovel.tarutama.adapter.BitrateAdapter;
import com.quarovel.tarutama.adapter.IsRemoveAdapter;
import com.quarovel.tarutama.dialog.DialogListener;
import com.quarovel.tarutama.dialog.MessageDialogFragment;
import com.quarovel.tarutama.dialog.SelectFolderDialogFragment;
import com.quarovel.tarutama.dialog.SelectVideoDialogFragment;
import com.quarovel.tarutama.entity.ColorDataManager;
import com.quarovel.tarutama.util.Constants;
import com.quarovel.tarutama.util.Logger;
import com.quarovel.tarutama.util.MyUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunBanner;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunBannerAdInfo;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunBannerLoadListener;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieError;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieInter;

/**
 * Registers itself as the DialogListener of every dialog it opens, so each dialog result arrives
 * in onDialogAction, told apart by the dialog's title string.
 */
public class MainFragment extends Fragment implements DialogListener, Constants {

    /**
     * Taken from getActivity() in onViewCreated; the listeners, recolorAll and the click handlers
     * all use it, so none of them may run before that call.
     */
    private Activity mActivity;
    private View mRootView;

    private ImageView    mOfflineBanner;
    private FrameLayout  mAdBannerFrame;
    /**
     * Created only when mShowAd is true; otherwise it stays null.
     */
    private AdfurikunBanner mAdBanner;
    /**
     * Fixed once per view creation. It is true only if the ad type was nonzero and the device was
     * online at that moment, and it guards every lifecycle call on mAdBanner.
     */
    private boolean mShowAd;
    /**
     * Supplied from outside through setMovieInter and may still be null when a conversion starts;
     * onClickConvert checks for that.
     */
    private AdfurikunMovieInter mMovieInter;

    private TextView     mVideoFile;
    private TextView     mVideoFilePath;
    private TextView     mDestination;
    private TextView     mDestinationPath;
    private TextView     mProgressText;
    private Button       mSelectButton;
    private Button       mChangeButton;
    private Button       mConvertButton;
    private Button       mCancelButton;
    private Spinner      mIsRemove;
    private IsRemoveAdapter mIsRemoveAdapter;
    private Spinner      mBitrate;
    private BitrateAdapter mBitrateAdapter;
    private ProgressBar  mProgressBar;

    private File    mSelectedVideo;
    /**
     * Holds the full output file path, not just the folder. Its name is always derived from the
     * selected video's name with an "mp3" ending.
     */
    private File    mSelectedDestination;
    private boolean mSelectedIsRemove;
    /**
     * Bitrate in kbit/s, one of 320, 256, 192, 128 or 64, matching the spinner positions 0 to 4.
     */
    private int     mSelectedBitrate;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only looks up the views here; listeners and colors are wired in onViewCreated once these
        // fields are set.
        super.onCreateView(inflater, container, savedInstanceState);

        /* Set up view */
        mRootView        = inflater.inflate(R.layout.fragment_main, container,  false);
        mOfflineBanner   = mRootView.findViewById(R.id.offline_banner);
        mAdBannerFrame   = mRootView.findViewById(R.id.ad_banner);
        mVideoFile       = mRootView.findViewById(R.id.video_file);
        mVideoFilePath   = mRootView.findViewById(R.id.video_file_path);
        mDestination     = mRootView.findViewById(R.id.destination);
        mDestinationPath = mRootView.findViewById(R.id.destination_path);
        mProgressText    = mRootView.findViewById(R.id.progress_text);
        mSelectButton    = mRootView.findViewById(R.id.select_button);
        mChangeButton    = mRootView.findViewById(R.id.change_button);
        mConvertButton   = mRootView.findViewById(R.id.convert_button);
        mCancelButton    = mRootView.findViewById(R.id.cancel_button);
        mIsRemove        = mRootView.findViewById(R.id.is_remove);
        mBitrate         = mRootView.findViewById(R.id.bitrate);
        mProgressBar     = mRootView.findViewById(R.id.progress_bar);

        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        /* Get activity */
        mActivity = getActivity();

        /* When an each button is clicked */
        mSelectButton.setOnClickListener(v -> onClickSelect());
        // Dims the button to half opacity while it is pressed. Returning false leaves the event
        // unconsumed, so the click listener above still fires.
        mSelectButton.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mSelectButton.setAlpha(0.5f);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                mSelectButton.setAlpha(1.0f);
            }
            return false;
        });
        mChangeButton.setOnClickListener(v -> onClickChange());
        mChangeButton.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mChangeButton.setAlpha(0.5f);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                mChangeButton.setAlpha(1.0f);
            }
            return false;
        });
        mConvertButton.setOnClickListener(v -> onClickConvert());
        mConvertButton.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mConvertButton.setAlpha(0.5f);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                mConvertButton.setAlpha(1.0f);
            }
            return false;
        });
        mCancelButton.setOnClickListener(v -> onClickCancel());
        mCancelButton.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mCancelButton.setAlpha(0.5f);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                mCancelButton.setAlpha(1.0f);
            }
            return false;
        });

        /* When an item of "IsRemove" is selected */
        List<String> strArrIsRemove = new ArrayList<>();
        strArrIsRemove.add(getString(R.string.leave_video));
        strArrIsRemove.add(getString(R.string.remove_video));
        mIsRemoveAdapter = new IsRemoveAdapter(mActivity, strArrIsRemove);
        mIsRemove.setAdapter(mIsRemoveAdapter);
        // Position 0 means keep the video and 1 means delete it after a successful conversion.
        // Each pick is saved at once so it survives a restart.
        mIsRemove.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long idx) {
                switch (position) {
                    case 0:
                        mSelectedIsRemove = false;
                        break;
                    case 1:
                        mSelectedIsRemove = true;
                        break;
                }
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mActivity);
                SharedPreferences.Editor e = sp.edit();
                e.putBoolean("key_selected_is_remove", mSelectedIsRemove);
                e.apply();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent){}
        });

        /* When an item of "Bitrate" is selected */
        List<String> strArrBitrate = new ArrayList<>();
        strArrBitrate.add(getString(R.string.bitrate_320));
        strArrBitrate.add(getString(R.string.bitrate_256));
        strArrBitrate.add(getString(R.string.bitrate_192));
        strArrBitrate.add(getString(R.string.bitrate_128));
        strArrBitrate.add(getString(R.string.bitrate_64));
        mBitrateAdapter = new BitrateAdapter(mActivity, strArrBitrate);
        mBitrate.setAdapter(mBitrateAdapter);
        mBitrate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long idx) {
                // Maps the spinner row to kbit/s in the same order the labels were added above.
                // For example, position 2 stores 192, the value used when nothing has been saved.
                switch (position) {
                    case 0:
                        mSelectedBitrate = 320;
                        break;
                    case 1:
                        mSelectedBitrate = 256;
                        break;
                    case 2:
                        mSelectedBitrate = 192;
                        break;
                    case 3:
                        mSelectedBitrate = 128;
                        break;
                    case 4:
                        mSelectedBitrate = 64;
                        break;
                }
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mActivity);
                SharedPreferences.Editor e = sp.edit();
                e.putInt("key_selected_bitrate", mSelectedBitrate);
                e.apply();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent){}
        });

        /* Set color */
        recolorAll();

        /* Get current selected */
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mActivity);
        // With nothing saved, the default empty path gives a File that does not exist and has no
        // parent. That keeps the change button disabled below, and onClickConvert then reports
        // file not found.
        mSelectedVideo       = new File(sp.getString("key_selected_video", ""));
        mSelectedDestination = new File(sp.getString("key_selected_destination", ""));
        mSelectedIsRemove    = sp.getBoolean("key_selected_is_remove", false);
        mSelectedBitrate     = sp.getInt("key_selected_bitrate", 192);

        /* Set each path text */
        mVideoFilePath.setText(mSelectedVideo.getPath());
        mDestinationPath.setText(mSelectedDestination.getPath());

        /* Disable cancel button */
        mCancelButton.setEnabled(false);
        mCancelButton.setAlpha(0.5f);

        /* If the selected video does not exist */
        if (!mSelectedVideo.exists()) {
            mChangeButton.setEnabled(false);
            mChangeButton.setAlpha(0.5f);
        }

        /* Set spinner */
        if (mSelectedIsRemove) {
            mIsRemove.setSelection(1);
        } else {
            mIsRemove.setSelection(0);
        }
        // A saved bitrate outside the five listed values matches no case, so the spinner selection
        // is left unchanged.
        switch (mSelectedBitrate) {
            case 320:
                mBitrate.setSelection(0);
                break;
            case 256:
                mBitrate.setSelection(1);
                break;
            case 192:
                mBitrate.setSelection(2);
                break;
            case 128:
                mBitrate.setSelection(3);
                break;
            case 64:
                mBitrate.setSelection(4);
                break;
        }

        /* When an advertisement finishes loading */
        AdfurikunBannerLoadListener adListener = new AdfurikunBannerLoadListener() {
            @Override
            public void onBannerLoadFinish(AdfurikunBannerAdInfo ad_info, String app_id) {
                // The banner starts playing only when the load delivers ad info; a null info is
                // silently ignored.
                if (ad_info != null) {
                    Logger.d("adfurikun: onBannerLoadFinish appId = " + app_id
                            + ", title = " + ad_info.getTitle()
                            + ", description = " + ad_info.getDescription());

                    mAdBanner.play();
                }
            }

            @Override
            public void onBannerLoadError(AdfurikunMovieError error, String app_id) {
                Logger.d("adfurikun: onBannerLoadError appId = " + app_id
                        + ", errorType = " + (error != null ? error.getErrorType().name() : ""));
            }
        };

        /* Display advertisement */
        int adType = sp.getInt("key_ads_type", 1);
        // A stored ad type of 0 turns ads off entirely; going offline also skips creating the
        // banner for this view.
        if (adType == 0 || !MyUtil.isOnline(mActivity)) {
            mShowAd = false;
        } else {
            mShowAd = true;
            // Sizes the banner as 320 by 50 dp, converted to pixels for the current screen
            // density.
            mAdBanner = new AdfurikunBanner(mActivity, "YOUR_ADFURIKUN_BANNER_APP_ID",
                    MyUtil.dpToPx(mActivity, 320), MyUtil.dpToPx(mActivity, 50));
            mAdBanner.setAdfurikunBannerLoadListener(adListener);
            mAdBannerFrame.addView(mAdBanner.getBannerView());
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Forwards the lifecycle to the banner only if it was created, because mAdBanner is null
        // otherwise.
        if (mShowAd) {
            mAdBanner.onResume();
        }
        // Runs on every resume, so a change to the ad type made elsewhere shows up when the user
        // returns.
        showAd();
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mShowAd) {
            mAdBanner.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mShowAd) {
            // Frees the banner when the fragment is destroyed; skipped when no banner exists.
            mAdBanner.remove();
        }
    }

    /**
     * Reads five theme colors as color strings and applies them to the title, background, texts,
     * buttons, spinners and progress bar. It needs mActivity, mRootView and both adapters to be
     * set, which only holds after onViewCreated.
     */
    public void recolorAll() {
        /* Choose the color */
        String titleColor       = ColorDataManager.getColorData(mActivity, 2);  // Title text
        String bgColor          = ColorDataManager.getColorData(mActivity, 7);  // Background
        String textColor        = ColorDataManager.getColorData(mActivity, 5);  // Text
        String widgetColor      = ColorDataManager.getColorData(mActivity, 6);  // Widget
        String progressBarColor = ColorDataManager.getColorData(mActivity, 4);  // Progress bar

        /* Set the color */
        if (titleColor.length() > 7) {
            titleColor = "#" + titleColor.substring(3, 9);
        }
        String title = "<font color=\"" + titleColor + "\">" + getString(R.string.app_name) + "</font>";
        // Uses the two-argument fromHtml from API 24 onward and the older single-argument form
        // below that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mActivity.setTitle(Html.fromHtml(title, Html.FROM_HTML_MODE_LEGACY));
        } else {
            mActivity.setTitle(Html.fromHtml(title));
        }
        mRootView.setBackgroundColor(Color.parseColor(bgColor));
        mVideoFile.setTextColor(Color.parseColor(textColor));
        mVideoFilePath.setTextColor(Color.parseColor(widgetColor));
        mDestination.setTextColor(Color.parseColor(textColor));
        mDestinationPath.setTextColor(Color.parseColor(widgetColor));
        mProgressText.setTextColor(Color.parseColor(textColor));
        // Buttons swap the colors: the text color fills the button and the background color is
        // used for its label.
        mSelectButton.setBackgroundColor(Color.parseColor(textColor));
        mSelectButton.setTextColor(Color.parseColor(bgColor));
        mChangeButton.setBackgroundColor(Color.parseColor(textColor));
        mChangeButton.setTextColor(Color.parseColor(bgColor));
        mConvertButton.setBackgroundColor(Color.parseColor(textColor));
        mConvertButton.setTextColor(Color.parseColor(bgColor));
        mCancelButton.setBackgroundColor(Color.parseColor(textColor));
        mCancelButton.setTextColor(Color.parseColor(bgColor));
        // SRC_IN tints the spinner background drawables with the widget color, keeping their
        // shape.
        mIsRemove.getBackground().setColorFilter(Color.parseColor(widgetColor), PorterDuff.Mode.SRC_IN);
        mBitrate.getBackground().setColorFilter(Color.parseColor(widgetColor), PorterDuff.Mode.SRC_IN);

        // Makes both spinners redraw their rows after the color change.
        mIsRemoveAdapter.notifyDataSetChanged();
        mBitrateAdapter.notifyDataSetChanged();

        // Only the indeterminate drawable is tinted; it is the one shown while converting.
        Drawable progressDrawable = mProgressBar.getIndeterminateDrawable();
        progressDrawable.setColorFilter(Color.parseColor(progressBarColor), PorterDuff.Mode.SRC_IN);
    }

    private void onClickSelect() {
        SelectVideoDialogFragment selectVideoDialogFragment = SelectVideoDialogFragment.newInstance(
                R.drawable.ic_file_type_video,
                getString(R.string.video_file));
        selectVideoDialogFragment.setDialogListener(this);
        // The tag given here is the same string that comes back as the action in onDialogAction.
        selectVideoDialogFragment.show(mActivity.getFragmentManager(), getString(R.string.video_file));
        Toast.makeText(mActivity, R.string.tap_back_key, Toast.LENGTH_SHORT).show();
    }

    private void onClickChange() {
        SelectFolderDialogFragment selectSaveFolderDialogFragment = SelectFolderDialogFragment.newInstance(
                R.drawable.ic_file_type_music,
                getString(R.string.destination),
                getString(R.string.save_here),
                getString(R.string.cancel));
        selectSaveFolderDialogFragment.setDialogListener(this);
        selectSaveFolderDialogFragment.show(mActivity.getFragmentManager(), getString(R.string.destination));
        Toast.makeText(mActivity, R.string.tap_back_key, Toast.LENGTH_SHORT).show();
    }

    private void onClickConvert() {
        // The checks run in a fixed order. Going offline shows a non-cancelable error dialog, and
        // no conversion starts.
        if (!MyUtil.isOnline(mActivity)) {
            MessageDialogFragment messageDialogFragment = MessageDialogFragment.newInstance(
                    0,
                    R.drawable.ic_common_error,
                    getString(R.string.offline),
                    getString(R.string.offline_error));
            messageDialogFragment.setCancelable(false);
            messageDialogFragment.setDialogListener(this);
            messageDialogFragment.show(getFragmentManager(), getString(R.string.offline));
        } else if (mSelectedDestination.getParentFile() == null) {
            Toast.makeText(mActivity, getString(R.string.file_not_found), Toast.LENGTH_SHORT).show();
        } else if (mSelectedVideo.exists() && mSelectedDestination.getParentFile().exists()) {
            // An existing output file is never overwritten; the user gets a same-name message
            // instead.
            if (!mSelectedDestination.exists()) {
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mActivity);
                int convertCount = sp.getInt("key_convert_count", 0);
                int adType = sp.getInt("key_ads_type", 1);

                // Each started conversion stores the count plus one, so the stored count reads 5
                // only at the sixth start. On that run the review dialog is shown in place of the
                // interstitial.
                if (convertCount == 5) {
                    MessageDialogFragment reviewRequestDialogFragment = MessageDialogFragment.newInstance(
                            1,
                            R.drawable.ic_settings_write_review,
                            getString(R.string.review_request),
                            getString(R.string.review_request_message),
                            getString(R.string.support_you),
                            getString(R.string.no_thanks));
                    reviewRequestDialogFragment.setCancelable(false);
                    reviewRequestDialogFragment.setDialogListener(this);
                    reviewRequestDialogFragment.show(mActivity.getFragmentManager(), getString(R.string.review_request));
                } else if (adType != 0 && mMovieInter != null && mMovieInter.isPrepared()) {
                    mMovieInter.play();
                }

                SharedPreferences.Editor e = sp.edit();
                e.putInt("key_convert_count", convertCount + 1);
                e.apply();

                // The progress bar and buttons are switched before the thread starts;
                // ConvertHandler.handleMessage switches them back when FFmpeg returns.
                mProgressBar.setVisibility(View.VISIBLE);
                mProgressText.setText(getString(R.string.converting));
                mConvertButton.setEnabled(false);
                mConvertButton.setAlpha(0.5f);
                mCancelButton.setEnabled(true);
                mCancelButton.setAlpha(1.0f);
                // The handler is built here on the main thread, so its messages come back to this
                // thread while run() executes on the new worker thread.
                new Thread(new ConvertHandler(
                        mActivity,
                        mSelectedVideo,
                        mSelectedDestination,
                        mSelectedBitrate,
                        mProgressBar,
                        mProgressText,
                        mConvertButton,
                        mCancelButton,
                        mSelectedIsRemove)).start();
            } else {
                Toast.makeText(mActivity, getString(R.string.file_same_name), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(mActivity, getString(R.string.file_not_found), Toast.LENGTH_SHORT).show();
        }
    }

    private void onClickCancel() {
        // Stops the FFmpeg call running in ConvertHandler.run(), which treats return code 255 as
        // this cancel and deletes any partial output.
        FFmpeg.cancel();
    }

    /**
     * Re-reads the ad type each time and shows or hides both the offline banner image and the ad
     * frame to match. A new ad is requested only when a banner was created in onViewCreated.
     */
    private void showAd() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mActivity);
        int adType = sp.getInt("key_ads_type", 1);

        if (adType == 0) {
            mOfflineBanner.setVisibility(View.GONE);
            mAdBannerFrame.setVisibility(View.GONE);
        } else {
            mOfflineBanner.setVisibility(View.VISIBLE);
            mAdBannerFrame.setVisibility(View.VISIBLE);

            if (mAdBanner != null) {mAdBanner.load();}
        }
    }

    /**
     * Called by the hosting code to provide the interstitial ad that onClickConvert plays.
     */
    public void setMovieInter(AdfurikunMovieInter mMovieInter) {
        this.mMovieInter = mMovieInter;
    }

    @Override
    public void onDialogAction(String action, Object selected) {
        // Video picked: stores and shows the path and enables the folder picker.
        if (action.equals(getString(R.string.video_file))) {
            mSelectedVideo = (File) selected;
            mVideoFilePath.setText(mSelectedVideo.getPath());
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mActivity);
            SharedPreferences.Editor e = sp.edit();
            e.putString("key_selected_video", mSelectedVideo.getPath());
            e.apply();
            mChangeButton.setEnabled(true);
            mChangeButton.setAlpha(1.0f);
            // If a destination folder is already known, the output file is renamed after the new
            // video. The last occurrence of the extension text is removed and "mp3" is appended,
            // so the dot stays. For example, if the extension is reported as "mp4", "clip.mp4"
            // becomes "clip.mp3".
            if (mSelectedDestination.getParent() != null) {
                String selectedDestinationName = MyUtil.replaceLast(mSelectedVideo.getName(), MyUtil.getExtension(mSelectedVideo.getName()), "") + "mp3";
                mSelectedDestination = new File(mSelectedDestination.getParent(), selectedDestinationName);
                mDestinationPath.setText(mSelectedDestination.getPath());
                // The editor was already applied above; this second apply writes the new
                // destination as well.
                e.putString("key_selected_destination", mSelectedDestination.getPath());
                e.apply();
            }
        } else if (action.equals(getString(R.string.destination))) {
            // Folder picked: joins the folder with a name derived from the current video the same
            // way as above.
            File selectedDir = (File) selected;
            String selectedDestinationName = MyUtil.replaceLast(mSelectedVideo.getName(), MyUtil.getExtension(mSelectedVideo.getName()), "") + "mp3";
            mSelectedDestination = new File(selectedDir.getPath(), selectedDestinationName);
            mDestinationPath.setText(mSelectedDestination.getPath());
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mActivity);
            SharedPreferences.Editor e = sp.edit();
            e.putString("key_selected_destination", mSelectedDestination.getPath());
            e.apply();
        } else if (action.equals(getString(R.string.review_request))) {
            // The review dialog passes back the pressed button as a boxed int; only the positive
            // button opens the app's store page.
            int selected_int = (int) selected;
            if (selected_int == DialogInterface.BUTTON_POSITIVE) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.quarovel.tarutama")));
            }
        }
    }

    /**
     * Static so that it keeps no reference to the fragment; it holds the views and values it needs
     * directly. As a Runnable it performs the conversion on the worker thread. As a Handler it
     * receives the result codes 0 (succeeded), 1 (cancelled) and 2 (failed) on the thread that
     * created it.
     */
    private static class ConvertHandler extends Handler implements Runnable {

        private Context     mContext;
        private File        mSelectedVideo;
        private File        mSelectedDestination;
        private int         mSelectedBitrate;
        private ProgressBar mProgressBar;
        private TextView    mProgressText;
        private Button      mConvertButton;
        private Button      mCancelButton;
        private boolean mIsRemove;

        private ConvertHandler(Context context,
                       File selectedVideo,
                       File selectedDestination,
                       int selectedBitrate,
                       ProgressBar progressBar,
                       TextView progressText,
                       Button convertButton,
                       Button cancelButton,
                       boolean isRemove) {
            mContext = context;
            mSelectedVideo = selectedVideo;
            mSelectedDestination = selectedDestination;
            mSelectedBitrate = selectedBitrate;
            mProgressBar = progressBar;
            mProgressText = progressText;
            mConvertButton = convertButton;
            mCancelButton = cancelButton;
            mIsRemove = isRemove;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    mProgressText.setText(mContext.getString(R.string.succeeded));
                    break;
                case 1:
                    mProgressText.setText(mContext.getString(R.string.cancel));
                    break;
                case 2:
                    mProgressText.setText(mContext.getString(R.string.failed));
                    break;
            }
            mProgressBar.setVisibility(View.INVISIBLE);
            mConvertButton.setEnabled(true);
            mConvertButton.setAlpha(1.0f);
            mCancelButton.setEnabled(false);
            mCancelButton.setAlpha(0.5f);

            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
            // A notification sound plays by default unless the ringtone setting is off.
            if (sp.getBoolean("key_ringtone", true)) {
                Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                Ringtone ringtone = RingtoneManager.getRingtone(mContext, notification);
                // getRingtone gives null when the device has no usable notification sound.
                if (ringtone != null) {
                    ringtone.play();

                    // This Handler is created on the main thread, so it stops the sound there
                    // after 3000 ms.
                    new Handler().postDelayed(ringtone::stop, 3000);
                }
            }

            // The source video is deleted only after a successful conversion whose output is
            // present. A cancelled or failed run may still show its partial output here, before
            // run() deletes it, so the "remove" setting never costs the user the original.
            if (msg.what == 0 && mSelectedDestination.exists()) {
                if (mIsRemove) {
                    boolean result = mSelectedVideo.delete();
                    if (!result) {
                        Logger.d(mContext.getString(R.string.failed));
                    }
                }

                // Asks the media scanner to index the new MP3 so media apps can list it.
                Uri scanFile = Uri.fromFile(mSelectedDestination);
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scanFile);
                mContext.sendBroadcast(intent);
            }
        }

        @Override
        public void run() {
            // The arguments are joined with a separator that cannot plausibly occur in a path and
            // then split back into an array. That keeps paths with spaces as one argument. For
            // example, at 192 kbit/s the array is -i, the video path, -acodec, libmp3lame, -b:a,
            // 192k and the output path.
            String command = "-i#&@@&#" + mSelectedVideo.getPath()
                    + "#&@@&#-acodec#&@@&#libmp3lame#&@@&#-b:a#&@@&#"
                    + mSelectedBitrate + "k#&@@&#" + mSelectedDestination.getPath();

            Logger.d("command: " + command);
            // Blocks this worker thread until FFmpeg finishes or is cancelled; the return code and
            // output are then read from the library's last-run state.
            FFmpeg.execute(command.split("#&@@&#"));
            int returnCode    = FFmpeg.getLastReturnCode();
            String returnData = FFmpeg.getLastCommandOutput();
            if (returnCode == 0) {
                Logger.d("ffmpeg: " + returnData);
                // The message is queued to the main thread, where handleMessage updates the UI.
                this.sendEmptyMessage(0);  // succeeded.
            } else if (returnCode == 255) {
                Logger.d("ffmpeg: " + returnData);
                this.sendEmptyMessage(1);  // Cancel.
                // Deletion failures are only logged; the user still sees the cancel text.
                if (mSelectedDestination.exists()) {
                    boolean result = mSelectedDestination.delete();
                    if (!result) {
                        Logger.d(mContext.getString(R.string.failed));
                    }
                }
            } else {
                Logger.d("ffmpeg: " + returnData);
                // Any return code other than 0 and 255 counts as failure, and any output file is
                // removed the same way as after a cancel.
                this.sendEmptyMessage(2);  // failed.
                if (mSelectedDestination.exists()) {
                    boolean result = mSelectedDestination.delete();
                    if (!result) {
                        Logger.d(mContext.getString(R.string.failed));
                    }
                }
            }
        }
    }
}
