/*
 * Checks the electronic receipt list from two sides against the test server. First, the view
 * model, built over the same Retrofit chain SingletonComponent wires, is asked for pages of a date
 * range. It must return only receipts inside the range, newest first, give an empty second page,
 * and refuse a range that ends before it starts. Second, the receipts screen, opened fresh, must
 * list a receipt for a parcel picked up today, and tapping its PDF link must start an ACTION_VIEW
 * intent for the server's PDF path.
 */
package com.velmebex.common.receipt

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.velmebex.common.HomeTestSupport
import com.velmebex.common.invoice.SignedInKaUser
import com.velmebex.express.network.await
import com.velmebex.common.invoice.SignedInKaUser.Companion.fail
import com.velmebex.common.invoice.SignedInKaUser.Companion.success
import com.velmebex.common.receipt.viewmodel.ElectrionicReceiptViewModel
import com.velmebex.express.receipt.ElectronicReceiptDataSource
import com.velmebex.express.my.R
import com.velmebex.express.receipt.ElectronicReceiptRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.InvoiceEndpoints
import java.time.LocalDateTime
import java.time.ZoneId

/**
 * Electronic receipts of a date range, newest first, each with a link (a parcel's pickup gives one, which the
 * receipts page opens in a browser); a range ending before it starts is refused.
 */
@RunWith(RobolectricTestRunner::class)
class ReceiptListTest {

    /**
     * Turns "yyyy-MM-ddTHH:mm" text into epoch seconds read in the system time zone, so pickup_at
     * comes back as the same hour and minute.
     */
    private fun at(text: String) = LocalDateTime.parse("${text}:00").atZone(ZoneId.systemDefault()).toEpochSecond()

    @Test
    fun receiptsOfTheRangeAreListed() {
        val user = SignedInKaUser("receipts")
        val state = user.server.state
        // Three receipts on days 3, 7 and 20 of the month; only the first two fall inside the 1–10
        // range asked for below.
        InvoiceEndpoints.addReceipt(state, user.accountId, at("2026-12-03T08:15"), "VB0", 900)
        InvoiceEndpoints.addReceipt(state, user.accountId, at("2026-12-07T16:40"), "VB0", 900)
        InvoiceEndpoints.addReceipt(state, user.accountId, at("2026-12-20T11:00"), "VB0", 900)
        // as SingletonComponent: ElectrionicReceiptViewModel(ElectronicReceiptRepository(ElectronicReceiptDataSource(phpRetrofit())))
        val viewModel = ElectrionicReceiptViewModel(
            ElectronicReceiptRepository(ElectronicReceiptDataSource(user.module.providePhpRetrofit(user.client)))
        )

        viewModel.getReceiptList("2026-12-01", "2026-12-10", 1)
        // await waits for receiptListResult to get a value, and success fails the test unless that
        // value is SingleResult.Success.
        val list = success(await(viewModel.receiptListResult)).list!!
        // Newest first: the day-7 receipt comes before the day-3 one.
        assertEquals(listOf("2026-12-07 16:40", "2026-12-03 08:15"), list.map { it.pickup_at })
        assertTrue(list.all { it.short_url!!.startsWith("http://") })

        // The current value is passed to await, so it waits for a result newer than this one
        // instead of returning the old one.
        var before = viewModel.receiptListResult.value
        viewModel.getReceiptList("2026-12-01", "2026-12-10", 2)
        // Page 2 of the same range is empty, since both matching receipts came on page 1.
        assertEquals(0, success(await(viewModel.receiptListResult, before)).list!!.size)

        before = viewModel.receiptListResult.value
        viewModel.getReceiptList("2026-12-10", "2026-12-01", 1)
        assertEquals("The end date is before the start date", fail(await(viewModel.receiptListResult, before)).message)

        // today's pickup: the page opens on today, and the row's PDF link leaves the app for a browser
        val pno = user.parcel("Ann", 900, "pickup", "deliver")
        // Opened with no extras, the screen shows today, so only the parcel just picked up
        // appears.
        val page = Robolectric.buildActivity(ElectronicReceiptActivity::class.java).setup().get()
        val rows = page.findViewById<RecyclerView>(R.id.recyclerRecordView)
        // Rows appear only after the screen's request answers, so the test polls until exactly one
        // is shown.
        HomeTestSupport.waitFor { rows.childCount == 1 }
        rows.getChildAt(0).findViewById<View>(R.id.pick_up_pdf).performClick()
        val view = shadowOf(page).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        // The receipt id is read from the server's receipts row for that parcel number; the opened
        // link must be the server's PDF path for it.
        val id = state.find("receipts", "pno", pno).get("id").asString
        assertEquals(user.server.url() + "oms/customer/app/receipt/$id.pdf", view.dataString)
    }
}
