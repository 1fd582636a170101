/*
 * Drives InvoiceTitleViewModel over the stub server's invoice items for one KA user. Items are
 * seeded on chosen days, listed by date range, all selected, and submitted as one InvoiceData.
 * Each step's result is awaited on the view model's LiveData, and the earlier value is passed
 * where one exists so a stale result isn't read as the answer. Submitting the same ids again is
 * refused, and a parcel delivered today shows up in today's list.
 */
package com.velmebex.common.invoice

import com.velmebex.express.network.await
import com.velmebex.common.invoice.SignedInKaUser.Companion.fail
import com.velmebex.common.invoice.SignedInKaUser.Companion.success
import com.velmebex.common.invoice.viewmodel.InvoiceTitleViewModel
import com.velmebex.core.app.ExpressApplication
import com.velmebex.express.invoice.InvoiceData
import com.velmebex.express.invoice.InvoiceTitleDataSource
import com.velmebex.express.invoice.InvoiceTitleRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubserver.InvoiceEndpoints
import java.time.LocalDateTime
import java.time.ZoneId

/**
 * Applying for an invoice: list a date range's parcels (a delivered parcel among them), select all, submit; a
 * second submit is refused.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = ExpressApplication::class)
class InvoiceApplyTest {

    /**
     * Turns a fixed day of one month at 10:00 local time into epoch seconds. The day is
     * zero-padded to two digits, so 2 becomes 02 and the string parses as an ISO local date-time.
     */
    private fun at(day: Int) = LocalDateTime.parse("2026-12-%02dT10:00:00".format(day)).atZone(ZoneId.systemDefault()).toEpochSecond()

    @Test
    fun parcelsOfTheRangeAreInvoicedOnce() {
        val user = SignedInKaUser("invoice-apply")
        val state = user.server.state
        // The first item carries two parcels and 4500, and the second carries one parcel and 1250.
        // The third, on day 9, lies outside the range, which ends on day 5.
        val first = InvoiceEndpoints.addInvoiceItem(state, user.accountId, "standard", at(2), 4500,
            "P001", "Ann", "1 Main Road", "P002", "Ben", "2 Side Road").get("id").asString
        val second = InvoiceEndpoints.addInvoiceItem(state, user.accountId, "standard", at(4), 1250,
            "P003", "Cid", "3 Hill Street").get("id").asString
        InvoiceEndpoints.addInvoiceItem(state, user.accountId, "standard", at(9), 999, "P004", "Dee", "4 Far Lane")
        // as SingletonComponent: InvoiceTitleViewModel(InvoiceTitleRepository(InvoiceTitleDataSource(flashGateWayRetrofit())))
        val viewModel = InvoiceTitleViewModel(
            InvoiceTitleRepository(InvoiceTitleDataSource(user.module.provideFlashGetWayRetrofit(user.client)))
        )

        viewModel.getList("2026-12-01", "2026-12-05", 1, 0)
        val page = success(await(viewModel.getList))
        // Newer items come first: the day-4 item is listed before the day-2 one, which puts the
        // first item at index 1.
        assertEquals(listOf(second, first), page.data.map { it.id })
        assertEquals(listOf("P001", "P002"), page.data[1].customer_invoice_details!!.map { it.pno })
        assertTrue(page.last_page)

        viewModel.selectAll("2026-12-01", "2026-12-05")
        val all = success(await(viewModel.selectAll))
        assertEquals(setOf(first, second), all.ids)
        assertEquals(2, all.invoice_num)
        // Both items in range are counted, 4500 + 1250 = 5750; the day-9 item's 999 is not.
        assertEquals(5750, all.invoice_amount)

        val application = InvoiceData(1, "Acme Ltd", "0812345678", 1, null, "9 Dock Road", "D1", "10110",
            "1234567890123", "", "billing@acme.test", "", "", null, null, "", all.ids!!.toList())
        viewModel.createInvoice(application)
        success(await(viewModel.getCreateInvoice()))

        // Kept so the wait below skips the page that is already posted.
        val before = viewModel.getList.value
        viewModel.getList("", "", 1, 1)
        assertEquals(setOf(first, second), success(await(viewModel.getList, before)).data.map { it.id }.toSet())

        val created = viewModel.getCreateInvoice().value
        viewModel.createInvoice(application)
        // The refusal names the first id of the selected set.
        assertEquals("This parcel has already been invoiced: ${all.ids!!.first()}", fail(await(viewModel.getCreateInvoice(), created)).message)

        val delivered = user.parcel("Eve", 900, "pickup", "deliver")
        val listed = viewModel.getList.value
        // The parcel delivered today appears as the only item in today's range, holding just its
        // own number.
        viewModel.getList(SignedInKaUser.today(), SignedInKaUser.today(), 1, 0)
        assertEquals(listOf(delivered), success(await(viewModel.getList, listed)).data.single().customer_invoice_details!!.map { it.pno })
    }
}
