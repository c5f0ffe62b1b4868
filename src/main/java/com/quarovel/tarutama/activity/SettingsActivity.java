/*
 * Builds the settings screen from three views tied to the default SharedPreferences. The two
 * switches write their boolean keys as soon as they are toggled. The colours entry opens a list
 * dialog, then an edit dialog for the chosen colour. This activity listens to both dialogs, and
 * onDialogAction compares the tag with the two strings the dialogs are shown under. mEditColorType
 * and mColorBeforeEdit carry the chosen colour from the first dialog to the second, and recolor()
 * repaints the bars, background and texts from the stored colours after every edit.
 */
package com.quarovel.tarutama.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Switch;
import android.widget.TextView;

import com.quarovel.tarutama.R;
import com.quarovel.tarutama.dialog.DialogListener;
import com.quarovel.tarutama.dialog.EditColorsDialogFragment;
import com.quarovel.tarutama.dialog.ListDialogFragment;
import com.quarovel.tarutama.entity.ColorDataManager;
import com.quarovel.tarutama.util.Constants;

import java.util.Arrays;

/**
 * Settings: screen orientation, notification sound and the seven colours. MainActivity applies
 * them again in onRestart when the user comes back.
 */
public class SettingsActivity extends Activity implements Constants, DialogListener {

	private Switch mScreenOrientation;
	private Switch mRingtone;
	private TextView mColors;

	// 編集中の色のインデックス値と、編集前の色（キャンセルで戻す）
	private int mEditColorType;
	private String mColorBeforeEdit;

	@Override
	@SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);

		mScreenOrientation = findViewById(R.id.screen_orientation);
		mRingtone = findViewById(R.id.ringtone);
		mColors = findViewById(R.id.colors);

		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		// Orientation starts off when the key has never been written.
		mScreenOrientation.setChecked(sp.getBoolean("key_screen_orientation", false));
		mScreenOrientation.setOnCheckedChangeListener((v, isChecked) ->
				sp.edit().putBoolean("key_screen_orientation", isChecked).apply());
		// The sound is on unless the user turned it off.
		mRingtone.setChecked(sp.getBoolean("key_ringtone", true));
		mRingtone.setOnCheckedChangeListener((v, isChecked) ->
				sp.edit().putBoolean("key_ringtone", isChecked).apply());
		mColors.setOnClickListener(v -> showColorTargets());

		// Must run after the views are looked up, since it sets their text colours.
		recolor();
	}

	// 色の対象の一覧。位置 0〜6 が色のインデックス値 1〜7 に当たる
	private void showColorTargets() {
		ListDialogFragment dialog = ListDialogFragment.newInstance(R.drawable.ic_settings_colors,
				getString(R.string.colors),
				Arrays.asList(getResources().getStringArray(R.array.color_targets)));
		dialog.setDialogListener(this);
		dialog.show(getFragmentManager(), getString(R.string.colors));
	}

	@Override
	public void onDialogAction(String tag, Object result) {
		if (tag.equals(getString(R.string.colors))) {
			int position = (int)result;
			mEditColorType = position + 1;
			// Read before the dialog is shown, because the dialog stores each change as it happens
			// and the old value would be gone afterwards.
			mColorBeforeEdit = ColorDataManager.getColorData(this, mEditColorType);
			EditColorsDialogFragment dialog = EditColorsDialogFragment.newInstance(mEditColorType,
					R.drawable.ic_settings_colors,
					getResources().getStringArray(R.array.color_targets)[position]);
			dialog.setDialogListener(this);
			dialog.show(getFragmentManager(), getString(R.string.edit_colors));
		} else if (tag.equals(getString(R.string.edit_colors))) {
			// The dialog saves while the bars move; Cancel puts back the colour from before it
			// opened. Stored colours are multiples of 5 per channel, so channel / 5 is exact.
			if ((int)result == DialogInterface.BUTTON_NEGATIVE && mColorBeforeEdit != null) {
				// Example: a stored "#3c50b4" gives 12, 16 and 36 here, and putColorData
				// multiplies them back to the same string.
				int color = Color.parseColor(mColorBeforeEdit);
				ColorDataManager.putColorData(this, mEditColorType,
						Color.red(color) / 5, Color.green(color) / 5, Color.blue(color) / 5);
			}
			// Runs on every edit-dialog result, Cancel or not, so the screen shows whatever colour
			// is now stored.
			recolor();
		}
	}

	private void recolor() {
		// Colour 1 paints the status bar and action bar, colour 5 the three texts, and colour 7
		// the root view's background.
		int barColor = Color.parseColor(ColorDataManager.getColorData(this, 1));
		int textColor = Color.parseColor(ColorDataManager.getColorData(this, 5));
		getWindow().setStatusBarColor(barColor);
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setBackgroundDrawable(new ColorDrawable(barColor));
		}
		findViewById(R.id.settings_root).setBackgroundColor(
				Color.parseColor(ColorDataManager.getColorData(this, 7)));
		mScreenOrientation.setTextColor(textColor);
		mRingtone.setTextColor(textColor);
		mColors.setTextColor(textColor);
	}
}
