/*
 * Walks from the main screen's Mine tab to settings and then to the language page. For each of
 * four rows in turn it taps the row and checks the stored tag in the app_locale preferences,
 * LocaleHelper's current locale, and the settings activity's configuration. It also checks the
 * restart intent and opens it to read the home tab label. Reopening the language page then shows
 * whether only the tapped row carries the check icon. The default Locale is captured per test
 * instance and restored afterwards, so no locale set by a tap outlives the test.
 */
package com.velmebex.express.settings

import android.content.Context
import android.content.Intent
import android.widget.TextView
import com.velmebex.common.activity.me.SettingActivity
import com.velmebex.express.main.ConsumerMainScreen
import com.velmebex.express.main.ConsumerMainScreen.page
import com.velmebex.express.main.ConsumerMainScreen.tap
import com.velmebex.express.main.MineHomeFragment
import com.velmebex.express.main.ui.UserMainActivity
import com.velmebex.express.my.R
import com.velmebex.widget.tabview.UserTabView
import locale.LocaleHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Locale

/**
 * The language page as the settings page opens it: a tapped row keeps its locale (LocaleHelper's
 * store), applies it to the screen and restarts the main screen as a new task; the page opened again
 * marks that row alone with the check, and the restarted main screen names its tabs in that language.
 */
@RunWith(RobolectricTestRunner::class)
class LanguageSwitchJobTest {

    /**
     * Captured when the test instance is built, before any tap can change it.
     */
    private val deviceLocale = Locale.getDefault()
    /**
     * A getter, so each use asks Robolectric for the current application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun restoreLocale() {
        Locale.setDefault(deviceLocale)
    }

    /**
     * Taps the language row and casts whatever fragment ends up on top. A ClassCastException means
     * the tap opened some other page.
     */
    private fun SettingActivity.languagePage(): LanguageSettingsFragment {
        tap(page<SettingsFragment>(this).requireView().findViewById(R.id.languageSetting))
        return topFragment as LanguageSettingsFragment
    }

    /**
     * A row counts as checked when its right-hand image was created from the blue check drawable,
     * as Robolectric records through createdFromResId. The result keeps the order of the listed
     * ids.
     */
    private fun LanguageSettingsFragment.checkedRows() = listOf(R.id.thai, R.id.english, R.id.chinese, R.id.la).filter {
        shadowOf(requireView().findViewById<UserTabView>(it).ivRight.drawable).createdFromResId == R.drawable.icon_check_blue
    }

    @Test
    fun theChosenLanguageIsKeptAndMarkedAfterTheRestart() {
        // a page that applies the language before any row is tapped keeps none: the device's stays in use
        LocaleHelper.setLocal(app, LocaleHelper.getLocal())
        // Applying the current locale before any row is tapped must not write language_tag, so the
        // key is still absent here.
        assertNull(app.getSharedPreferences("app_locale", Context.MODE_PRIVATE).getString("language_tag", null))
        val main = ConsumerMainScreen.open("0814000333")
        tap(main.findViewById(R.id.tab_mine))
        tap(page<MineHomeFragment>(main).requireView().findViewById(R.id.settings))
        val settings = ConsumerMainScreen.openStarted(SettingActivity::class.java,
            ConsumerMainScreen.started(SettingActivity::class.java.name, SettingsFragment::class.java.canonicalName))

        // Each entry is the row to tap, the locale it must store and apply, and the home tab label
        // expected under that locale. English comes last, so the loop leaves that locale applied.
        listOf(Triple(R.id.thai, Locale("th", "TH"), "หน้าแรก"), Triple(R.id.la, Locale("lo", "LA"), "ໜ້າຫຼັກ"),
            Triple(R.id.chinese, Locale.SIMPLIFIED_CHINESE, "首页"), Triple(R.id.english, Locale.ENGLISH, "Home"))
            .forEach { (row, locale, homeTab) ->
                val page = settings.languagePage()
                tap(page.requireView().findViewById(row))
                // The stored value is the BCP 47 tag from toLanguageTag; for the first entry it is
                // th-TH.
                assertEquals(locale.toLanguageTag(), app.getSharedPreferences("app_locale", Context.MODE_PRIVATE).getString("language_tag", null))
                assertEquals(locale, LocaleHelper.getLocal())
                assertEquals(locale, settings.resources.configuration.locales[0])
                // The intent is removed as it is read, so the next iteration finds its own restart
                // and not this one.
                val restart = shadowOf(app).nextStartedActivity
                assertEquals(UserMainActivity::class.java.name, restart.component!!.className)
                // CLEAR_TASK is tested as a bit mask because the intent can carry other flags
                // alongside it.
                assertTrue(restart.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
                val restarted = ConsumerMainScreen.openStarted(UserMainActivity::class.java, restart)
                assertEquals(homeTab, restarted.findViewById<TextView>(R.id.tab_home).text.toString())
                // The page is popped and the looper idled, so that reopening builds a new page
                // that reads the stored choice.
                page.pop()
                ConsumerMainScreen.idle()
                val again = settings.languagePage()
                // Exactly one row may be checked; a row left checked from an earlier pass would
                // appear as a second id.
                assertEquals(listOf(row), again.checkedRows())
                again.pop()
                ConsumerMainScreen.idle()
            }
    }
}
