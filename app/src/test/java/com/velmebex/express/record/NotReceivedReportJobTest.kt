/*
 * Builds SuggestionViewModel over a repository and data source made from the receiver session's
 * php and app Retrofits, then calls saveCustomerInquiry and reads its observable result through
 * await. The sender session seeds three parcels into the shared server state: two go to the
 * receiver's phone and one to another number. Every submission posts to the same observable, so
 * each later wait is given the previous result, which lets it pick out the new answer.
 */
package com.velmebex.express.record

import com.velmebex.core.app.ExpressApplication
import com.velmebex.core.netx.SingleResult
import com.velmebex.express.network.TestServer
import com.velmebex.express.network.await
import com.velmebex.express.suggestion.SaveCustomerInquiryBody
import com.velmebex.express.suggestion.SuggestionDataSource
import com.velmebex.express.suggestion.SuggestionRepository
import com.velmebex.express.suggestion.viewmodel.SuggestionViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * A received parcel shown as signed that never arrived: the receiver reports it from the received
 * lists and searches (CReceivePackageSearchFragment, ReceivePackageSearchFragment,
 * MyReceiveParcelListFragment) through SuggestionViewModel.saveCustomerInquiry, built as
 * SingletonComponent builds it; a parcel not sent to them is refused with the server's message.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = ExpressApplication::class)
class NotReceivedReportJobTest {

    @Test
    fun receivedParcelsAreReportedAndAStrangersParcelIsRefused() {
        val sender = CTestSession("0123330041")
        sender.parcel("VBN0000001", "0123330042")
        sender.parcel("VBN0000002", "0123330042")
        // This parcel goes to a phone other than the receiver's, so it is the stranger's parcel
        // that is refused at the end.
        sender.parcel("VBN0000003", "0199999999")
        // CTestSession's init clears the user cache and saves its own user. Because the receiver
        // is created last, the cache now holds the receiver, not the sender.
        val receiver = CTestSession("0123330042")
        val viewModel = SuggestionViewModel(
            SuggestionRepository(SuggestionDataSource(receiver.phpRetrofit(), receiver.appRetrofit()))
        )

        viewModel.saveCustomerInquiry(SaveCustomerInquiryBody("VBN0000001"))
        val first = await(viewModel.saveCustomerInquiry)
        assertTrue(first is SingleResult.Success)
        viewModel.saveCustomerInquiry(SaveCustomerInquiryBody("VBN0000002"))
        assertTrue(await(viewModel.saveCustomerInquiry, first) is SingleResult.Success)
        // Locks the server state, as CTestSession does when it writes to it.
        val reported = synchronized(TestServer.server.state) {
            TestServer.server.state.table("inquiries").filter { it.get("account_id").asString == receiver.accountId }
        }
        // Filtering by the receiver's account skips inquiries left by other tests. The order
        // checked is the submission order.
        assertEquals(listOf("VBN0000001", "VBN0000002"), reported.map { it.get("pno").asString })

        val before = viewModel.saveCustomerInquiry.value
        viewModel.saveCustomerInquiry(SaveCustomerInquiryBody("VBN0000003"))
        // The cast throws if the answer is a Success, so this line also checks that the call
        // failed.
        val refused = await(viewModel.saveCustomerInquiry, before) as SingleResult.Fail
        // The parcel exists but was not sent to the receiver, and the server gives the same
        // message as for a missing parcel.
        assertEquals("The parcel was not found", refused.message)
    }
}
