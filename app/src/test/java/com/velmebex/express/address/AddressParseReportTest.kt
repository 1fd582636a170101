package com.velmebex.express.address

import com.velmebex.configuration.ResourceServiceImpl
import com.velmebex.core.app.ExpressApplication
import com.velmebex.express.address_lib.flashAppDatabaseAddress
import com.velmebex.express.addressparser.AddressParser
import com.velmebex.express.network.TestServer
import com.velmebex.express.network.await
import com.velmebex.express.network.signInConsumer
import com.velmebex.express.user.api.UserCacheService
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.io.File

/**
 * What AddressIntelligentParser does after a good parse of pasted receiver text: the parse is reported
 * to the server (uploadAddress, whose id the chosen zone keeps) and the zone is looked up in the local
 * address library (addressTableItems, behind queryAddressItem), against the server stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = ExpressApplication::class)
class AddressParseReportTest {

    @Before
    fun start() {
        TestServer.server
        UserCacheService.getInstance().cleanUser()
        runBlocking { ResourceServiceImpl().syncAddressLib() }
        assertTrue(flashAppDatabaseAddress.addressDao().count() > 0)
    }

    @Test
    fun aParsedAddressIsReportedAndItsZoneFound() {
        signInConsumer("0123200103")
        val text = "Ali bin Abu\n+60 12-345 6789\nNo 5, Jalan Pulai, Taman Universiti, 81300 Johor"
        val parsed = AddressParser.parse(text, File(ExpressApplication.instance().cacheDir, "my.txt").absolutePath)

        val reportId = await {
            uploadAddress(text, parsed["name"]!!, parsed["tel"]!!, parsed["cleanaddr"]!!, parsed["postcode"]!!, parsed["addrcode"]!!, true)
        }
        val report = TestServer.server.state.table("address_reports").single { it.get("report_id")?.asString == reportId }
        assertEquals(listOf("MY01", "MY0101", "MY010103", "81300"),
            listOf("prov_id", "city_id", "dist_id", "postcode").map { report.get(it).asString })
        assertTrue(report.get("is_success").asBoolean)

        // postal code and district code name one zone; the postal code alone names both zones of 81300
        assertEquals(listOf("Taman Universiti"), addressTableItems(parsed["postcode"]!!, parsed["addrcode"]!!)!!.map { it.district_name })
        assertEquals(listOf("Skudai", "Taman Universiti"), addressTableItems("81300", "")!!.map { it.district_name })
        assertEquals(listOf("Kepong"), addressTableItems("", "MY140103")!!.map { it.district_name })

        // an empty text is refused: no report id, and the server's message is shown
        assertNull(await { uploadAddress("", "", "", "", "", "", false) })
        assertEquals("Nothing to report", ShadowToast.getTextOfLatestToast())
    }
}
