package com.velmebex.identity

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import com.velmebex.express.base.ui.UserShellActivity
import com.velmebex.express.network.TestServer
import com.velmebex.express.network.await
import com.velmebex.express.network.idleUntil
import com.velmebex.express.network.signInConsumer
import com.velmebex.express.user.common.UserDataServiceFileImpl
import com.velmebex.express.web.FlashWebActivity
import com.velmebex.identity.certification.IdCardFragment
import com.velmebex.identity.certification.IdCertificationBizImplHelper
import com.velmebex.identity.work.UploadParamWork
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

/**
 * The identity screen as the home page opens it, under the app's own DI component, driving the
 * AppIdCertification it uses (IdCertificationBizImplHelper) against the server stand-in: the reason of
 * a rejection (findReject), and enabling COD (openCod: getPersonInfo / canOpenCod), which opens the
 * start-cod page only once the identity is approved.
 */
@RunWith(RobolectricTestRunner::class)
class IdentityCodScreenTest {

    private val app get() = RuntimeEnvironment.getApplication()

    private fun approval(accountId: String) = TestServer.server.state.table("approvals").last { it.get("account_id").asString == accountId }

    private fun openIdCardScreen() = Robolectric.buildActivity(UserShellActivity::class.java, Intent(app, UserShellActivity::class.java)
        .putExtra("fragment_class_name", IdCardFragment::class.java.canonicalName)
        .putExtra("params", Bundle().apply { putBoolean("show_right_text_skip", false); putInt("show_input", 1) })).setup().get()

    // 21 / C24. From the identity screen: a rejected identity gives the reviewer's reason and photos
    // (findReject); one that is not rejected is refused with the server's message, shown as given.
    // While the identity waits for review, enabling COD is refused (no start-cod page; the screen
    // closes as after a submission); once approved, the start-cod page opens and the app's stored
    // profile has COD registration.
    @Test
    fun rejectionReasonAndCodOnlyWhenApproved() {
        TestServer.server
        val users = UserDataServiceFileImpl(app) // the app's own storage of the signed-in user
        val user = signInConsumer("0123300101")
        users.saveUser(user)
        val accountId = user.profile!!.id!!.toString()
        val photos = listOf("front", "back").map { name ->
            val file = File(app.cacheDir, "$name.jpg").apply { writeBytes(ByteArray(64) { it.toByte() }) }
            await { UploadParamWork.uploadFile("${name}_9.jpg", file.path, null) }!!
        }
        assertTrue(await { UploadParamWork.approve(photos[0], photos[1], 1, "900101-14-5555", null, null, 2) })
        synchronized(TestServer.server.state) {
            approval(accountId).addProperty("approve_state", 3)
            approval(accountId).addProperty("remark", "The photo is blurred")
        }
        val service = IdCertificationBizImplHelper.getMessageService()

        val screen = openIdCardScreen()
        val reject = await { service.getApproveReject(screen) }!!
        assertEquals("The photo is blurred", reject.remark)
        assertEquals(photos, reject.image_info_list.map { it.object_key })

        synchronized(TestServer.server.state) { approval(accountId).addProperty("approve_state", 1) }
        assertNull(await { service.getApproveReject(screen) })
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Your identity was not rejected", ShadowToast.getTextOfLatestToast())

        service.openCod(screen.supportFragmentManager.fragments.single { it is IdCardFragment })
        idleUntil("the screen did not get there") { screen.isFinishing }
        assertNull(shadowOf(app).nextStartedActivity)
        assertEquals(false, users.getUser()!!.profile!!.register_cod_enabled)

        synchronized(TestServer.server.state) { approval(accountId).addProperty("approve_state", 2) }
        val again = openIdCardScreen()
        service.openCod(again.supportFragmentManager.fragments.single { it is IdCardFragment })
        idleUntil("the screen did not get there") { shadowOf(again).peekNextStartedActivityForResult() != null }
        val started = shadowOf(again).nextStartedActivityForResult
        assertEquals(FlashWebActivity::class.java.name, started.intent.component?.className)
        assertTrue(started.intent.getStringExtra(FlashWebActivity.WEB_PARAM_URL)!!.endsWith("start-cod"))
        assertEquals(true, users.getUser()!!.profile!!.register_cod_enabled)
    }
}
