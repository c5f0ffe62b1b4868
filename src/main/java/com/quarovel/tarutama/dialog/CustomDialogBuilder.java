/*
 * Builds AlertDialogs whose whole body is a custom layout, with the icon, title, message and an
 * optional extra view written into that layout instead of the standard dialog parts. The
 * constructor inflates the layout and colors it from color slots 4, 5 and 7, and the setters fill
 * it. Before building the dialog, create() hides the title or message panel when its text is
 * blank.
 */
package com.quarovel.tarutama.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarovel.tarutama.R;
import com.quarovel.tarutama.entity.ColorDataManager;
import com.quarovel.tarutama.util.Constants;

class CustomDialogBuilder extends AlertDialog.Builder
		implements Constants {
	private View mDialogView;
	private ImageView mIcon;
	private TextView mTitle;
	private TextView mMessage;

	/**
	 * Inflated with a null parent because setView makes the layout the dialog's content, and that
	 * must happen before create().
	 */
	@SuppressLint("InflateParams")
	CustomDialogBuilder(Context context) {
		super(context);

		mDialogView = View.inflate(context, R.layout.dialog_custom, null);

		setView(mDialogView);

		mIcon = mDialogView.findViewById(R.id.icon);
		mTitle = mDialogView.findViewById(R.id.title);
		mMessage = mDialogView.findViewById(R.id.message);
		View titleDivider = mDialogView.findViewById(R.id.title_divider);

		String colorString
				= ColorDataManager.getColorData(context, 4);
		String detailString
				= ColorDataManager.getColorData(context, 5);
		String dialogBase
				= ColorDataManager.getColorData(context, 7);

		mDialogView.setBackgroundColor(Color.parseColor(dialogBase));
		mIcon.setColorFilter(Color.parseColor(colorString));
		mTitle.setTextColor(Color.parseColor(colorString));
		mMessage.setTextColor(Color.parseColor(detailString));
		titleDivider.setBackgroundColor(Color.parseColor(colorString));
	}

	/**
	 * The overrides return CustomDialogBuilder, so a chain such as
	 * setIcon(...).setTitle(...).setCustomView(...) can reach the package-private setCustomView.
	 */
	@Override
	public CustomDialogBuilder setIcon(int resId) {
		mIcon.setImageResource(resId);
		return this;
	}

	@Override
	public CustomDialogBuilder setIcon(Drawable icon) {
		mIcon.setImageDrawable(icon);
		return this;
	}

	@Override
	public CustomDialogBuilder setTitle(CharSequence title) {
		mTitle.setText(title);
		return this;
	}

	@Override
	public CustomDialogBuilder setMessage(int resId) {
		mMessage.setText(resId);
		return this;
	}

	@Override
	public CustomDialogBuilder setMessage(CharSequence message) {
		mMessage.setText(message);
		return this;
	}

	@Override
	public AlertDialog create() {
		// Text that is empty or only whitespace counts as blank, so a title of " " also removes
		// the top panel.
		if (mTitle.getText().toString().trim().isEmpty()) {
			mDialogView.findViewById(R.id.top_panel).setVisibility(View.GONE);
		}
		if (mMessage.getText().toString().trim().isEmpty()) {
			mDialogView.findViewById(R.id.message_panel)
					.setVisibility(View.GONE);
		}
		return super.create();
	}

	@Override
	public AlertDialog show() {
		return super.show();
	}

	/**
	 * Each call adds another child to the FrameLayout. A view that already has a parent makes
	 * addView throw.
	 */
	CustomDialogBuilder setCustomView(View view) {
		((FrameLayout)mDialogView.findViewById(R.id.custom_panel))
				.addView(view);
		return this;
	}
}
