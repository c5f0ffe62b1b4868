/*
 * Shows a dialog's list entries as text rows from one layout. Recycled rows are reused through a
 * ViewHolder kept in the view tag, and each new row is colored once from color slot 5.
 */
package com.quarovel.tarutama.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quarovel.tarutama.R;
import com.quarovel.tarutama.entity.ColorDataManager;
import com.quarovel.tarutama.util.Constants;

import java.util.List;

public class ListDialogAdapter extends ArrayAdapter<String> implements Constants {
	private LayoutInflater mInflater;
	private static class ViewHolder {
		TextView entry;
	}

	public ListDialogAdapter(Context context, List<String> list) {
		super(context, R.layout.list_dialog_entries, list);
		mInflater = (LayoutInflater)context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Only new rows are inflated and colored. Reused rows keep their earlier color and just
		// get the text of the item at the position.
		if (convertView == null) {
			convertView = mInflater
					.inflate(R.layout.list_dialog_entries, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.entry = convertView
					.findViewById(R.id.entry);

			String colorString = ColorDataManager
					.getColorData(getContext(), 5);
			viewHolder.entry.setTextColor(Color.parseColor(colorString));

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
		}
		// getItem returns the string at this position of the list passed to the constructor.
		viewHolder.entry.setText(getItem(position));
		return convertView;
	}
}
