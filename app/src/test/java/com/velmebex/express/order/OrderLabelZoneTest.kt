/*
 * Runs the label page's zone checks against the test server through the real view models. Each
 * view model is built by hand from NetworkModule's providers on one shared OkHttp client and the
 * user cache. Every request is fired on a view model and its LiveData is awaited; data unwraps a
 * success or fails the test. The first test covers up-country surcharges, delivery promises and
 * printer reports stored in the server's printer_reports table. The second covers an island
 * postcode refused speed and listed for the COD ban. Both sign in first, since the retrofits read
 * the cached user.
 */
package com.velmebex.express.order

import com.velmebex.common.speed.SpeedViewModel
import com.velmebex.common.upcountry.UpcountryDataSource
import com.velmebex.common.upcountry.UpcountryRepository
import com.velmebex.common.upcountry.UpcountryReqData
import com.velmebex.common.upcountry.UpcountryViewModel
import com.velmebex.core.app.ExpressApplication
import com.velmebex.core.netx.SingleResult
import com.velmebex.core.persistence.AppPreferences
import com.velmebex.express.biz.speed.SpeedDataSource
import com.velmebex.express.biz.speed.SpeedRepository
import com.velmebex.express.biz.speed.SpeedSLAInfoAreaBody
import com.velmebex.express.deliver.MaterialDataSource
import com.velmebex.express.deliver.MaterialRepository
import com.velmebex.express.deliver.MaterialViewModel
import com.velmebex.express.deliver.PromptBody
import com.velmebex.express.network.NetworkModule
import com.velmebex.express.network.TestServer
import com.velmebex.express.network.await
import com.velmebex.express.printer.print.PrintDataSource
import com.velmebex.express.printer.print.PrintReportData
import com.velmebex.express.printer.print.PrintRepository
import com.velmebex.express.user.api.UserCacheService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.time.LocalDate

/**
 * The label page's checks once the receiver's zone is chosen (BasePrintOrderFragment): the
 * zone's surcharge, the speed promise and the COD ban, and the printer report after a label is printed,
 * on the view models wired as SingletonComponent wires them.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = ExpressApplication::class)
class OrderLabelZoneTest {
    private val module = NetworkModule()
    private val cache get() = UserCacheService.getInstance()
    /**
     * Built on first use and shared by every view model a test builds, so all requests pass
     * through the same interceptors, which read the same cache.
     */
    private val client by lazy {
        module.provideOkHttpClient(RuntimeEnvironment.getApplication(), module.provideInterceptors(cache), module.provideNetworkInterceptors())
    }

    /**
     * Fails with the whole result in the message when it is not a success; otherwise it returns
     * its data, which must not be null.
     */
    private fun <T> data(result: SingleResult<T>): T {
        assertTrue("expected success, got $result", result is SingleResult.Success)
        return (result as SingleResult.Success).data!!
    }

    @Test
    fun asksTheZoneFeesAndSpeedAndReportsThePrinter() {
        OrderTestSupport.signInKa()
        val upcountry = UpcountryViewModel(UpcountryRepository(UpcountryDataSource(module.provideAutoUserRetrofit(client, cache))))
        // An up-country zone with its fee, a travel area, and a zone without surcharge, each for its row.
        val fees = listOf("22200", "68000", "10000").mapIndexed { row, postal ->
            val before = upcountry.indexedUpcountryResult.value
            // Rows 0, 1 and 2 ask for postcodes 22200, 68000 and 10000 in the same city and
            // district. The value held before the request is passed to await with the LiveData, so
            // the previous row's result is not taken for this one.
            upcountry.positionIsUpcountry(row, UpcountryReqData("MY0201", "MY020101", postal))
            // The answer carries the row index, which must match the row that asked.
            data(await(upcountry.indexedUpcountryResult, before)).also { assertEquals(row, it.index) }.value
        }
        // Surcharge categories read 1, 2 and 0 for the three rows; only the first row has an
        // up-country charge, with an amount of 500.
        assertEquals(listOf(1, 2, 0), fees.map { it.region_surcharge_category })
        assertEquals(listOf(true, false, false), fees.map { it.upcountry_charge })
        assertEquals(500, fees[0].upcountry_amount)

        val speed = SpeedViewModel(SpeedRepository(SpeedDataSource(module.provideUserRetrofit(client), module.provideKaUserRetrofit(client), cache)))
        val promises = listOf("10000", "22200").map { postal ->
            val before = speed.slaInfoAreaResult.value
            // The body's last field is the current time in whole seconds.
            speed.slaInfoArea(SpeedSLAInfoAreaBody(2, "ka-demo", "MY01", "MY0101", "MY010101", postal, System.currentTimeMillis() / 1000))
            data(await(speed.slaInfoAreaResult, before)).theoretical_finished_at_text
        }
        // Postcode 10000 is promised for tomorrow and 22200 for the day after, both dates in
        // LocalDate's ISO text.
        assertEquals(listOf("Delivered by ${LocalDate.now().plusDays(1)}", "Delivered by ${LocalDate.now().plusDays(2)}"), promises)

        val print = PrintViewModel(PrintRepository(PrintDataSource(module.provideUserRetrofit(client), module.provideKaUserRetrofit(client), cache)))
        val reports = TestServer.server.state.table("printer_reports")
        // Rows left by earlier tests are counted first, so the check after the loop needs exactly
        // two more rows, not exactly two rows.
        val already = reports.size
        // Two reports for the same device add two rows; they are not merged into one.
        repeat(2) {
            val before = print.printReport.value
            print.printReport(PrintReportData("FlashToy-F1", AppPreferences.getInstance().clientId, "00:11:22:33:44:55"))
            await(print.printReport, before)
        }
        assertEquals(already + 2, reports.size)
        assertEquals("FlashToy-F1", reports.last().get("device_name").asString)
    }

    @Test
    fun anIslandGetsNoSpeedAndNoCod() {
        OrderTestSupport.signInKa()
        val speed = SpeedViewModel(SpeedRepository(SpeedDataSource(module.provideUserRetrofit(client), module.provideKaUserRetrofit(client), cache)))
        speed.slaInfoArea(SpeedSLAInfoAreaBody(2, "ka-demo", "MY01", "MY0101", "MY010101", "87000", System.currentTimeMillis() / 1000))
        // A fresh view model holds no earlier result, so await is given no previous value here.
        val refused = await(speed.slaInfoAreaResult)
        assertTrue("expected a refusal, got $refused", refused is SingleResult.Fail)
        assertEquals("Speed service is not available for this address", (refused as SingleResult.Fail).message)

        // The page asks the COD ban of the zone; CodDisableHandler shows the prompt's message.
        val prompts = MaterialViewModel(MaterialRepository(MaterialDataSource(module.provideAutoUserRetrofit(client, cache), module.providePubRetrofit(client))))
        // Only the APP_PRINT_LABEL_3PL_DISABLE_COD prompt type is asked for, and the answer is
        // still filtered to that type before its messages are compared.
        prompts.codCheck(PromptBody(postal_code = "87000", prompt_types = listOf("APP_PRINT_LABEL_3PL_DISABLE_COD")))
        val banned = data(await(prompts.codCheck)).filter { it.type == "APP_PRINT_LABEL_3PL_DISABLE_COD" }
        assertEquals(listOf("COD is not available for labels to this island"), banned.map { it.message })
    }
}
