/*
 * Drives CouponLayout in a bare activity. Each click on the coupon row opens a dialog whose
 * confirm button is enabled only for non-empty text, and each confirm or cancel reports through
 * confirmCallback. openDialog clicks the row, idles the main looper so the dialog is shown, and
 * returns the root view of that dialog's edit field. The looper is idled again after each confirm
 * or cancel before the layout's code is read.
 */
package com.velmebex.express.order

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.velmebex.core.app.ExpressApplication
import com.velmebex.express.coupon.CouponLayout
import com.velmebex.express.my.R
import me.yokeyword.fragmentation.SupportActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** J25: enter a coupon code through the coupon row and its dialog. */
@RunWith(RobolectricTestRunner::class)
@Config(application = ExpressApplication::class)
class OrderCouponTest {

    private fun openDialog(layout: CouponLayout): View {
        layout.findViewById<View>(R.id._coupon_layout).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The dialog is reached through the latest shown dialog rather than through the layout,
        // and the root of its edit field gives access to the confirm and cancel buttons.
        return ShadowDialog.getLatestDialog().findViewById<View>(R.id._edit).rootView
    }

    @Test
    fun confirmsCodesAndRefusesAnEmptyOne() {
        val activity = Robolectric.buildActivity(SupportActivity::class.java).setup().get()
        val layout = CouponLayout(activity)
        activity.setContentView(layout)
        val confirmed = mutableListOf<String>()
        layout.confirmCallback = { confirmed.add(it) }

        for (code in listOf("SAVE10", "FREESHIP")) {
            val dialog = openDialog(layout)
            val edit = dialog.findViewById<EditText>(R.id._edit)
            val confirm = dialog.findViewById<TextView>(R.id._confirm)
            // Clearing the field first puts each pass in the empty state, whatever text the dialog
            // opens with.
            edit.setText("")
            // An empty code cannot be confirmed.
            assertFalse(confirm.isEnabled)
            edit.setText(code)
            assertTrue(confirm.isEnabled)
            confirm.performClick()
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(code, layout.getCouponCode())
        }
        // Cancel drops the code.
        openDialog(layout).findViewById<TextView>(R.id._cancel).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Cancel also reports, with an empty code, so two confirms and one cancel leave three
        // entries, and the layout's code ends up empty.
        assertEquals(listOf("SAVE10", "FREESHIP", ""), confirmed)
        assertEquals("", layout.getCouponCode())
    }
}
