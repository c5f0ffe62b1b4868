/*
 * Edits one stored color with three seek bars, one per channel, where each step is worth 5 channel
 * units. onCreateDialog reads the color slot, icon and title from the arguments and sets the bars
 * from the stored color. Listeners then redraw the preview and RGB text while a bar moves, and
 * write the bars to ColorDataManager when a thumb is released. The OK and Cancel buttons only
 * report which one was pressed to the DialogListener and close the dialog, and onStart colors both
 * buttons.
 */
package com.quarovel.tarutama.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quarovel.tarutama.R;
import com.quarovel.tarutama.entity.ColorDataManager;
import com.quarovel.tarutama.util.Constants;

// 配色を編集するダイアログのクラス
public class EditColorsDialogFragment extends DialogFragment
		implements Constants {

	// "R" , "G" , "B" それぞれのカラーコード表示欄（チャンネル値そのもの）
	private TextView mRgb;

	// 編集プレビュー
	private View mPalette;

	// "R" , "G" , "B" それぞれのチャンネル値設定用シークバー
	private SeekBar mRedSeekBar, mGreenSeekBar, mBlueSeekBar;

	// 編集する色のインデックス値
	private int mColorType;

	// ダイアログのアクションが読み取れるように
	private DialogListener mDialogListener;

	/**
	 * Arguments go into a Bundle instead of fields so that onCreateDialog can read them back, also
	 * after the fragment is recreated.
	 */
	public static EditColorsDialogFragment newInstance(int colorType,
			int icon, String title) {
		EditColorsDialogFragment dialogFragment
				= new EditColorsDialogFragment();

		Bundle args = new Bundle();
		args.putInt("colorType", colorType);
		args.putInt("icon", icon);
		args.putString("title", title);
		dialogFragment.setArguments(args);

		return dialogFragment;
	}

	@SuppressLint("InflateParams")
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// getArguments() is null for an instance not made by newInstance, which makes these reads
		// throw.
		mColorType = getArguments().getInt("colorType");
		int icon = getArguments().getInt("icon");
		String title = getArguments().getString("title");
		String cancel = getString(R.string.cancel);
		String ok = getString(R.string.ok);
		String detail = ColorDataManager
				.getColorData(getActivity(), 5);

		View customView = View.inflate(getActivity(),
				R.layout.dialog_edit_colors, null);

		String colorString = ColorDataManager
				.getColorData(getActivity(), mColorType);
		// Each bar's progress is set below before its own listener is attached. This way the setup
		// triggers no onProgressChanged, whose body reads bars that may not be looked up yet.
		int initColor = Color.parseColor(colorString);

		// Channels run from 0 to 255 and bars step by 5. For example, a red of 203 sets progress
		// 40, which shows as 200 once that bar moves.
		int initRed = Color.red(initColor);
		int initGreen = Color.green(initColor);
		int initBlue = Color.blue(initColor);

		// チャンネル値の表示
		mRgb = customView.findViewById(R.id.rgb);
		mRgb.setText(String.format(getString(R.string.rgb),
				initRed, initGreen, initBlue));
		mRgb.setTextColor(Color.parseColor(detail));

		// プレビュー描画
		mPalette = customView.findViewById(R.id.palette);
		mPalette.setBackgroundColor(initColor);

		// "R" シークバー
		mRedSeekBar = customView.findViewById(R.id.red_seek_bar);
		// 初期のチャンネル値を描画
		mRedSeekBar.setProgress(initRed / 5);
		// 各シークバーのリスナ設定
		mRedSeekBar.setOnSeekBarChangeListener(
				new SeekBar.OnSeekBarChangeListener() {
			// 選択されている色をプレビューする
			@Override
			public void onProgressChanged(SeekBar seekBar,
					int value, boolean fromUser) {
				// Each listener rebuilds the color from all three bars, with its own bar's value
				// passed in. For example, progress 40, 8 and 51 give 200, 40 and 255, formatted as
				// "#c828ff".
				int red = value * 5;
				int green = mGreenSeekBar.getProgress() * 5;
				int blue = mBlueSeekBar.getProgress() * 5;
				String rgb = String.format("#%02x%02x%02x",
						red, green, blue);

				mPalette.setBackgroundColor(Color.parseColor(rgb));
				mRgb.setText(String.format(getString(R.string.rgb),
						red, green, blue));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			// 選択された色を保存する
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Saving happens on every thumb release, whether or not OK or Cancel is pressed
				// later.
				setColorData();
			}
		});

		// "G" シークバー
		mGreenSeekBar = customView.findViewById(R.id.green_seek_bar);
		// 初期のチャンネル値を描画
		mGreenSeekBar.setProgress(initGreen / 5);
		// 各シークバーのリスナ設定
		mGreenSeekBar.setOnSeekBarChangeListener(
				new SeekBar.OnSeekBarChangeListener() {
			// 選択されている色をプレビューする
			@Override
			public void onProgressChanged(SeekBar seekBar,
					int value, boolean fromUser) {
				int red = mRedSeekBar.getProgress() * 5;
				int green = value * 5;
				int blue = mBlueSeekBar.getProgress() * 5;
				String rgb = String.format("#%02x%02x%02x",
						red, green, blue);

				mPalette.setBackgroundColor(Color.parseColor(rgb));
				mRgb.setText(String.format(getString(R.string.rgb),
						red, green, blue));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			// 選択された色を保存する
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				setColorData();
			}
		});

		// "B" シークバー
		mBlueSeekBar = customView.findViewById(R.id.blue_seek_bar);
		// 初期のチャンネル値を描画
		mBlueSeekBar.setProgress(initBlue / 5);
		// 各シークバーのリスナ設定
		mBlueSeekBar.setOnSeekBarChangeListener(
				new SeekBar.OnSeekBarChangeListener() {
			// 選択されている色をプレビューする
			@Override
			public void onProgressChanged(SeekBar seekBar,
					int value, boolean fromUser) {
				int red = mRedSeekBar.getProgress() * 5;
				int green = mGreenSeekBar.getProgress() * 5;
				int blue = value * 5;
				String rgb = String.format("#%02x%02x%02x",
						red, green, blue);

				mPalette.setBackgroundColor(Color.parseColor(rgb));
				mRgb.setText(String.format(getString(R.string.rgb),
						red, green, blue));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			// 選択された色を保存する
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				setColorData();
			}
		});

		// Runs after all three bars are assigned, since it tints each bar's thumb.
		setSeekBarColor();

		return new CustomDialogBuilder(getActivity())
				.setIcon(icon)
				.setTitle(title)
				.setCustomView(customView)
				.setPositiveButton(ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The button constant is sent as the result, boxed to Integer. The
						// listener must be set before a button is pressed, because it is called
						// without a check.
						mDialogListener.onDialogAction(getTag(), DialogInterface.BUTTON_POSITIVE);
						dismiss();
					}
				})
				.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mDialogListener.onDialogAction(getTag(), DialogInterface.BUTTON_NEGATIVE);
						dismiss();
					}
				})
				.create();
	}

	@Override
	public void onStart() {
		// super.onStart() shows the dialog, so its buttons exist by the time getButton is called.
		super.onStart();

		String detailColorString = ColorDataManager
				.getColorData(getActivity(), 5);
		String dialogBaseString = ColorDataManager
				.getColorData(getActivity(), 7);
		Button positiveButton = ((AlertDialog)getDialog())
				.getButton(AlertDialog.BUTTON_POSITIVE);
		Button negativeButton = ((AlertDialog)getDialog())
				.getButton(AlertDialog.BUTTON_NEGATIVE);
		positiveButton.setBackgroundColor(Color.parseColor(dialogBaseString));
		negativeButton.setBackgroundColor(Color.parseColor(dialogBaseString));
		positiveButton.setTextColor(Color.parseColor(detailColorString));
		negativeButton.setTextColor(Color.parseColor(detailColorString));
	}

	/**
	 * Must be called before the user presses a button. The same instance receives both the OK and
	 * the Cancel action.
	 */
	public void setDialogListener(DialogListener listener) {
		mDialogListener = listener;
	}

	@SuppressWarnings("deprecation")
	private void setSeekBarColor() {
		String colorStringR, colorStringG, colorStringB;

		// Context.getColor exists from API 23, and older versions use the deprecated
		// Resources.getColor, which is why the method suppresses the deprecation warning.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// A color int is printed as hex, so 0xFF112233 becomes "#ff112233", an #AARRGGBB
			// string that parseColor accepts.
			colorStringR = String.format("#%1$x",
					getActivity().getColor(R.color.tomato));
			colorStringG = String.format("#%1$x",
					getActivity().getColor(R.color.lime_green));
			colorStringB = String.format("#%1$x",
					getActivity().getColor(R.color.deep_sky_blue));
		} else {
			colorStringR = String.format("#%1$x",
					getResources().getColor(R.color.tomato));
			colorStringG = String.format("#%1$x",
					getResources().getColor(R.color.lime_green));
			colorStringB = String.format("#%1$x",
					getResources().getColor(R.color.deep_sky_blue));
		}

		// SRC_IN replaces the thumb's color with the filter color while keeping its shape.
		mRedSeekBar.getThumb()
				.setColorFilter(Color.parseColor(colorStringR),
				PorterDuff.Mode.SRC_IN);
		mGreenSeekBar.getThumb()
				.setColorFilter(Color.parseColor(colorStringG),
				PorterDuff.Mode.SRC_IN);
		mBlueSeekBar.getThumb()
				.setColorFilter(Color.parseColor(colorStringB),
				PorterDuff.Mode.SRC_IN);
	}

	private void setColorData() {
		// Passes the three progress values as they are, in red, green, blue order, for the slot
		// this dialog edits.
		ColorDataManager.putColorData(getActivity(), mColorType,
				mRedSeekBar.getProgress(), mGreenSeekBar.getProgress(),
				mBlueSeekBar.getProgress());
	}
}
