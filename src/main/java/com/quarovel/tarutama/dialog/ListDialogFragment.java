/*
 * Shows a list of strings in a custom-styled dialog and reports the position the user taps.
 * newInstance stores the icon, title and list as arguments. onCreateDialog builds the ListView
 * with ListDialogAdapter inside CustomDialogBuilder, and onStart colors the single Cancel button.
 */
package com.quarovel.tarutama.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.quarovel.tarutama.R;
import com.quarovel.tarutama.adapter.ListDialogAdapter;
import com.quarovel.tarutama.entity.ColorDataManager;
import com.quarovel.tarutama.util.Constants;

import java.util.ArrayList;
import java.util.List;

// 選択項目のリストを表示するダイアログのクラス
public class ListDialogFragment extends DialogFragment
		implements Constants {

	// ダイアログのアクションが読み取れるように
	private DialogListener mDialogListener;

	public static ListDialogFragment newInstance(int icon, String title,
			List<String> list) {
		ListDialogFragment fragment = new ListDialogFragment();

		Bundle args = new Bundle();
		args.putInt("icon", icon);
		args.putString("title", title);
		// putStringArrayList needs an ArrayList, so any List is copied into one. A null list
		// throws here.
		args.putStringArrayList("list", new ArrayList<>(list));
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		int icon = getArguments().getInt("icon");
		String title = getArguments().getString("title");
		String cancel = getString(R.string.cancel);

		View customView = View.inflate(getActivity(), R.layout.dialog_list,
				null);

		ListView listView = customView.findViewById(R.id.list_view);
		listView.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tapped position is passed as a boxed Integer together with this fragment's
				// tag. The listener must already be set at this point.
				mDialogListener.onDialogAction(getTag(), position);
				dismiss();
			}
		});
		listView.setAdapter(new ListDialogAdapter(getActivity(),
				getArguments().getStringArrayList("list")));

		// Cancel sits in the positive slot with a null listener, so pressing it just closes the
		// dialog without a callback.
		return new CustomDialogBuilder(getActivity())
				.setIcon(icon)
				.setTitle(title)
				.setCustomView(customView)
				.setPositiveButton(cancel, null)
				.create();
	}

	@Override
	public void onStart() {
		// Styling waits until super.onStart() has shown the dialog, when the button exists. It
		// uses color slot 7 for the background and slot 5 for the text.
		super.onStart();

		String detailColorString = ColorDataManager
				.getColorData(getActivity(), 5);
		String dialogBaseString = ColorDataManager
				.getColorData(getActivity(), 7);
		Button positiveButton = ((AlertDialog)getDialog())
				.getButton(AlertDialog.BUTTON_POSITIVE);
		positiveButton.setBackgroundColor(Color.parseColor(dialogBaseString));
		positiveButton.setTextColor(Color.parseColor(detailColorString));
	}

	public void setDialogListener(DialogListener listener) {
		mDialogListener = listener;
	}
}
