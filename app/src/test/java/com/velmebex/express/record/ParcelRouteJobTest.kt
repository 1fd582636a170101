package com.velmebex.express.record

import com.google.gson.JsonObject
import com.velmebex.common.inquire.InquireApi
import com.velmebex.core.app.AppUrls
import com.velmebex.core.app.ExpressApplication
import com.velmebex.core.net.HttpClientProvider
import com.velmebex.core.net.ResponseListData
import com.velmebex.core.net.extensions.awaitFlashResponse
import com.velmebex.express.network.TestServer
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
 * My parcels, detail: a record row with a parcel number opens CParcelDetailFragment, which loads the
 * parcel's route page (getNetData: InquireApi over the "pub" URL); an unknown number is refused with
 * the server's message and the screen keeps the values from its arguments.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = ExpressApplication::class)
class ParcelRouteJobTest {

    /** As CParcelDetailFragment.getNetData builds it. */
    private fun inquireApi(): InquireApi = Retrofit.Builder()
        .client(HttpClientProvider.getClientInstance())
        .addConverterFactory(GsonConverterFactory.create())
        .baseUrl(AppUrls.fetchCallUrl(true, "pub") ?: AppUrls.fetchCallUrl())
        .build()
        .create(InquireApi::class.java)

    @Test
    fun recordRowOpensItsParcelRoutes() {
        val session = CTestSession("0123330002")
        val orderId = session.order("Aina", 1_700_000_000L, "Ben", "Chong")
        val records = await {
            Retrofit.Builder().client(HttpClientProvider.getClientInstance())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(AppUrls.fetchCallUrl()).build()
                .create(ParcelAlterApi::class.java).getRecordList()
                .awaitFlashResponse<ResponseListData<CustomerRecordData>>(true, true)
        }!!.data!!
        val pno = records.first { it.id == orderId }.pno!!
        synchronized(TestServer.server.state) {
            TestServer.server.state.table("parcel_routes").add(JsonObject().apply {
                addProperty("pno", pno)
                addProperty("route_action", "PICKUP")
                addProperty("message", "Picked up by the courier")
                addProperty("routed_at", 1_700_000_100L)
            })
        }

        val data = await { inquireApi().inquireRouteInfo(pno, false, true).awaitFlashResponse() }!!
        assertEquals(1, data.code)
        assertEquals(pno, data.data!!.pno_display)
        assertEquals(listOf("PLACED", "PICKUP"), data.data!!.parcel_routes!!.map { it.route_action })

        val refused = await { inquireApi().inquireRouteInfo("VB404", false, true).awaitFlashResponse() }!!
        assertEquals("The parcel was not found", refused.message)
    }
}
