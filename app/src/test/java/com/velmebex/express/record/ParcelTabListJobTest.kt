package com.velmebex.express.record

import com.google.gson.JsonObject
import com.velmebex.core.app.ExpressApplication
import com.velmebex.core.netx.SingleResult
import com.velmebex.express.network.NetworkModule
import com.velmebex.express.network.TestServer
import com.velmebex.express.network.awaitNext
import com.velmebex.express.parcel.ParcelDataSource
import com.velmebex.express.parcel.ParcelRepository
import com.velmebex.express.parcel.ParcelViewModel
import com.velmebex.express.parcel.data.ParcelInfoListBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The parcel tabs of "my parcels" (MySendFragment / MyReceiveFragment and their consumer pages): each
 * tab asks ParcelViewModel.parcelInfoList for its page type (1 on their way, 2 received, 3 other) of
 * its side (MY_SEND or SEND_TO_ME, the list fragments' pageType()/findType()), as SingletonComponent
 * wires the view model. A page number below 1 is refused with the server's message.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = ExpressApplication::class)
class ParcelTabListJobTest {

    @Test
    fun eachTabListsItsOwnParcels() {
        val session = CTestSession("0123330401")
        val sentOnWay = parcel(session.accountId, "0111000001", 2)
        val sentSigned = parcel(session.accountId, "0111000002", 5)
        val toMeOnWay1 = parcel("someone-else", "0123330401", 1)
        val toMeOnWay2 = parcel("another-one", "0123330401", 3)
        val toMeSigned = parcel("someone-else", "0123330401", 5)
        val toMeOther = parcel("someone-else", "0123330401", 7)
        val vm = ParcelViewModel(ParcelRepository(ParcelDataSource(session.flashGateWayRetrofit())))

        fun tab(pageType: Int, findType: String): List<String> {
            vm.parcelInfoList(ParcelInfoListBody(1, pageType, findType))
            val page = (awaitNext(vm.parcelInfoList) as SingleResult.Success).data!!
            assertTrue(page.last_page)
            return page.parcel_info_simples.map { it.pno }
        }
        assertEquals(listOf(toMeOnWay2, toMeOnWay1), tab(1, "SEND_TO_ME"))
        assertEquals(listOf(toMeSigned), tab(2, "SEND_TO_ME"))
        assertEquals(listOf(toMeOther), tab(3, "SEND_TO_ME"))
        assertEquals(listOf(sentSigned), tab(2, "MY_SEND"))
        assertEquals(listOf(sentOnWay), tab(1, "MY_SEND"))

        vm.parcelInfoList(ParcelInfoListBody(0, 1, "SEND_TO_ME"))
        assertEquals("Wrong page", (awaitNext(vm.parcelInfoList) as SingleResult.Fail).message)
    }

    /** A parcel row as the order endpoints keep it, in the given parcel state; returns its pno. */
    private fun parcel(accountId: String, dstPhone: String, state: Int): String {
        val table = TestServer.server.state
        val pno = "VBTAB" + table.nextId("pno")
        synchronized(table) {
            table.table("parcels").add(JsonObject().apply {
                addProperty("pno", pno)
                addProperty("order_id", "none")
                addProperty("account_id", accountId)
                addProperty("dst_name", "Receiver")
                addProperty("dst_phone", dstPhone)
                addProperty("state", state)
            })
        }
        return pno
    }
}
