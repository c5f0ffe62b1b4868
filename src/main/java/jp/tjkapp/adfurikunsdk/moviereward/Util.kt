/*
 * Small display helpers that tolerate a missing activity or context.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.app.Activity
import android.content.Context
import android.graphics.Point
import android.util.TypedValue

object Util {
    /** The display size in pixels; (0, 0) without an activity. */
    @JvmStatic
    fun getDisplaySize(activity: Activity?): Point {
        val size = Point()
        activity?.resources?.displayMetrics?.let {
            size.x = it.widthPixels
            size.y = it.heightPixels
        }
        return size
    }

    @JvmStatic
    fun convertDpToPx(context: Context?, dp: Int): Int {
        // Without display metrics the value comes back unchanged. Otherwise it is scaled by the
        // density and truncated: 15 dp at density 1.5 gives 22.5, returned as 22.
        val metrics = context?.resources?.displayMetrics ?: return dp
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), metrics).toInt()
    }

    /** The holder of a movie native ad's size, as its caller gives it. */
    @JvmStatic
    fun createViewHolder(activity: Activity, width: Int, height: Int): AdfurikunViewHolder {
        // Width and height are passed on unscaled.
        return AdfurikunViewHolder(width, height, activity)
    }
}
