/*
 * Supplies the rows of a spinner of strings from one row layout, with the closed view and the
 * drop-down list built by the same code. Each newly inflated row gets its text color from color
 * slot 5 of ColorDataManager. A ViewHolder stored in the view's tag lets recycled rows skip the
 * lookups and only change the text.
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

// 「ビットレート」spinner の項目に使用するリストアダプタ
public class BitrateAdapter extends ArrayAdapter<String> implements Constants {
	/**
	 * Taken from the constructor's context and used for every row inflation.
	 */
	private LayoutInflater mInflater;
	private static class ViewHolder {
		TextView bitrate;
	}

	public BitrateAdapter(Context context, List<String> list) {
		super(context, R.layout.list_bitrate, list);
		mInflater = (LayoutInflater)context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// The color is read and parsed only when a row is inflated, so a recycled row keeps the
		// color it got then. Color.parseColor throws if the stored string is not a color format it
		// knows.
		if (convertView == null) {
			convertView = mInflater
					.inflate(R.layout.list_bitrate, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.bitrate = convertView
					.findViewById(R.id.bitrate);

			String colorString = ColorDataManager
					.getColorData(getContext(), 5);
			viewHolder.bitrate.setTextColor(Color.parseColor(colorString));

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
		}
		viewHolder.bitrate.setText(getItem(position));
		return convertView;
	}

	@Override
	public View getDropDownView(int position, View convertView,
			ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = mInflater
					.inflate(R.layout.list_bitrate, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.bitrate = convertView
					.findViewById(R.id.bitrate);

			String colorString = ColorDataManager
					.getColorData(getContext(), 5);
			viewHolder.bitrate.setTextColor(Color.parseColor(colorString));

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
		}
		viewHolder.bitrate.setText(getItem(position));
		return convertView;
	}
}
