/*
 * Runs batch entry against the test server, in three parts. Each pasted text goes through the
 * address parser and becomes a BatchCompData row. A speed view model then fetches a promise for
 * each row by its index. A separate test asks the address recommendation API for address ids.
 * start must run before each test: the parser needs the synced address library, and the speed body
 * reads the signed-in enterprise user's profile.
 */
package com.velmebex.express.order

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.velmebex.common.speed.SpeedSlaAreaItem
import com.velmebex.common.speed.SpeedViewModel
import com.velmebex.configuration.ResourceServiceImpl
import com.velmebex.core.app.ExpressApplication
import com.velmebex.core.net.extensions.awaitFlashResponse
import com.velmebex.express.addrbooks.data.AddressRecommendBody
import com.velmebex.express.address.AddressIntelligentParser
import com.velmebex.express.address_lib.AddressTableItem
import com.velmebex.express.biz.speed.SpeedDataSource
import com.velmebex.express.biz.speed.SpeedRepository
import com.velmebex.express.biz.speed.SpeedSLAInfoAreaBody
import com.velmebex.express.configuration.data.BatchCompData
import com.velmebex.express.configuration.data.BatchData
import com.velmebex.express.network.NetworkModule
import com.velmebex.express.network.TestServer
import com.velmebex.express.network.await
import com.velmebex.express.printer.log.ReportIdCache
import com.velmebex.express.user.api.UserCacheService
import com.velmebex.utils.ExpressCategory
import api.AddressApi
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.time.LocalDate

