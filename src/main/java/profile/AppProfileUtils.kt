package profile

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.velmebex.core.app.ExpressApplication

/**
 * The app's own key/value settings (limits read from the server config, last positions, search
 * history ...), kept in one preferences file. Objects are stored as JSON.
 */
object AppProfileUtils {

    private const val FILE_NAME = "app_profile"

    private fun prefs(): SharedPreferences =
        ExpressApplication.instance().applicationContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

    /** The stored text, or "" when the key was never set. */
    @JvmStatic
    fun getCustomAppProfile(key: String): String = prefs().getString(key, null) ?: ""

    @JvmStatic
    fun addCustomAppProfile(key: String, value: String?) {
        prefs().edit().putString(key, value).apply()
    }

    @JvmStatic
    fun <T> getAnyObject(key: String, clazz: Class<T>): T? {
        val json = prefs().getString(key, null) ?: return null
        return Gson().fromJson(json, clazz)
    }

    @JvmStatic
    fun saveAnyObject(key: String, value: Any?) {
        prefs().edit().putString(key, Gson().toJson(value)).apply()
    }

    @JvmStatic
    fun removeOneData(key: String) {
        prefs().edit().remove(key).apply()
    }

    /** Whether a promotional charge is stored for this express category ("is_charge_<category>"). */
    @JvmStatic
    fun isCharge(expressCategory: Int): Boolean =
        getCustomAppProfile("is_charge_$expressCategory") == "true"
}
