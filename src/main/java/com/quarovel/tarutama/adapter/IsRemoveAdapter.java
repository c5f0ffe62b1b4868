/*
 * Supplies the rows of a spinner of strings, with getView and getDropDownView running the same
 * inflate-or-reuse path on one row layout. A new row is colored once from color slot 5 and gets a
 * ViewHolder in its tag. Reused rows read that holder back and only receive the text of the item
 * at the position.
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

// 「削除アクション」spinner の項目に使用するリストアダプタ
public class IsRemoveAdapter extends ArrayAdapter<String> implements Constants {
	private LayoutInflater mInflater;
	private static class ViewHolder {
		TextView isRemove;
	}

	public IsRemoveAdapter(Context context, List<String> items) {
		super(context, R.layout.list_is_remove, items);
		mInflater = (LayoutInflater)context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Only a null convertView inflates a new row. The layout is inflated with attachToRoot
		// false because the spinner adds the returned view itself.
		if (convertView == null) {
			convertView = mInflater
					.inflate(R.layout.list_is_remove, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.isRemove = convertView
					.findViewById(R.id.is_remove);

			String colorString = ColorDataManager
					.getColorData(getContext(), 5);
			viewHolder.isRemove.setTextColor(Color.parseColor(colorString));

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
		}
		viewHolder.isRemove.setText(getItem(position));
		return convertView;
	}

	@Override
	public View getDropDownView(int position, View convertView,
			ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = mInflater
					.inflate(R.layout.list_is_remove, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.isRemove = convertView
					.findViewById(R.id.is_remove);

			String colorString = ColorDataManager
					.getColorData(getContext(), 5);
			// The color string is parsed only at inflation, so a change to slot 5 reaches only
			// rows inflated afterwards, not recycled ones.
			viewHolder.isRemove.setTextColor(Color.parseColor(colorString));

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
		}
		viewHolder.isRemove.setText(getItem(position));
		return convertView;
	}
}
