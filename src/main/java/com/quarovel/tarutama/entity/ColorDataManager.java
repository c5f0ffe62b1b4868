/*
 * Static helpers over the default SharedPreferences. getColorData reads a colour by index with a
 * built-in default, and putColorData writes one from seek-bar values. Both use the key
 * "key_color_" plus the index.
 */
package com.quarovel.tarutama.entity;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Stores the user's colours as "#rrggbb" in the default SharedPreferences, one key per index:
 * 1 status and action bar, 2 title text, 3 menu icon, 4 accent (dialog icon and title, progress,
 * file icons), 5 text, 6 widgets, 7 background.
 */
public final class ColorDataManager {
	// Dark bar with white title and icon, dark text on a light background. Every channel is a
	// multiple of 5, so the edit dialog's seek bars hold the defaults exactly.
	private static final String[] DEFAULT_COLORS = {
			"#000000", "#3c50b4", "#ffffff", "#ffffff", "#f04164", "#232323", "#3c50b4", "#fafafa"};

	private ColorDataManager() {}

	@SuppressWarnings("deprecation")
	public static String getColorData(Context context, int colorType) {
		// Indexes 1 to 7 take their own default; 0, negatives and 8 or more fall back to entry 0.
		String defaultColor = colorType > 0 && colorType < DEFAULT_COLORS.length
				? DEFAULT_COLORS[colorType] : DEFAULT_COLORS[0];
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getString("key_color_" + colorType, defaultColor);
	}

	/**
	 * Takes the seek bars' progress values (channel / 5) and stores the colour they stand for.
	 */
	@SuppressWarnings("deprecation")
	public static void putColorData(Context context, int colorType, int red, int green, int blue) {
		// Each value is multiplied by 5 and written as two lowercase hex digits; 12, 16 and 36
		// give "#3c50b4".
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString("key_color_" + colorType,
						String.format("#%02x%02x%02x", red * 5, green * 5, blue * 5))
				.apply();
	}
}
