package com.velmebex.common

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.velmebex.express.base.ui.UserShellActivity
import com.velmebex.enterpriseuser.KaTestSession
import com.velmebex.enterpriseuser.main.BDeliveryFragment
import com.velmebex.express.my.R
import money.MoneyFormatter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * The voucher lookup of the shared order base (DeliveryFragment, on its enterprise page
 * BDeliveryFragment; nothing in the app opens that page, so it is shown in UserShellActivity, the
 * shell its own screens use): two valid vouchers show their value and end date and keep the value
 * for the order; an ended one is refused with a code (not an HTTP error), for which the code shows
 * nothing and leaves the shown voucher as it was; the subject hint shows the code's own text.
 */
@RunWith(RobolectricTestRunner::class)
class DeliveryVoucherTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun vouchersAreLookedUpOnTheOrderForm() {
        KaTestSession("voucher-" + System.nanoTime()).saveIn(app)
        val intent = Intent(app, UserShellActivity::class.java)
            .putExtra("fragment_class_name", BDeliveryFragment::class.java.canonicalName)
            .putExtra("params", Bundle())
        val page = Robolectric.buildActivity(UserShellActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        page.findViewById<View>(R.id.tv_subject_explain).performClick()
        assertEquals(app.getString(R.string.subject_explain_detail), ShadowToast.getTextOfLatestToast())

        page.findViewById<View>(R.id.voucherView).performClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        val number = dialog.findViewById<EditText>(R.id.etInputVoucher)
        val shown = dialog.findViewById<TextView>(R.id.tvVoucherNo)
        fun lookUp(voucher: String, before: Any?) {
            number.setText(voucher)
            number.onEditorAction(EditorInfo.IME_ACTION_DONE)
            HomeTestSupport.waitFor { shown.tag != before }
        }

        lookUp("VB1000", null)
        assertEquals(1000, shown.tag)
        assertTrue(shown.text.toString().startsWith("Voucher value " + MoneyFormatter.getMoneyText(1000) + "฿, valid until "))
        assertTrue(dialog.findViewById<View>(R.id.tvConfirm).isEnabled)
        lookUp("VB500", 1000)
        assertEquals(500, shown.tag)

        // A refused voucher: the answer (code 100701) closes the progress dialog and the code shows
        // nothing (its red text is only for an HTTP error status): no toast, the last voucher stays.
        val before = shown.text.toString()
        ShadowToast.reset()
        val lastProgress = ShadowDialog.getLatestDialog()
        number.setText("VBOLD")
        number.onEditorAction(EditorInfo.IME_ACTION_DONE)
        HomeTestSupport.waitFor { ShadowDialog.getLatestDialog().let { it is ProgressDialog && it !== lastProgress && !it.isShowing } }
        assertEquals(500, shown.tag)
        assertEquals(before, shown.text.toString())
        assertEquals(null, ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.findViewById<View>(R.id.tvConfirm).isEnabled)
    }
}
