package locale

import android.content.Context
import android.content.res.Configuration
import com.velmebex.core.app.ExpressApplication
import java.util.Locale

/**
 * The language the user picked in the app. It is kept across starts; until one is picked, the
 * device's language is used. Activities wrap their base context with setLocal(base, getLocal()).
 */
object LocaleHelper {

    private const val FILE_NAME = "app_locale"
    private const val KEY_LANGUAGE_TAG = "language_tag"

    @JvmStatic
    fun getLocal(): Locale {
        val tag = ExpressApplication.instance().applicationContext
            .getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
            .getString(KEY_LANGUAGE_TAG, null)
        return if (tag.isNullOrEmpty()) Locale.getDefault() else Locale.forLanguageTag(tag)
    }

    /**
     * Stores the locale (unless none was picked yet and it is the device's default), applies it to
     * the context's resources and returns a context that uses it.
     */
    @JvmStatic
    fun setLocal(context: Context, locale: Locale): Context {
        val prefs = context.applicationContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
        if (!prefs.getString(KEY_LANGUAGE_TAG, null).isNullOrEmpty() || locale != Locale.getDefault()) {
            prefs.edit().putString(KEY_LANGUAGE_TAG, locale.toLanguageTag()).apply()
        }
        Locale.setDefault(locale)
        val config = Configuration(context.resources.configuration)
        config.setLocale(locale)
        @Suppress("DEPRECATION")
        context.resources.updateConfiguration(config, context.resources.displayMetrics)
        return context.createConfigurationContext(config)
    }
}
