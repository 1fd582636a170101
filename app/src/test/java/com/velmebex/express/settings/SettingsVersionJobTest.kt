/*
 * Opens the settings page from the Mine tab, with a different mobile in each case, and checks the
 * version row against a VersionInfo saved earlier under version_info with AppProfileUtils. The
 * object is saved before settings() builds the page, because the row's marker is checked right
 * after the page opens. A newer version shows the row's right-hand image and a dialog whose
 * positive button opens the download address in the web screen. A compulsory version hides the
 * dialog's negative button. An equal version hides the image, and a tap on the row shows nothing.
 */
package com.velmebex.express.settings

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import appinfo.AppVersionUtils
import com.velmebex.common.activity.me.SettingActivity
import com.velmebex.express.main.ConsumerMainScreen
import com.velmebex.express.main.ConsumerMainScreen.page
import com.velmebex.express.main.ConsumerMainScreen.tap
import com.velmebex.express.main.MineHomeFragment
import com.velmebex.express.my.R
import com.velmebex.express.user.api.pub.VersionInfo
import com.velmebex.express.web.FlashWebActivity
import com.velmebex.widget.tabview.UserTabView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import profile.AppProfileUtils

/**
 * The version row of the settings page, opened from the Mine tab: it compares the installed version
 * with the "version_info" the app keeps in its profile store (AppProfileUtils; no screen of the app
 * writes it, so the test keeps it there), marks a newer one and offers the upgrade, and offers nothing
 * when the versions are the same. The about page names the installed version (the manifest's).
 */
@RunWith(RobolectricTestRunner::class)
class SettingsVersionJobTest {

    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Returns the SettingsFragment rather than the activity, since every check here reads its
     * views. page finds the fragment on the opened activity.
     */
    private fun settings(mobile: String): SettingsFragment {
        val main = ConsumerMainScreen.open(mobile)
        tap(main.findViewById(R.id.tab_mine))
        tap(page<MineHomeFragment>(main).requireView().findViewById(R.id.settings))
        val next = ConsumerMainScreen.started(SettingActivity::class.java.name, SettingsFragment::class.java.canonicalName)
        return page(ConsumerMainScreen.openStarted(SettingActivity::class.java, next))
    }

    /**
     * The row is a UserTabView; its ivRight image is the marker that the tests below check.
     */
    private fun SettingsFragment.versionRow(): UserTabView = requireView().findViewById(R.id.versionUpdate)

    @Test
    fun aboutShowsTheInstalledVersion() {
        val settings = settings("0813700004")
        tap(settings.requireView().findViewById(R.id.aboutFlash))
        val about = page<AboutFragment>(settings.requireActivity())
        assertEquals("Version 1.0", about.requireView().findViewById<TextView>(R.id.flashVersion).text.toString())
    }

    @Test
    fun aNewerVersionIsMarkedAndOffered() {
        // Saved before the page opens. A version of 99.0.0 is far above the installed one, so the
        // row treats it as newer.
        AppProfileUtils.saveAnyObject("version_info",
            VersionInfo("99.0.0", "Faster tracking", "https://downloads.courier.example/app-99.apk", false))
        val row = settings("0813700001").versionRow()
        // VISIBLE here, against INVISIBLE for an equal version, is how the row marks that an
        // update exists.
        assertEquals(View.VISIBLE, row.ivRight.visibility)
        tap(row)
        val alert = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(app.getString(R.string.new_version_found), shadowOf(alert).title.toString())
        assertEquals("Faster tracking", shadowOf(alert).message.toString())
        assertEquals(app.getString(R.string.upgrade_later), alert.getButton(DialogInterface.BUTTON_NEGATIVE).text.toString())
        assertEquals(app.getString(R.string.upgrade_now), alert.getButton(DialogInterface.BUTTON_POSITIVE).text.toString())
        // The positive button opens the saved download address in the app's web screen.
        tap(alert.getButton(DialogInterface.BUTTON_POSITIVE))
        val web = shadowOf(app).nextStartedActivity
        assertEquals(FlashWebActivity::class.java.name, web.component?.className)
        assertEquals("https://downloads.courier.example/app-99.apk", web.getStringExtra(FlashWebActivity.WEB_PARAM_URL))
    }

    @Test
    fun aCompulsoryVersionHasNoLaterAndTheSameVersionOffersNothing() {
        AppProfileUtils.saveAnyObject("version_info", VersionInfo("99.0.0", "Security fix", "https://downloads.courier.example/app-99.apk", true))
        val compulsory = settings("0813700002").versionRow()
        tap(compulsory)
        val alert: AlertDialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Security fix", shadowOf(alert).message.toString())
        // The compulsory flag, the last constructor argument, leaves the negative button in the
        // dialog but sets it to GONE.
        assertEquals(View.GONE, alert.getButton(DialogInterface.BUTTON_NEGATIVE).visibility)
        // Dismissed so that it does not stay shown into the next case.
        alert.dismiss()

        // reset clears Robolectric's record of dialogs, so a null from getLatestAlertDialog
        // afterwards proves the second tap showed none.
        ShadowAlertDialog.reset()
        // getVersion gives the installed version, so the two compare equal. The URL is null
        // because nothing will be offered.
        AppProfileUtils.saveAnyObject("version_info", VersionInfo(AppVersionUtils.getVersion(), "Nothing new", null, false))
        val same = settings("0813700003").versionRow()
        assertEquals(View.INVISIBLE, same.ivRight.visibility)
        tap(same)
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        // The tap must not start any screen either.
        assertFalse(shadowOf(app).nextStartedActivity != null)
    }
}
