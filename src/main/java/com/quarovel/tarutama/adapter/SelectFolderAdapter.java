/*
 * Builds the rows of a folder picker list from File items, each showing an icon chosen by
 * MyUtil.getFileType and the file's name. New rows are inflated once, their name color is set from
 * color slot 5, and their views are cached in a ViewHolder tag. Every call then fills the icon and
 * name from the item at the position.
 */
package com.quarovel.tarutama.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarovel.tarutama.R;
import com.quarovel.tarutama.entity.ColorDataManager;
import com.quarovel.tarutama.util.Constants;
import com.quarovel.tarutama.util.MyUtil;

import java.io.File;
import java.util.List;

// 「フォルダを選択」ダイアログに使用するリストアダプタ
public class SelectFolderAdapter extends ArrayAdapter<File>
		implements Constants {
	/**
	 * Kept for the color lookups and the tinted icon.
	 */
	private Context mContext;
	private LayoutInflater mInflater;
	private static class ViewHolder {
		ImageView fileImage;
		TextView fileName;
	}

	public SelectFolderAdapter(Context context, List<File> list) {
		super(context, R.layout.list_select_folder, list);
		mContext = context;
		mInflater = (LayoutInflater)context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = mInflater
					.inflate(R.layout.list_select_folder, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.fileImage = convertView
					.findViewById(R.id.file_image);
			viewHolder.fileName = convertView
					.findViewById(R.id.file_name);

			String colorString = ColorDataManager
					.getColorData(mContext, 5);
			viewHolder.fileName.setTextColor(Color.parseColor(colorString));

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
		}

		File file = getItem(position);
		// For a null item the view is returned unchanged, so a recycled row keeps its previous
		// icon and name.
		if (file != null) {
			// Any type other than 1, 2 or 3 leaves the id at 0, which is still passed on. The icon
			// is tinted with color slot 4, whereas the name text uses slot 5.
			int drawableId = 0;
			int type = MyUtil.getFileType(file);
			String fileName = file.getName();

			// 描画する画像の drawable ID を取得する
			switch (type) {
				case 1:
					drawableId = R.drawable.ic_file_type_folder;
					break;

				case 2:
					drawableId = R.drawable.ic_file_type_video;
					break;

				case 3:
					drawableId = R.drawable.ic_file_type_music;
					break;
			}

			// ファイルアイコンの画像を「FileType」ごとの物に差し替える
			viewHolder.fileImage.setBackground(MyUtil
					.getColoredDrawable(mContext, drawableId, 4));

			// ファイル名を表示する
			viewHolder.fileName.setText(fileName);
		}
		return convertView;
	}
}
