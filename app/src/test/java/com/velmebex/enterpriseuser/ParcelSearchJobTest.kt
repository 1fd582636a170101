/*
 * Drives ParcelViewModel directly, with no screen, against the in-process TestServer, whose
 * parcels table the test fills by hand. The OkHttp client and Retrofit come from NetworkModule's
 * own provider methods, so requests carry the same interceptors as the app's. Three searches run
 * in turn on the same view model. Each await after the first is given the previous result, so the
 * next answer can be told apart from the last one on the same LiveData.
 */
package com.velmebex.enterpriseuser

import com.google.gson.JsonObject
import com.velmebex.core.app.ExpressApplication
import com.velmebex.core.netx.SingleResult
import com.velmebex.express.network.NetworkModule
import com.velmebex.express.network.TestServer
import com.velmebex.express.network.await
import com.velmebex.express.parcel.ParcelDataSource
import com.velmebex.express.parcel.ParcelRepository
import com.velmebex.express.parcel.ParcelViewModel
import com.velmebex.express.parcel.data.ParcelSearchBody
import com.velmebex.express.user.api.UserCacheService
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/**
 * A KA customer searches its parcels as PackageSearchFragment (sent, "MY_SEND") and
 * ReceivePackageSearchFragment (received, "SEND_TO_ME") do, through ParcelViewModel built as
 * SingletonComponent builds it; a blank search is refused with the server's message, shown as a toast.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = ExpressApplication::class)
class ParcelSearchJobTest {

    @Test
    fun sentAndReceivedParcelsAreFoundAndABlankSearchIsRefused() {
        val session = KaTestSession("ka-search-" + System.nanoTime())
        // The account's mobile decides which parcels count as received under "SEND_TO_ME"; here
        // that is the row whose dst_phone is 0139990001.
        TestServer.server.state.find("accounts", "id", session.accountId).addProperty("mobile", "0139990001")
        // The "011222" search must match first (0112223333) and second (0112224444). It must skip
        // this account's 0175550000, and it must skip 0112225555 because that row belongs to
        // another account.
        val first = parcel(session.accountId, "0112223333")
        val second = parcel(session.accountId, "0112224444")
        parcel(session.accountId, "0175550000")
        val received = parcel("someone-else", "0139990001")
        parcel("someone-else", "0112225555")

        val module = NetworkModule()
        val cache = UserCacheService.getInstance()
        // The interceptors are built from UserCacheService's instance, as the app builds them.
        val client = module.provideOkHttpClient(
            RuntimeEnvironment.getApplication(), module.provideInterceptors(cache), module.provideNetworkInterceptors()
        )
        val vm = ParcelViewModel(ParcelRepository(ParcelDataSource(module.provideFlashGetWayRetrofit(client))))

        vm.parcelSearch(ParcelSearchBody("011222", "MY_SEND"))
        // A Fail here would throw ClassCastException instead of giving an assertion message.
        val sent = await(vm.parcelSearch) as SingleResult.Success
        assertEquals(setOf(first, second), sent.data!!.map { it.pno }.toSet())

        vm.parcelSearch(ParcelSearchBody("0139990001", "SEND_TO_ME"))
        val mine = await(vm.parcelSearch, sent) as SingleResult.Success
        assertEquals(listOf(received), mine.data!!.map { it.pno })

        // A single space is sent as-is. The refusal's text comes back in the Fail and is also
        // toasted.
        vm.parcelSearch(ParcelSearchBody(" ", "MY_SEND"))
        val refused = await(vm.parcelSearch, mine) as SingleResult.Fail
        assertEquals("Please enter a tracking number or phone", refused.message)
        assertEquals("Please enter a tracking number or phone", ShadowToast.getTextOfLatestToast())
    }

    /** A parcel row as the order endpoints keep it; returns its number. */
    private fun parcel(accountId: String, dstPhone: String): String {
        val state = TestServer.server.state
        // The pno is "VBK", then the state's next "pno" id, then nanoTime mod 100000. This keeps
        // numbers apart across runs on the same server state.
        val pno = "VBK" + state.nextId("pno") + System.nanoTime() % 100000
        state.table("parcels").add(JsonObject().apply {
            addProperty("pno", pno)
            // The literal "none" fills order_id, so the row is tied to no order.
            addProperty("order_id", "none")
            addProperty("account_id", accountId)
            addProperty("dst_name", "Receiver $dstPhone")
            addProperty("dst_phone", dstPhone)
        })
        return pno
    }
}
