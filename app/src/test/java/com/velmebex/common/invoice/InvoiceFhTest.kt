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
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubserver.InvoiceEndpoints
import java.time.LocalDateTime
import java.time.ZoneId

/** The "fh" invoice form: its own parcels, select all, submit; an application without parcels is refused. */
@RunWith(RobolectricTestRunner::class)
@Config(application = ExpressApplication::class)
class InvoiceFhTest {

    private fun at(day: Int) = LocalDateTime.parse("2026-11-%02dT09:30:00".format(day)).atZone(ZoneId.systemDefault()).toEpochSecond()

    @Test
    fun homeParcelsAreInvoicedApartFromTheStandardOnes() {
        val user = SignedInKaUser("invoice-fh")
        val state = user.server.state
        val a = InvoiceEndpoints.addInvoiceItem(state, user.accountId, "home", at(10), 3000, "H001", "Ann", "1 Main Road").get("id").asString
        val b = InvoiceEndpoints.addInvoiceItem(state, user.accountId, "home", at(11), 2000, "H002", "Ben", "2 Side Road").get("id").asString
        InvoiceEndpoints.addInvoiceItem(state, user.accountId, "standard", at(10), 700, "S001", "Cid", "3 Hill Street")
        val viewModel = InvoiceTitleViewModel(
            InvoiceTitleRepository(InvoiceTitleDataSource(user.module.provideFlashGetWayRetrofit(user.client)))
        )

        viewModel.homeGetList("2026-11-01", "2026-11-30", 1, 0)
        assertEquals(listOf(b, a), success(await(viewModel.homeGetList)).data.map { it.id })
        viewModel.homeSelectAll("2026-11-01", "2026-11-30")
        val all = success(await(viewModel.homeSelectAll))
        assertEquals(5000, all.invoice_amount)

        val personal = InvoiceData(2, "", "", 0, null, "", null, null, "", "0898765432", "ann@mail.test",
            "Ann Lee", "1 Main Road", "D2", "10120", "ID778899", all.ids!!.toList())
        viewModel.homeCreateInvoice(personal)
        success(await(viewModel.getHomeCreateInvoice()))
        val listed = viewModel.homeGetList.value
        viewModel.homeGetList("2026-11-01", "2026-11-30", 1, 0)
        assertEquals(emptyList<String>(), success(await(viewModel.homeGetList, listed)).data.map { it.id })

        val created = viewModel.getHomeCreateInvoice().value
        viewModel.homeCreateInvoice(personal.copy(ids = emptyList()))
        assertEquals("Please choose the parcels to invoice", fail(await(viewModel.getHomeCreateInvoice(), created)).message)
    }
}
