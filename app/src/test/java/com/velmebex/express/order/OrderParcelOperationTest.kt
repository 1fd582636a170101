/*
 * Exercises urging a parcel's delivery from OperationDialog against the test server. newParcel
 * creates a real order through TaskService and returns its parcel number. urge opens the sheet for
 * a number, clicks the urge entry, and idles the main looper until the sheet closes and a new
 * alert appears; for an expected refusal it waits a fixed time instead. The first test urges two
 * new parcels, the first one twice, and reads each confirmation. The second shows that an unknown
 * number leaves the sheet open with no new alert, then reads the refusal from OperationService
 * directly.
 */
package com.velmebex.express.order

import android.app.AlertDialog
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.velmebex.common.operation.OperationService
import com.velmebex.common.operation.ReminderBody
import com.velmebex.core.app.ExpressApplication
import com.velmebex.core.net.extensions.awaitFlashResponse
import com.velmebex.enterpriseuser.task.MeowReqBody
import com.velmebex.enterpriseuser.task.TaskService
import com.velmebex.express.my.R
import com.velmebex.express.operation.OperationDialog
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog

/** J12: urge the delivery of parcels from the operation sheet (OperationService.reminder). */
@RunWith(RobolectricTestRunner::class)
@Config(application = ExpressApplication::class)
class OrderParcelOperationTest {

    /**
     * runBlocking lets the suspending create call run in the test's plain flow; the chain of !!
     * fails the test if the server returns no data or no parcel number.
     */
    private fun newParcel(receiver: String): String = runBlocking {
        val body = MeowReqBody(
            null, name = "Warehouse A", phone = "0123456789", src_country_code = "MY", src_province_code = "MY01",
            src_city_code = "MY0101", src_district_code = "", src_detail_address = "1 Jalan Ampang", src_postal_code = "50450",
            is_add_addr_book = false, dst_name = receiver, dst_phone = "0198765432", dst_country_code = "MY",
            dst_province_code = "MY02", dst_city_code = "MY0201", dst_district_code = "", dst_postal_code = "10000",
            dst_detail_address = "8 Lebuh Pantai", mac = "", rcv_cod_enabled = false, rcv_cod_amount = null,
            freight_insure_enabled = false, insured = false, insure_declare_value = null, express_category = 1,
            recommendRequestId = null, addrCoreId = null, remark = "", device_type = "", user_account = "",
            report_id = null, opd_insure_enabled = false, settlement_type = 1, order_item_info_list = null,
            otherArticleDesc = null
        )
        OrderTestSupport.service(TaskService::class.java).createReceiptOrder(body).awaitFlashResponse()!!.data!!.meow_pno!!
    }

    /** Opens the sheet for the parcel, taps "urge" and waits for the sheet to close or the server to refuse. */
    private fun urge(activity: FragmentActivity, pno: String, type: Int, refused: Boolean = false): OperationDialog {
        // The latest alert before the click is kept, so a new one can be told apart by identity.
        val before = ShadowAlertDialog.getLatestAlertDialog()
        val dialog = OperationDialog(activity, pno = pno, type = type)
        dialog.findViewById<View>(R.id._reminder).performClick()
        // A refusal changes nothing to wait for, so the wait then ends 1.5 s after the click.
        // Otherwise only a closed sheet plus a new alert ends it, within idleUntil's 10 s limit.
        val end = System.currentTimeMillis() + 1_500
        OrderTestSupport.idleUntil {
            (!dialog.isShowing && ShadowAlertDialog.getLatestAlertDialog() !== before) || (refused && System.currentTimeMillis() > end)
        }
        return dialog
    }

    @Test
    fun urgesTheDeliveryOfTwoParcels() {
        OrderTestSupport.signInKa()
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val first = newParcel("Aina")
        val second = newParcel("Badrul")
        // The first parcel is urged again last, so the final alert reports it as urged twice.
        for ((pno, type) in listOf(first to OperationDialog.TYPE_FIRST, second to OperationDialog.TYPE_SECOND, first to OperationDialog.TYPE_FIRST)) {
            val dialog = urge(activity, pno, type)
            assertFalse(dialog.isShowing)
            val shown = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
            val message = org.robolectric.Shadows.shadowOf(shown).message.toString()
            assertTrue(message, message.startsWith("The courier has been urged to deliver parcel $pno"))
        }
        // The latest alert is the one from the second urge of the first parcel.
        val again = org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).message.toString()
        assertTrue(again, again.endsWith("(urged 2 times)"))
    }

    @Test
    fun anUnknownParcelIsRefusedAndTheSheetStaysOpen() {
        OrderTestSupport.signInKa()
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val before = ShadowAlertDialog.getLatestAlertDialog()
        // This number was never created, so the server is expected to refuse the urge.
        val dialog = urge(activity, "VB9999999999", OperationDialog.TYPE_FIRST, refused = true)
        assertTrue(dialog.isShowing)
        // Compared by identity: the refused urge showed no alert of its own.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() === before)
        // The same request is sent directly, with ReminderBody(1), to read the refusal's code and
        // message.
        val answer = runBlocking {
            OrderTestSupport.service(OperationService::class.java).reminder("VB9999999999", ReminderBody(1)).awaitFlashResponse()!!
        }
        assertEquals(3001, answer.code)
        assertEquals("No such parcel: VB9999999999", answer.message)
    }
}
