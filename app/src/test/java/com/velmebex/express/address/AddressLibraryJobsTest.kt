package com.velmebex.express.address

import com.velmebex.configuration.ResourceServiceImpl
import com.velmebex.core.app.ExpressApplication
import com.velmebex.express.address_lib.flashAppDatabaseAddress
import com.velmebex.express.addressparser.AddressParser
import com.velmebex.express.network.TestServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import profile.AppProfileUtils
import java.io.File

/**
 * The address library as the app keeps it: downloaded by ResourceServiceImpl (through ResourceAddressLib)
 * from the server stand-in into the local address table and the parser's dictionary, then searched and
 * used to parse pasted receiver text.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = ExpressApplication::class)
class AddressLibraryJobsTest {

    @Before
    fun loadLibrary() {
        TestServer.server
        assertTrue(runBlocking { ResourceServiceImpl().syncAddressLib() })
    }

    // Download and read the library: every zone lands in the table and the version is kept; a second
    // sync finds nothing newer.
    @Test
    fun downloadAndReadAddressLibrary() {
        assertEquals(12, flashAppDatabaseAddress.addressDao().count())
        assertEquals("3", AppProfileUtils.getCustomAppProfile("resversion_address_only"))
        val skudai = flashAppDatabaseAddress.addressDao().queryByCode("81300", "MY010102")!!.single()
        assertEquals("Skudai", skudai.district_name)
        assertEquals("MY0101", skudai.city_code)
        assertEquals("MY01", skudai.province_code)
        assertFalse(runBlocking { ResourceServiceImpl().syncAddressLib() })
    }

    // Find a region by postal code or by name; a text that names no zone finds nothing.
    @Test
    fun findRegionOrPostalCode() {
        assertEquals(listOf("Skudai", "Taman Universiti"), queryAddressRows("813").map { it.district_name })
        assertEquals(listOf("Damansara", "Section 14"), queryAddressRows("petaling").map { it.district_name })
        assertEquals(2, flashAppDatabaseAddress.addressDao().countByKeyWord("george town"))
        assertTrue(queryAddressRows("Atlantis").isEmpty())
    }

    // Parse pasted text into name, phone, address and postcode, with the zone from the library; text
    // without a phone leaves "tel" empty (the parser's caller then shows its analysisError alert).
    @Test
    fun parsePastedAddressText() {
        val dictionary = File(ExpressApplication.instance().cacheDir, "my.txt").absolutePath
        val parsed = AddressParser.parse("Ali bin Abu\n+60 12-345 6789\nNo 5, Jalan Pulai, Taman Universiti, 81300 Johor", dictionary)
        assertEquals("0123456789", parsed["tel"])
        assertEquals("Ali bin Abu", parsed["name"])
        assertEquals("No 5, Jalan Pulai, Taman Universiti, 81300 Johor", parsed["cleanaddr"])
        assertEquals("81300", parsed["postcode"])
        assertEquals("MY010103", parsed["addrcode"])

        val onLine = AddressParser.parse("Siti, 0198887777, 12 Jalan Kepong", dictionary)
        assertEquals("0198887777", onLine["tel"])
        assertEquals("Siti", onLine["name"])
        assertEquals("52100", onLine["postcode"])
        assertEquals("MY140103", onLine["addrcode"])

        assertEquals("", AddressParser.parse("Ali bin Abu, Jalan Pulai, 81300 Johor", dictionary)["tel"])
    }
}
