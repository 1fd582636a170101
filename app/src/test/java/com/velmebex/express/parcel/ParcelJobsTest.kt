package com.velmebex.express.parcel

import org.robolectric.RuntimeEnvironment
import com.google.gson.JsonObject
import com.velmebex.core.app.ExpressApplication
import com.velmebex.core.netx.SingleResult
import com.velmebex.express.network.NetworkModule
import com.velmebex.express.network.TestServer
import com.velmebex.express.network.awaitNext
import com.velmebex.express.network.signInConsumer
import com.velmebex.express.parcel.data.ParcelDetailBody
import com.velmebex.express.parcel.data.ParcelInfoListBody
import com.velmebex.express.parcel.data.ParcelSearchBody
import com.velmebex.express.parcel.query.api.QuerySaveCustomerInquiryBody
import com.velmebex.express.parcel.query.repository.ParcelQueryRepositoryImpl
import com.velmebex.express.user.api.UserCacheService
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/**
 * Parcel details, lists, search (ParcelViewModel over ParcelRepository and ParcelDataSource) and routes
 * (ParcelQueryRepositoryImpl), built as SingletonComponent builds them on NetworkModule's Retrofits,
 * against the server stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = ExpressApplication::class)
class ParcelJobsTest {

    private val cache get() = UserCacheService.getInstance()
    private val module = NetworkModule()
    private val client by lazy {
        module.provideOkHttpClient(RuntimeEnvironment.getApplication(), module.provideInterceptors(cache), module.provideNetworkInterceptors())
    }

    @Before
    fun startServer() {
        TestServer.server
        cache.cleanUser()
    }

    // 19. The sender's parcels, a search among them, one sent to the user, and the phones of a parcel;
    // another account's parcel is refused with the server's message, shown as a toast.
    @Test
    fun parcelDetailsListsAndSearch() {
        val me = signInConsumer("0123100001")
        val a = parcel(me.profile!!.id!!.toString(), "Ali", "0111000001", "MY140101")
        val b = parcel(me.profile!!.id!!.toString(), "Siti", "0122000002", "MY100101")
        val fromOther = parcel("someone-else", "Me", "0123100001", "MY140102")
        val notMine = parcel("someone-else", "Ben", "0133000003", "MY070101")
        TestServer.server.state.table("stores").add(JsonObject().apply {
            addProperty("province_code", "MY14"); addProperty("phone", "0320001111")
        })
        val vm = ParcelViewModel(ParcelRepository(ParcelDataSource(module.provideFlashGetWayRetrofit(client))))

        vm.parcelInfoList(ParcelInfoListBody(1, 1, "MY_SEND"))
        val page = (awaitNext(vm.parcelInfoList) as SingleResult.Success).data!!
        assertEquals(listOf(b, a), page.parcel_info_simples.map { it.pno })
        assertTrue(page.last_page)

        vm.parcelSearch(ParcelSearchBody("0122", "MY_SEND"))
        assertEquals(listOf(b), (awaitNext(vm.parcelSearch) as SingleResult.Success).data!!.map { it.pno })

        vm.parcelDetail(ParcelDetailBody(fromOther, "SEND_TO_ME"))
        assertEquals("Me", (awaitNext(vm.parcelDetail) as SingleResult.Success).data!!.dst_name)

        vm.phoneDetail(fromOther)
        assertEquals(listOf("0320001111"), (awaitNext(vm.phoneDetail) as SingleResult.Success).data!!.storeDiffPhones)

        vm.parcelDetail(ParcelDetailBody(notMine, "MY_SEND"))
        val refused = awaitNext(vm.parcelDetail) as SingleResult.Fail
        assertEquals("The parcel was not found", refused.message)
        assertEquals("The parcel was not found", ShadowToast.getTextOfLatestToast())
    }

    // 20. The routes of two parcels and a receiver's report; an unknown number is refused.
    @Test
    fun parcelRoutes() {
        val me = signInConsumer("0123100002")
        val a = parcel(me.profile!!.id!!.toString(), "Ali", "0111000001", "MY140101")
        val b = parcel("someone-else", "Me", "0123100002", "MY100101")
        TestServer.server.state.table("parcel_routes").add(JsonObject().apply {
            addProperty("pno", b); addProperty("route_action", "DELIVERED"); addProperty("message", "Signed by receiver"); addProperty("routed_at", 1700000000)
        })
        val auto = module.provideAutoUserRetrofit(client, cache)
        val repository = ParcelQueryRepositoryImpl(auto, module.provideFlashGetWayRetrofit(client), module.provideAppRetrofit(client))

        val routes = runBlocking { repository.queryParcel(listOf(a, b), false, true) } as SingleResult.Success
        assertEquals(listOf(a, b), routes.data!!.map { it.pno })
        assertEquals(listOf("PLACED", "DELIVERED"), routes.data!![1].parcel_routes!!.map { it.route_action })

        assertTrue(runBlocking { repository.saveCustomerInquiry(QuerySaveCustomerInquiryBody(b, 1, "Not received")) } is SingleResult.Success)
        assertEquals(b, TestServer.server.state.table("inquiries").last().get("pno").asString)

        val refused = runBlocking { repository.queryParcel(listOf("VB-NO-SUCH"), false, false) } as SingleResult.Fail
        assertEquals("The parcel was not found", refused.message)
    }

    /** A parcel row as the order endpoints keep it; returns its pno. */
    private fun parcel(accountId: String, dstName: String, dstPhone: String, district: String): String {
        val state = TestServer.server.state
        val pno = "VBT" + state.nextId("pno") + System.nanoTime() % 100000
        state.table("parcels").add(JsonObject().apply {
            addProperty("pno", pno)
            addProperty("order_id", "none")
            addProperty("order_no", "CO-TEST")
            addProperty("account_id", accountId)
            addProperty("dst_name", dstName)
            addProperty("dst_phone", dstPhone)
            addProperty("dst_province_code", district.substring(0, 4))
            addProperty("dst_district_code", district)
        })
        return pno
    }
}
