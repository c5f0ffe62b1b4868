/*
 * Main-thread helper for listener calls.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.os.Looper

object AdfurikunMovieUtil {
    /** Runs a listener call on the main thread: at once when already there, else posted. */
    @JvmStatic
    fun runOnMainThread(listener: Any?, task: Runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run()
        } else {
            // Posted tasks run later, so callers off the main thread cannot rely on the call
            // having run when this returns.
            AdfurikunSdk.mainThreadHandler?.post(task)
        }
    }
}
