/*
 * Seeds two orders, lists them with getRecordList, cancels the newer one, reads the list again,
 * opens the older one's parcels and tries to cancel again. Every call waits through await. Later
 * assertions depend on earlier calls, because the cancel changes the second listing and causes the
 * final refusal.
 */
package com.velmebex.express.record

import com.velmebex.core.app.AppUrls
import com.velmebex.core.app.ExpressApplication
import com.velmebex.core.net.HttpClientProvider
import com.velmebex.core.net.ResponseData
import com.velmebex.core.net.ResponseListData
import com.velmebex.core.net.extensions.awaitFlashResponse
import com.velmebex.express.network.await
import com.velmebex.express.record.data.CustomerRecordData
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * My parcels: the record list (CRecordListFragment.getNetData) shows the user's orders newest first,
 * an order waiting for pickup is cancelled (cancelTask) and its parcels are listed (TaskListLoader);
 * cancelling it again is refused with the server's message.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = ExpressApplication::class)
class RecordListJobTest {

    /** As the record screens build it: the shared client over AppUrls.fetchCallUrl(). */
    private fun api(): ParcelAlterApi = Retrofit.Builder().client(HttpClientProvider.getClientInstance())
        .addConverterFactory(GsonConverterFactory.create())
        .baseUrl(AppUrls.fetchCallUrl()).build()
        .create(ParcelAlterApi::class.java)

    @Test
    fun ordersAreListedCancelledAndOpened() {
        val session = CTestSession("0123330001")
        val first = session.order("Aina", 1_700_000_000L, "Ben", "Chong")
        // Created 100000 later than the first, so it is the newer order.
        val second = session.order("Aina", 1_700_100_000L, "Dev")

        val records = await {
            api().getRecordList().awaitFlashResponse<ResponseListData<CustomerRecordData>>(true, true)
        }!!.data!!
        // Newest first: second comes before first.
        assertEquals(listOf(second, first), records.map { it.id })
        // Each record shows its first parcel's receiver, so the two-parcel order shows Ben.
        assertEquals(listOf("Dev", "Ben"), records.map { it.dst_name })
        // Orders seeded with status 1 read back with user_order_state 0.
        assertEquals(listOf(0, 0), records.map { it.user_order_state })

        assertEquals(1, await { api().cancelOrder(second).awaitFlashResponse<ResponseData<Any>>() }!!.code)
        val after = await { api().getRecordList().awaitFlashResponse<ResponseListData<CustomerRecordData>>(true, true) }!!.data!!
        // After cancelling, the record reads user_order_state 4 with state text "Cancelled".
        assertEquals(4, after.first { it.id == second }.user_order_state)
        assertEquals("Cancelled", after.first { it.id == second }.state)

        val parcels = await { api().getParcelList(first).awaitFlashResponse() }!!.data!!
        assertEquals(listOf("Ben", "Chong"), parcels.map { it.dst_name })
        // estimate_total_amount comes from the seeded total_amount: 650 + 750 = 1400.
        assertEquals(650L + 750L, parcels.sumOf { it.estimate_total_amount })

        // The second order is already cancelled, so the server refuses to cancel it again.
        val again = await { api().cancelOrder(second).awaitFlashResponse<ResponseData<Any>>() }!!
        assertEquals("This order can no longer be cancelled", again.message)
    }
}
