package com.velmebex.express.record

import com.velmebex.common.inquire.InquireApi
import com.velmebex.core.app.AppUrls
import com.velmebex.core.app.ExpressApplication
import com.velmebex.core.net.HttpClientProvider
import com.velmebex.core.net.ResponseListData
import com.velmebex.core.net.extensions.awaitFlashResponse
import com.velmebex.express.network.await
import com.velmebex.express.network.postToServer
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
 * parcel's route page (getNetData: InquireApi over the "pub" URL), with the steps of its pickup and
 * delivery; an unknown number is refused with the server's message and the screen keeps the values from its arguments.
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
        // the courier's side moves it on, with the request the README names
        for (action in listOf("pickup", "deliver")) assertEquals(1, postToServer("courier/$action?pno=$pno", "").get("code").asInt)

        val data = await { inquireApi().inquireRouteInfo(pno, false, true).awaitFlashResponse() }!!
        assertEquals(1, data.code)
        assertEquals(pno, data.data!!.pno_display)
        assertEquals("Signed", data.data!!.state_text)
        assertEquals(listOf("PLACED", "PICKUP", "DELIVERED"), data.data!!.parcel_routes!!.map { it.route_action })
        assertEquals("Ben", data.data!!.sign_info!!.signer)

        val refused = await { inquireApi().inquireRouteInfo("VB404", false, true).awaitFlashResponse() }!!
        assertEquals("The parcel was not found", refused.message)
    }
}
