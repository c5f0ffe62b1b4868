/*
 * Stateless static helpers. getFileType classifies a file by first checking for a directory, then
 * lowercasing getExtension's result and looking it up in the two extension lists.
 * getColoredDrawable takes its tint from ColorDataManager.
 */
package com.quarovel.tarutama.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.quarovel.tarutama.BuildConfig;
import com.quarovel.tarutama.entity.ColorDataManager;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

// 共通で使用するユーティリティ
public final class MyUtil {
	private static final List<String> VIDEO_EXTENSIONS = Arrays.asList(
			"3gp", "avi", "flv", "m4v", "mkv", "mov", "mp4", "mpeg", "mpg", "ts", "webm", "wmv");
	private static final List<String> MUSIC_EXTENSIONS = Arrays.asList(
			"aac", "amr", "flac", "m4a", "mid", "mp3", "ogg", "opus", "wav", "wma");

	private MyUtil() {}

	/**
	 * The ad ids in the code belong to this application id, so any other package fails the check.
	 */
	public static boolean checkAdId(Activity activity) {
		return BuildConfig.APPLICATION_ID.equals(activity.getPackageName());
	}

	@SuppressWarnings("deprecation")
	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager)context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service and no active network both give false.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static int dpToPx(Context context, int dp) {
		// Rounds to the nearest pixel: 10 dp at density 1.5 gives 15, and 3 dp at 1.5 gives 4.5,
		// rounded to 5.
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}

	// 内部ストレージのルート。フォルダ選択はここより上へは戻らない
	@SuppressWarnings("deprecation")
	public static String getRootPath() {
		return Environment.getExternalStorageDirectory().getPath();
	}

	/**
	 * 0: other, 1: folder, 2: video, 3: music. Files are told apart by extension, in any case.
	 */
	public static int getFileType(File file) {
		// Directories are checked first, so a folder named "clip.mp4" is type 1.
		if (file.isDirectory()) return 1;
		// Example: "CLIP.MP4" gives "mp4", type 2; a name with no dot gives "", type 0.
		String extension = getExtension(file.getName()).toLowerCase(Locale.ROOT);
		if (VIDEO_EXTENSIONS.contains(extension)) return 2;
		if (MUSIC_EXTENSIONS.contains(extension)) return 3;
		return 0;
	}

	// drawable を ColorDataManager の色（colorType 番）で塗った物を返す
	public static Drawable getColoredDrawable(Context context, int drawableId, int colorType) {
		// mutate() gives this drawable its own state, so the colour filter does not tint other
		// drawables loaded from the same resource.
		Drawable drawable = context.getDrawable(drawableId).mutate();
		drawable.setColorFilter(Color.parseColor(ColorDataManager.getColorData(context, colorType)),
				PorterDuff.Mode.SRC_IN);
		return drawable;
	}

	/**
	 * Replaces the last occurrence of target (taken literally); text without it is returned as is.
	 */
	public static String replaceLast(String text, String target, String replacement) {
		int index = text.lastIndexOf(target);
		if (index < 0) return text;
		// Example: ("a.b.c", ".", "/") gives "a.b/c".
		return text.substring(0, index) + replacement + text.substring(index + target.length());
	}

	// 拡張子（"." を含まない、大文字小文字そのまま）。無ければ ""
	public static String getExtension(String fileName) {
		int index = fileName.lastIndexOf('.');
		// "a.tar.gz" gives "gz"; "name." gives ""; ".nomedia" gives "nomedia".
		return index < 0 ? "" : fileName.substring(index + 1);
	}
}
