package com.velmebex.express.settings

import com.velmebex.core.app.ExpressApplication
import locale.LocaleHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.util.Locale

/**
 * The language switch as LanguageSettingsFragment runs it: each row saves its locale with
 * LocaleHelper.setLocal before the main screen restarts, and the page marks the row whose locale's
 * string equals LocaleHelper.getLocal()'s.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = ExpressApplication::class)
class LanguageSwitchJobTest {

    private val deviceLocale = Locale.getDefault()

    @After
    fun restoreLocale() {
        Locale.setDefault(deviceLocale)
    }

    @Test
    fun theChosenLanguageIsKeptAndMarkedAfterTheRestart() {
        val app = RuntimeEnvironment.getApplication()

        // onThaiClicked
        val thai = LocaleHelper.setLocal(app, Locale("th", "TH"))
        assertEquals(Locale("th", "TH"), thai.resources.configuration.locales[0])
        assertEquals(Locale("th", "TH").toString(), LocaleHelper.getLocal().toString())

        // onLaoClicked, then onChineseClicked: the last choice is the one kept and marked
        LocaleHelper.setLocal(app, Locale("lo", "LA"))
        assertEquals(Locale("lo", "LA").toString(), LocaleHelper.getLocal().toString())
        val chinese = LocaleHelper.setLocal(app, Locale.SIMPLIFIED_CHINESE)
        assertEquals("zh_CN", LocaleHelper.getLocal().toString())
        assertNotEquals(Locale("lo", "LA").toString(), LocaleHelper.getLocal().toString())
        assertEquals(Locale.SIMPLIFIED_CHINESE, chinese.resources.configuration.locales[0])

        // onEnglishClicked: the English row matches "en" exactly
        LocaleHelper.setLocal(app, Locale.ENGLISH)
        assertEquals(Locale.ENGLISH.toString(), LocaleHelper.getLocal().toString())
    }
}
