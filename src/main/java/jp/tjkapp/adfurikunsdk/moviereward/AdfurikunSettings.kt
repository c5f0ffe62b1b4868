/*
 * Reads the settings JSON from assets on first use and caches it in memory. A missing or malformed
 * file is logged and cached as an empty object, so later reads find no apps and test mode off, and
 * the file is not read again.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.content.Context
import android.os.Bundle
import org.json.JSONArray
import org.json.JSONObject

/**
 * Reads the ad settings shipped in assets/adfurikun/settings.json: per app id, the ad networks in
 * order, each with "adnetwork_key" (and "worker_type" where a format has two workers for one key)
 * and the keys its worker reads.
 */
object AdfurikunSettings {
    private const val FILE = "adfurikun/settings.json"
    private var settings: JSONObject? = null

    @Synchronized
    private fun read(context: Context): JSONObject {
        settings?.let { return it }
        val json = try {
            JSONObject(context.assets.open(FILE).bufferedReader().use { it.readText() })
        } catch (e: Exception) {
            LogUtil.debug_e("adfurikun", "settings: $FILE can not be read", e)
            JSONObject()
        }
        settings = json
        return json
    }

    @JvmStatic
    fun isTestMode(context: Context): Boolean = read(context).optBoolean("test_mode")

    /**
     * The network entries of [appId] in order as (table key, settings Bundle) pairs; the table key
     * is "adnetwork_key", or "adnetwork_key_worker_type" when the entry names a worker_type. Null
     * when the app id has no settings.
     */
    @JvmStatic
    fun getAdNetworks(context: Context, appId: String?): List<Pair<String, Bundle>>? {
        // A null or blank app id returns null before the file is read.
        if (appId.isNullOrBlank()) return null
        val entries = read(context).optJSONObject("apps")?.optJSONArray(appId) ?: return null
        val list = ArrayList<Pair<String, Bundle>>()
        for (i in 0 until entries.length()) {
            // Entries that are not objects are skipped.
            val entry = entries.optJSONObject(i) ?: continue
            // optString gives "" for a missing key, so an entry without worker_type counts as
            // having none.
            val key = entry.optString("adnetwork_key")
            val type = entry.optString("worker_type")
            val bundle = Bundle()
            // Every field of the entry is copied. Arrays become string arrays, booleans stay
            // booleans, and anything else becomes its string form; for example, the number 30
            // becomes "30".
            for (name in entry.keys()) {
                when (val value = entry.get(name)) {
                    is JSONArray -> bundle.putStringArray(name, Array(value.length()) { value.optString(it) })
                    is Boolean -> bundle.putBoolean(name, value)
                    else -> bundle.putString(name, value.toString())
                }
            }
            // For example, adnetwork_key "6020" with worker_type "light" gives "6020_light";
            // without worker_type the key stays "6020".
            list.add(Pair(if (type.isEmpty()) key else "${key}_$type", bundle))
        }
        return list
    }
}
