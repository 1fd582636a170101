package language

import java.util.Locale

object LanguageTagHelper {

    /** The locale as a BCP 47 tag for an Accept-Language header, e.g. "th-TH". */
    @JvmStatic
    fun localeToBcp47Language(locale: Locale): String = locale.toLanguageTag()
}