/**
 * Batch order entry: receivers pasted one after another become rows of the batch list (the
 * parser's onItem, as BatchFragment.addBatchItem adds them), each row gets its speed promise by its
 * position (SpeedViewModel.slaInfoAreaItem, wired as SingletonComponent wires it), and a row's edit
 * page takes the address id of the zone recommended for it (BatchDetailFragment.requestAddressRecommend).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = ExpressApplication::class)
class BatchEntryJobTest {
    /**
     * The one module builds both the HTTP client and the retrofit instances, so every speed view
     * model here goes through the same interceptors.
     */
    private val module = NetworkModule()
    /**
     * This is a getter, not a stored field, so the singleton is fetched on each use and reflects
     * the user that start signed in.
     */
    private val cache get() = UserCacheService.getInstance()
    /**
     * The client is built on first use, which comes after start, so its interceptors see the
     * signed-in cache.
     */
    private val client by lazy {
        module.provideOkHttpClient(RuntimeEnvironment.getApplication(), module.provideInterceptors(cache), module.provideNetworkInterceptors())
    }

    @Before
    fun start() {
        // The server is only referenced here, so it is set up before the library sync and the
        // sign-in send their requests.
        TestServer.server
        runBlocking { ResourceServiceImpl().syncAddressLib() }
        // speedBody dereferences kaUser()!!.profile!!, so without this sign-in every speed request
        // would throw first.
        OrderTestSupport.signInKa()
    }

    /** Pastes [text] on the batch page and returns the row it adds, as BatchFragment.dealWithAddressParse does. */
    private fun paste(activity: FragmentActivity, page: Fragment, text: String): BatchCompData {
        // Each parser callback sets one of these two values, and whichever is set first ends the
        // wait below.
        var row: BatchCompData? = null
        var noZone: String? = null
        // Only the last two callbacks matter here: the third gets the text that matched no zone,
        // and the fourth gets the parsed receiver and its zone.
        AddressIntelligentParser(activity).dealWithAddressParse(activity, page, text, { _, _, _ -> }, { _, _, _, _, _ -> },
            { noZone = it }, { data, zone, _ ->
                row = BatchCompData(BatchData(data, zone), null, null, ExpressCategory.COMMON.value, report_id = ReportIdCache.report_id)
                // The id is cleared after it is copied, so the next paste cannot pick up this
                // row's report id; the distinct-count check relies on that.
                ReportIdCache.report_id = null
            })
        OrderTestSupport.idleUntil { row != null || noZone != null }
        // When no zone is found, this fails with the unmatched value instead of a
        // NullPointerException on the next line.
        assertNull("no zone found for $noZone", noZone)
        return row!!
    }

    /**
     * The time is in whole seconds, for example 12999 ms gives 12; the sender's area codes are
     * fixed, and only the receiver's postal code changes.
     */
    private fun speedBody(postal: String) =
        SpeedSLAInfoAreaBody(2, cache.kaUser()!!.profile!!.id, "MY14", "MY1401", "MY140101", postal, System.currentTimeMillis() / 1000)

    @Test
    fun pastedReceiversBecomeRowsWithTheirSpeedPromise() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val page = Fragment()
        activity.supportFragmentManager.beginTransaction().add(page, "batch").commitNow()
        val rows = arrayListOf(
            paste(activity, page, "Aina binti Ali\n012-345 6789\nNo 12, Jalan Alor, Bukit Bintang, 55100 Kuala Lumpur"),
            paste(activity, page, "Tan Mei Ling\n+60 16-222 3333\nNo 8, Lebuh Pantai, Georgetown, 10200 Pulau Pinang"),
            paste(activity, page, "Ali bin Abu\n013-999 8888\nNo 5, Jalan Pulai, Taman Universiti, 81300 Johor")
        )
        assertEquals(listOf("Aina binti Ali", "Tan Mei Ling", "Ali bin Abu"), rows.map { it.batchData.data.name })
        // The parser normalises phone numbers: "012-345 6789" becomes "0123456789", and "+60
        // 16-222 3333" loses its +60 prefix and becomes "0162223333".
        assertEquals(listOf("0123456789", "0162223333", "0139998888"), rows.map { it.batchData.data.tel })
        assertEquals(listOf("Bukit Bintang", "Georgetown", "Taman Universiti"), rows.map { it.batchData.addressTableItem.district_name })
        // each row keeps the report of its own paste
        assertEquals(3, rows.mapNotNull { it.report_id }.distinct().size)

        // the promises come back by row, as BatchFragment.observeSpeed writes them
        val speed = SpeedViewModel(SpeedRepository(SpeedDataSource(module.provideUserRetrofit(client), module.provideKaUserRetrofit(client), cache)))
        // The rows are requested one at a time, so each wait below matches exactly one request.
        rows.forEachIndexed { position, row ->
            val before = speed.slaInfoAreaItemResult.value
            speed.slaInfoAreaItem(position, speedBody(row.batchData.addressTableItem.postal_code))
            // Passing the value seen before the request keeps the previous row's result, still
            // held in the LiveData, from being taken for this one.
            val item = await(speed.slaInfoAreaItemResult, before)
            // The row is indexed by the position echoed in the result, not by the loop counter,
            // which is how BatchFragment matches replies to rows.
            rows[item.position].speedSlaInfoData = item.speedSLAInfoAreaData
            rows[item.position].speedErrorMsg = item.speedErrorMsg
        }
        // Every row expects the same text, tomorrow's date, so List(3) builds three equal strings.
        assertEquals(List(3) { "Delivered by ${LocalDate.now().plusDays(1)}" }, rows.map { it.speedSlaInfoData?.theoretical_finished_at_text })
        assertTrue(rows.all { it.speedErrorMsg == null })
    }

    @Test
    fun aRowToAnIslandGetsTheRefusalAsItsSpeedError() {
        val speed = SpeedViewModel(SpeedRepository(SpeedDataSource(module.provideUserRetrofit(client), module.provideKaUserRetrofit(client), cache)))
        // Position 3 matches no row here; it is only carried through into the result. Postal code
        // 87000 is the island area that the refusal applies to.
        speed.slaInfoAreaItem(3, speedBody("87000"))
        // BatchDetailFragment shows this message when speed is ticked on the row
        assertEquals(SpeedSlaAreaItem(3, null, "Speed service is not available for this address"), await(speed.slaInfoAreaItemResult))
    }

    @Test
    fun theRecommendedZoneOfARowNamesItsAddress() = runBlocking {
        val api = OrderTestSupport.service(AddressApi::class.java)
        val zone = AddressTableItem("Malaysia", "MY", "Selangor", "MY10", "Petaling Jaya", "MY1001", "Damansara", "MY100101", "47400")
        fun recommend(text: String) = api.addressRecommend(
            AddressRecommendBody(zone.province_code, zone.city_code, zone.district_code, zone.postal_code, text, null, "11")
        )
        val first = recommend("3 Jalan SS2/24, Damansara").awaitFlashResponse(false, true, true)!!.data!!
        // single() also asserts that the zone yields exactly one suggestion.
        val picked = first.address_simple_info_list!!.single()
        assertEquals(listOf("Damansara", "47400", "3 Jalan SS2/24, Damansara"), listOf(picked.district_name, picked.postal_code, picked.detail_address))
        // the same address in the same zone keeps its id; another address gets another
        val again = recommend("3 Jalan SS2/24, Damansara").awaitFlashResponse(false, true, true)!!.data!!
        // The id must be stable for the same text and zone and must differ for other text; the
        // edit page relies on this.
        assertEquals(picked.addr_core_id, again.address_simple_info_list!!.single().addr_core_id)
        val other = recommend("9 Jalan SS2/55, Damansara").awaitFlashResponse(false, true, true)!!.data!!
        assertNotEquals(picked.addr_core_id, other.address_simple_info_list!!.single().addr_core_id)
    }
}
