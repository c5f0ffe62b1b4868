/*
 * Thin wrappers over android.util.Log that Java calls as static methods: debug maps to Log.d,
 * debug_e to Log.e and detail to verbose.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.util.Log

/** The SDK's logging: debug and detail lines, errors, and severe notes to the developer. */
object LogUtil {
    @JvmStatic
    fun debug(tag: String, message: String) {
        Log.d(tag, message)
    }

    @JvmStatic
    fun debug_e(tag: String, message: String) {
        Log.e(tag, message)
    }

    @JvmStatic
    fun debug_e(tag: String, message: String, throwable: Throwable?) {
        Log.e(tag, message, throwable)
    }

    @JvmStatic
    fun detail(tag: String, message: String) {
        Log.v(tag, message)
    }

    @JvmStatic
    fun debug_severe(message: String) {
        // Takes no tag, so every severe note goes out under one fixed tag.
        Log.w("adfurikun", message)
    }
}
