package com.velmebex.common

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.velmebex.common.activity.home.CodApplyActivity
import com.velmebex.enterpriseuser.KaTestSession
import com.velmebex.enterpriseuser.main.BHomeFragment
import com.velmebex.express.base.ui.UserShellActivity
import com.velmebex.express.main.ui.BMainActivity
import com.velmebex.express.my.R
import com.velmebex.express.network.TestServer
import com.velmebex.express.network.signInConsumer
import com.velmebex.express.user.common.UserDataServiceFileImpl
import com.velmebex.express.user.ka.KAUserDataServiceFileImpl
import com.velmebex.express.user.api.common.UserData
import com.velmebex.express.web.FlashWebActivity
import com.velmebex.identity.certification.ApproveState
import com.velmebex.identity.certification.IdCardFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

/**
 * Applying for COD as a consumer on the apply screen (CodApplyFragment in CodApplyActivity): the
 * application is taken once (the account's COD is on at its next sign-in) and, for a user whose identity
 * is verified, the start-cod page follows, whose answer marks the user's COD as enabled and closes the
 * screen; a second application is refused with the server's message, and a new user, whose identity is
 * not verified yet, is sent to verify it first. Nothing in the program opens this
 * screen, so a KA user's path runs where the KA screens offer it: the COD entry of the KA home tab.
 */
@RunWith(RobolectricTestRunner::class)
class HomeCodApplyTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun startServer() {
        TestServer.server
    }

    private fun open(): CodApplyActivity = Robolectric.buildActivity(
        CodApplyActivity::class.java,
        Intent(app, CodApplyActivity::class.java).putExtra("fragment_class_name", CodApplyFragment::class.java.canonicalName)
    ).setup().get()

    /** Taps apply and waits for what answers it: a toast, the next page, or a dialog; the page it opened. */
    private fun apply(screen: CodApplyActivity): Intent? {
        ShadowToast.reset()
        screen.findViewById<View>(R.id.btn_cod_apply).performClick()
        var next: Intent? = null
        HomeTestSupport.waitFor {
            ShadowToast.getTextOfLatestToast() != null || ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true ||
                shadowOf(app).nextStartedActivity.also { next = it } != null
        }
        return next
    }

    @Test
    fun theApplicationIsTakenOnceAndTheStartCodPageEnablesCod() {
        val user = signInConsumer("0177000808")
        assertEquals(false, user.profile!!.cod_enabled)
        user.profile!!.approve_state = ApproveState.APPROVED.ordinal
        UserDataServiceFileImpl(app).saveUser(user)
        val screen = open()

        val startCod = apply(screen)!!
        assertEquals(FlashWebActivity::class.java.name, startCod.component?.className)
        assertTrue(startCod.getStringExtra(FlashWebActivity.WEB_PARAM_URL)!!.endsWith("start-cod"))
        synchronized(TestServer.server.state) {
            val mine = TestServer.server.state.table("cod_applications").filter { it.get("account_id").asString == user.profile!!.id.toString() }
            assertEquals(listOf("0177000808"), mine.map { it.get("mobile").asString })
            assertTrue(TestServer.server.state.find("accounts", "mobile", "0177000808").get("cod_enabled").asBoolean)
        }

        assertEquals(null, apply(screen))
        assertEquals("Your COD application has already been taken", ShadowToast.getTextOfLatestToast())

        shadowOf(screen).receiveResult(startCod, Activity.RESULT_OK, Intent().putExtra("cod_enable", true))
        assertEquals(true, UserDataServiceFileImpl(app).getUser()!!.profile!!.cod_enabled)
        assertTrue(screen.isFinishing)
    }

    /** The KA main screen of a new KA user whose profile's COD is [codEnabled]; its home tab's COD entry. */
    private fun openKaHome(codEnabled: Boolean): Pair<BMainActivity, View> {
        KaTestSession("cod-" + System.nanoTime()).saveIn(app)
        KAUserDataServiceFileImpl(app).run { saveUser(getUser()!!.apply { profile!!.cod_enabled = codEnabled }) }
        // Granted, as a user answers the start's phone-state request (left unanswered, it takes the page results).
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        val main = Robolectric.buildActivity(BMainActivity::class.java, Intent(app, BMainActivity::class.java)).setup().get()
        HomeTestSupport.waitFor { true }
        while (shadowOf(main).nextStartedActivity != null) Unit
        val home = main.supportFragmentManager.fragments.filterIsInstance<BHomeFragment>().single()
        return main to home.requireView().findViewById(R.id.cl_tab_nav)
    }

    /** A KA user's path, as the KA home tab opens it: its COD entry, the poster page, the start-cod page. */
    @Test
    fun aKaUserEnablesCodFromTheEnterpriseHome() {
        val (main, entry) = openKaHome(codEnabled = false)
        assertEquals(View.VISIBLE, entry.visibility)

        entry.performClick()
        val poster = shadowOf(main).nextStartedActivity
        assertTrue(poster.getStringExtra(FlashWebActivity.WEB_PARAM_URL)!!.endsWith("poster-cod"))
        shadowOf(main).receiveResult(poster, Activity.RESULT_OK, Intent())
        val startCod = shadowOf(main).nextStartedActivity
        assertTrue(startCod.getStringExtra(FlashWebActivity.WEB_PARAM_URL)!!.endsWith("start-cod"))
        shadowOf(main).receiveResult(startCod, Activity.RESULT_OK, Intent().putExtra("cod_enable", true))
        assertEquals(true, KAUserDataServiceFileImpl(app).getUser()!!.profile!!.cod_enabled)
        assertEquals(View.GONE, entry.visibility)
    }

    /** The KA rule alone: a KA profile whose COD is on shows no entry (the consumer rule shows it to a user without a consumer profile). */
    @Test
    fun aKaUserWithCodOnSeesNoEntry() {
        assertEquals(View.GONE, openKaHome(codEnabled = true).second.visibility)
    }

    @Test
    fun aNewUserIsSentToVerifyFirst() {
        val user: UserData = signInConsumer("0177000909")
        UserDataServiceFileImpl(app).saveUser(user)
        val screen = open()

        assertEquals(null, apply(screen))
        val ask = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals(app.getString(R.string.open_cod_need_identify), ask.findViewById<TextView>(R.id.tvHint).text.toString())

        ask.findViewById<View>(R.id.tvConfirm).performClick()
        val verify = shadowOf(app).nextStartedActivity
        assertEquals(UserShellActivity::class.java.name, verify.component?.className)
        assertEquals(IdCardFragment::class.java.canonicalName, verify.getStringExtra("fragment_class_name"))
    }
}
