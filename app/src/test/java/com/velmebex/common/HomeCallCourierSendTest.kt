package com.velmebex.common

import android.app.ProgressDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.velmebex.common.call.CallBody
import com.velmebex.common.call.SaveInfo
import com.velmebex.common.call.sendCall
import com.velmebex.core.app.ExpressApplication
import com.velmebex.enterpriseuser.task.FormattedAddressData
import com.velmebex.express.my.R
import com.velmebex.express.user.api.UserCacheService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import profile.AppProfileUtils

/**
 * The call-courier screen's send step (sendCall, as sendCallCourier and the service-point list run it):
 * the call is recorded for the signed-in user, the details are kept for the next visit under the
 * user's id and the screen closes; a call the server refuses shows its message and keeps nothing.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = ExpressApplication::class)
class HomeCallCourierSendTest {

    private val address = FormattedAddressData(3.138, 101.687, "Jalan Tun Sambanthan", "50470", "MY", "Malaysia")

    /** As CallCourierFragment.getCallBody builds it, the store left for the server to choose. */
    private fun body(phone: String, parcels: String) = CallBody(
        "", "Aminah", phone, "MY", "14", "1401", "140101", "(12A),Jalan Tun Sambanthan",
        "50470", "3.138", "101.687", parcels, "Fragile；Box(x2)", null
    )

    /** Runs the send as the screens do, in the fragment's lifecycle scope on the main thread, until it ends. */
    private fun send(fragment: Fragment, block: suspend () -> Unit) {
        var done = false
        fragment.lifecycleScope.launchWhenCreated {
            block()
            done = true
        }
        HomeTestSupport.waitFor { done }
    }

    private fun screen(): Pair<FragmentActivity, Fragment> {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = Fragment()
        activity.supportFragmentManager.beginTransaction().add(fragment, "call").commitNow()
        return activity to fragment
    }

    @Test
    fun theCallIsSentAndItsDetailsKept() {
        val accountId = HomeTestSupport.signIn("send-call-user")
        val (activity, fragment) = screen()
        val saveInfo = SaveInfo(address, "Aminah", "0123456789", "12A")

        send(fragment) {
            sendCall(body("0123456789", "3"), ProgressDialog(activity), fragment, UserCacheService.getInstance(), saveInfo)
        }

        assertTrue(activity.isFinishing)
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.callCourierSuccess), ShadowToast.getTextOfLatestToast())
        val ticket = HomeTestSupport.server.state.table("pickup_tickets").last { it.get("account_id")?.asString == accountId }
        assertEquals("KL Central Point", ticket.get("pickup_store_name").asString)
        assertEquals("3", ticket.get("pkg_num").asString)
        assertEquals(saveInfo, AppProfileUtils.getAnyObject(accountId, SaveInfo::class.java))
    }

    @Test
    fun aRefusedCallShowsTheServerMessageAndKeepsNothing() {
        val accountId = HomeTestSupport.signIn("short-phone-user")
        val (activity, fragment) = screen()

        send(fragment) {
            sendCall(body("01234", "1"), ProgressDialog(activity), fragment, UserCacheService.getInstance(), SaveInfo(address, "Aminah", "01234", null))
        }

        assertEquals("Please enter a valid phone number", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        assertNull(AppProfileUtils.getAnyObject(accountId, SaveInfo::class.java))
    }
}
