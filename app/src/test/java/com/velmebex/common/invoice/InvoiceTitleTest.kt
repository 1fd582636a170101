package com.velmebex.common.invoice

import com.velmebex.express.network.await
import com.velmebex.common.invoice.SignedInKaUser.Companion.fail
import com.velmebex.common.invoice.SignedInKaUser.Companion.success
import com.velmebex.common.invoice.viewmodel.InvoiceTitleViewModel
import com.velmebex.core.app.ExpressApplication
import com.velmebex.express.invoice.InvoiceTitleDataSource
import com.velmebex.express.invoice.InvoiceTitleRepository
import com.velmebex.express.invoice.data.model.InvoiceRiseDetailBody
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Invoice titles: add two, list them, the default one fills the application, edit and delete; a wrong e-mail is refused. */
@RunWith(RobolectricTestRunner::class)
@Config(application = ExpressApplication::class)
class InvoiceTitleTest {

    private fun company(name: String, default: Boolean, id: String? = null, email: String = "tax@acme.test") =
        InvoiceRiseDetailBody(id = id, invoice_title_type = 1, company_type = 1, name = name, email = email,
            phone = "0812345678", company_tax_no = "1234567890123", country_code = "MY", province_code = "P1",
            city_code = "C1", district_code = "D1", detail_address = "9 Dock Road", default_title = default,
            postal_code = "10110")

    @Test
    fun titlesAreAddedListedEditedAndDeleted() {
        val user = SignedInKaUser("invoice-titles")
        val viewModel = InvoiceTitleViewModel(
            InvoiceTitleRepository(InvoiceTitleDataSource(user.module.provideFlashGetWayRetrofit(user.client)))
        )
        viewModel.createInvoiceRise(company("Acme Ltd", true))
        var last = success(await(viewModel.createInvoiceRise)).let { viewModel.createInvoiceRise.value }
        viewModel.createInvoiceRise(
            InvoiceRiseDetailBody(invoice_title_type = 2, name = "Ann Lee", email = "ann@mail.test", phone = "0898765432",
                personal_identity_no = "ID778899", country_code = "MY", province_code = "P1", city_code = "C1",
                district_code = "D2", detail_address = "1 Main Road", default_title = false, postal_code = "10120")
        )
        success(await(viewModel.createInvoiceRise, last))

        viewModel.getInvoiceTitleList(1)
        val titles = success(await(viewModel.invoiceTitleListResult))
        assertEquals(listOf("Acme Ltd", "Ann Lee"), titles.map { it.name })
        assertEquals(listOf("1234567890123", "ID778899"), titles.map { it.identity_or_tax_no })

        viewModel.defaultInvoiceRiseDetail()
        assertEquals("Acme Ltd", success(await(viewModel.getDefaultInvoiceRiseDetail())).name)

        val acme = titles[0].id
        viewModel.editInvoiceRise(company("Acme Holdings", true, acme))
        success(await(viewModel.editInvoiceRise))
        viewModel.invoiceRiseDetail(acme)
        assertEquals("Acme Holdings", success(await(viewModel.getInvoiceRiseDetail())).name)

        viewModel.deleteInvoiceRise(titles[1].id)
        success(await(viewModel.deleteInvoiceRise))
        val listed = viewModel.invoiceTitleListResult.value
        viewModel.getInvoiceTitleList(1)
        assertEquals(listOf("Acme Holdings"), success(await(viewModel.invoiceTitleListResult, listed)).map { it.name })

        last = viewModel.createInvoiceRise.value
        viewModel.createInvoiceRise(company("Bad Mail Co", false, email = "not-an-email"))
        assertEquals("Wrong e-mail format", fail(await(viewModel.createInvoiceRise, last)).message)
    }
}
