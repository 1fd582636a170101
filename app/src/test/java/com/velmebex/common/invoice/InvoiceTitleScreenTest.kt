/*
 * Drives the invoice title list and its add form through Robolectric as a freshly signed-in KA
 * account. The list screen's add button starts the form. The form gets a picked address as an
 * activity result, has its fields typed in, and is saved twice, first with a bad e-mail and then
 * with a valid one. The form's result is then fed back to the list, which must show the new title
 * in row 0. Both screens run in UserShellActivity, which hosts the fragment named by the
 * fragment_class_name extra. The looper is drained after each step that posts work, and both
 * network waits share one ten-second deadline.
 */
package com.velmebex.common.invoice

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velmebex.common.invoice.view.InvoiceView
import com.velmebex.express.address_lib.AddressSelectActivity
import com.velmebex.express.address_lib.AddressTableItem
import com.velmebex.express.base.ui.UserShellActivity
import com.velmebex.express.my.R
import com.velmebex.widget.tabview.UserTabView
import com.velmebex.widget.titlebar.TitleBar
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The invoice titles page as the application opens it: a company title is added (a wrong e-mail refused first) and listed. */
@RunWith(RobolectricTestRunner::class)
class InvoiceTitleScreenTest {

    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Runs the tasks queued on the main looper, so UI work posted by a click or a result takes
     * effect before the next check.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * setup() creates, starts and resumes the activity; the looper is then drained so work posted
     * during start-up has run.
     */
    private fun shell(intent: Intent) = Robolectric.buildActivity(UserShellActivity::class.java, intent).setup().get().also { idle() }

    @Test
    fun aCompanyTitleIsAddedAndListed() {
        // Signs in a new account and stores its session in the app's shared user cache, so the
        // screens' requests go out as that account; the instance itself is not needed afterwards.
        SignedInKaUser("invoice-titles")
        val titles = shell(Intent(app, UserShellActivity::class.java).putExtra("fragment_class_name", InvoiceTitleFragment::class.java.canonicalName))
        titles.findViewById<View>(R.id.new_invoice_title).performClick()
        // The intent the list started is kept: it builds the form here and is later the request
        // intent when the form's result is handed back.
        val addIntent = shadowOf(app).nextStartedActivity
        val form = shell(addIntent)
        // Each form field is an InvoiceView whose inner mEdit holds the typed text.
        fun field(id: Int, text: String) = form.findViewById<InvoiceView>(id).mEdit.setText(text)
        field(R.id._company_name_edit, "Acme Ltd")
        form.findViewById<UserTabView>(R.id._company_address_selector_edit).performClick()
        idle()
        val picker = shadowOf(app).nextStartedActivity
        assertEquals(AddressSelectActivity::class.java.name, picker.component?.className)
        // Answers the picker as AddressSelectActivity would, with the chosen AddressTableItem
        // under the address_item_key extra.
        shadowOf(form).receiveResult(picker, Activity.RESULT_OK, Intent().putExtra("address_item_key",
            AddressTableItem("Malaysia", "MY", "Selangor", "MY10", "Klang", "MY1004", "Port Klang", "MY100401", "42000")))
        idle()
        form.findViewById<EditText>(R.id._company_detail_address_edit).setText("9 Dock Road")
        field(R.id._company_tax_no_edit, "1234567890123")
        field(R.id._company_phone_edit, "0812345678")
        field(R.id._company_email_edit, "not-an-email")
        val save = form.findViewById<TitleBar>(R.id._edit_invoice_title).tvRight
        save.performClick()
        // The malformed e-mail is refused with the email_format_wrong toast, and the form stays
        // open for the second attempt.
        assertEquals(app.getString(R.string.email_format_wrong), ShadowToast.getTextOfLatestToast())

        field(R.id._company_email_edit, "tax@acme.test")
        Thread.sleep(650) // the button takes one tap in 600 ms
        save.performClick()
        // One deadline, ten seconds from here, bounds both waits below: the form finishing after
        // its save, and the list showing the new title.
        val end = System.currentTimeMillis() + 10_000
        while (!form.isFinishing && System.currentTimeMillis() < end) { idle(); Thread.sleep(5) }
        assertEquals(Activity.RESULT_OK, shadowOf(form).resultCode)

        // Hands the form's result intent to the list screen as the answer to addIntent; the list
        // then shows the added title, polled for below.
        shadowOf(titles).receiveResult(addIntent, Activity.RESULT_OK, shadowOf(form).resultIntent)
        val list = titles.findViewById<RecyclerView>(R.id.invoiceTitleRecycleView)
        fun firstName(): String? {
            // RecyclerView creates no view holders until it is measured and laid out, so each
            // check lays it out at 1080 by up to 1920 pixels before reading row 0.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
            list.layout(0, 0, 1080, 1920)
            return list.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<TextView>(R.id.tv_invoice_name)?.text?.toString()
        }
        while (firstName() != "Acme Ltd" && System.currentTimeMillis() < end) { idle(); Thread.sleep(5) }
        assertEquals("Acme Ltd", firstName())
    }
}
