package com.velmebex.common.compensation

import com.velmebex.common.invoice.SignedInKaUser
import com.velmebex.core.app.AppUrls
import com.velmebex.core.app.ExpressApplication
import com.velmebex.core.net.HttpClientProvider
import com.velmebex.enterpriseuser.record.ParcelExceptionBody
import com.velmebex.enterpriseuser.record.RecordService
import com.velmebex.core.net.extensions.awaitFlashResponse
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import stubserver.InvoiceEndpoints

/**
 * The two claim tabs and a claim's detail, through the claims API as the screens build it (a delivered parcel's
 * claim filed as its "Get payment" files it); another's claim is refused.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = ExpressApplication::class)
class CompensationListTest {

    @Test
    fun claimsAreListedByStateWithTheirDetail() = runBlocking {
        val user = SignedInKaUser("claimant")
        val state = user.server.state
        InvoiceEndpoints.addClaim(state, user.accountId, "PC001", 5000, 1)
        val claimed = user.parcel("Bo", 1500, "pickup", "deliver")
        val records = Retrofit.Builder().client(HttpClientProvider.getClientInstance())
            .addConverterFactory(GsonConverterFactory.create()).baseUrl(AppUrls.fetchCallUrl()).build().create(RecordService::class.java)
        assertEquals(1, records.reportParcelException(claimed, ParcelExceptionBody("1")).awaitFlashResponse()!!.code)
        val paid = InvoiceEndpoints.addClaim(state, user.accountId, "PC003", 2500, 2).get("id").asString
        val others = InvoiceEndpoints.addClaim(state, "someone-else", "PC004", 100, 1).get("id").asString
        val service = compensationService()

        val compensating = service.claimList(1, 1).awaitFlashResponse()!!.data!!
        assertEquals(listOf("PC001", claimed), compensating.map { it.pno })
        val compensated = service.claimList(2, 1).awaitFlashResponse()!!.data!!
        assertEquals(listOf(paid), compensated.map { it.claim_id })
        assertEquals("1", compensated[0].show_claim_detail)

        val detail = service.claimDetail(paid).awaitFlashResponse()!!.data!!
        assertEquals("PC003", detail.pno)
        assertEquals(2500, detail.money)
        assertEquals(3, detail.schedule!!.size)
        assertEquals(3, detail.current_step)

        assertEquals("No such claim", service.claimDetail(others).awaitFlashResponse(false)!!.message)
    }
}
