package jp.tjkapp.adfurikunsdk.moviereward

import android.app.Activity

/**
 * Size in px of a movie native ad or banner, and the activity it is shown on; changeAdSize updates
 * the size so that a later overlay uses it.
 */
class AdfurikunViewHolder(var width: Int, var height: Int, val activity: Activity? = null)
