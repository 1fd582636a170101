/*
 * Checks the receiver address API against a per-test server session. Bodies built with fixed zone
 * codes are saved through ReceiverAddressApi, then read back through WarehouseApi's address list,
 * which both lists and searches them. Each test opens its own KaTestSession, so one test's rows
 * never show in the other.
 */
package com.velmebex.enterpriseuser

import com.velmebex.core.app.ExpressApplication
import com.velmebex.core.net.extensions.awaitFlashResponse
import com.velmebex.express.network.await
import com.velmebex.enterpriseuser.reciveraddress.ReceiverAddressApi
import com.velmebex.enterpriseuser.reciveraddress.data.AddReceiverAddressBody
import com.velmebex.enterpriseuser.warehouse.WarehouseApi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Receiver address form and book: receivers saved from the form (AddressFillFragment.submitAddress) are
 * listed and searched by the address book and the receiver chooser; a receiver without a name is refused.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = ExpressApplication::class)
class ReceiverJobTest {

    /**
     * Only the name, the two phones and the street address vary; the zone codes, postal code and
     * request id are the same for every receiver.
     */
    private fun receiver(name: String, phone: String, phone2: String?, address: String) = AddReceiverAddressBody(
        "MY07", "MY0701", "MY070101", address, "10200", name, phone, phone2, "req-1", null
    )

    @Test
    fun savedReceiversAreListedAndSearched() {
        val session = KaTestSession("receivers")
        val save = session.service(ReceiverAddressApi::class.java)
        // A code of 1 is taken as the save succeeding; each call is awaited before the next, so
        // the rows are saved in this order.
        assertEquals(1, await { save.addReceiverAddress(receiver("Farid", "0131234567", null, "12 Jalan Sungai")).awaitFlashResponse() }!!.code)
        assertEquals(1, await { save.addReceiverAddress(receiver("Gina", "0137654321", "0341234567", "8 Lorong Bukit")).awaitFlashResponse() }!!.code)

        // as BAddressBookFragment.loadAddressList / BChooseReceiverFragment
        val book = session.service(WarehouseApi::class.java)
        // Page 1 with an empty keyword lists every saved receiver, in the order they were saved.
        val all = await { book.getAddressList(1, "").awaitFlashResponse() }!!.data!!
        assertEquals(listOf("Farid", "Gina"), all.user_addrbooks.map { it.name })
        assertEquals("0341234567", all.user_addrbooks[1].phone2)
        assertEquals("MY0701", all.user_addrbooks[0].city_code)
        assertTrue(all.last_page)

        // The keyword is lower case and appears only in Gina's street address ("8 Lorong Bukit"),
        // so the match is on the address and ignores case.
        val found = await { book.getAddressList(1, "bukit").awaitFlashResponse() }!!.data!!
        assertEquals(listOf("Gina"), found.user_addrbooks.map { it.name })
    }

    @Test
    fun aReceiverWithoutANameIsRefused() {
        val session = KaTestSession("noname")
        val refused = await {
            session.service(ReceiverAddressApi::class.java).addReceiverAddress(receiver("", "0131234567", null, "12 Jalan Sungai")).awaitFlashResponse()
        }!!
        assertEquals("Please enter the receiver's name", refused.message)
        // The refusal leaves the receivers table empty, so nothing was half saved.
        assertTrue(session.rows("ka_receivers").isEmpty())
    }
}
