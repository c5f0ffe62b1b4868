/*
 * Static logging helpers that write at debug level under one fixed tag; heap() builds its line and
 * sends it through d().
 */
package com.quarovel.tarutama.util;

import android.os.Debug;
import android.util.Log;

// ログ出力用のクラス
public final class Logger {
	private static final String TAG = "Tarutama";

	private Logger() {}

	public static void d(String message) {
		Log.d(TAG, message);
	}

	/**
	 * Logs the Java heap in use against its limit, and the native heap in use, in kilobytes.
	 */
	public static void heap() {
		Runtime runtime = Runtime.getRuntime();
		// Total minus free is the Java heap in use; integer division drops the remainder.
		long used = (runtime.totalMemory() - runtime.freeMemory()) / 1024;
		long max = runtime.maxMemory() / 1024;
		long nativeUsed = Debug.getNativeHeapAllocatedSize() / 1024;
		d("heap: " + used + " KB / " + max + " KB, native: " + nativeUsed + " KB");
	}
}
