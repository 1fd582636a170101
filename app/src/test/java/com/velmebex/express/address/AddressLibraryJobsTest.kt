package com.velmebex.express.address

import android.content.Intent
import com.beldalio.express.launcher.WelcomeActivity
import com.velmebex.common.activity.home.CheckPriceActivity
import com.velmebex.common.estimate.StandardPriceFragment
import com.velmebex.configuration.ResourceServiceImpl
import com.velmebex.core.app.ExpressApplication
import com.velmebex.express.address_lib.flashAppDatabaseAddress
import com.velmebex.express.addressparser.AddressParser
import com.velmebex.express.my.R
import com.velmebex.express.network.TestServer
import com.velmebex.express.network.idleUntil
import com.velmebex.express.network.signInConsumer
import com.velmebex.express.user.common.UserDataServiceFileImpl
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import profile.AppProfileUtils
import java.io.File

/**
 * The address library as the app keeps it: downloaded by the app component's ResourceService (through
 * ResourceAddressLib) from the server stand-in into the local address table and the parser's dictionary,
 * then searched and used to parse pasted receiver text.
 */
@RunWith(RobolectricTestRunner::class)
class AddressLibraryJobsTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun signIn() {
        TestServer.server
        UserDataServiceFileImpl(app).saveUser(signInConsumer("0123200812"))
    }

    /** The freight estimate as the home tab's price check opens it: with the local table empty, its injected ResourceService syncs the library. */
    private fun openEstimate() = Robolectric.buildActivity(CheckPriceActivity::class.java, Intent(app, CheckPriceActivity::class.java)
        .putExtra("fragment_class_name", StandardPriceFragment::class.java.canonicalName)).setup()

    private fun loadLibrary() {
        openEstimate()
        idleUntil("the library was not loaded") { AppProfileUtils.getCustomAppProfile(ResourceServiceImpl.VERSION_KEY) == "6" }
    }

    // Download and read the library: with the server out of reach the sync fails with the code's message
    // and the table stays empty; then every zone lands in the table and the version is kept; a second
    // sync finds nothing newer.
    @Test
    fun downloadAndReadAddressLibrary() {
        val server = System.getProperty("velmebex.server.url")
        System.setProperty("velmebex.server.url", "http://127.0.0.1:1/")
        try {
            openEstimate()
            idleUntil("no message") { ShadowToast.getTextOfLatestToast() == app.getString(R.string.network_is_unreachable) }
        } finally {
            System.setProperty("velmebex.server.url", server)
        }
        assertEquals(0, flashAppDatabaseAddress.addressDao().count())

        loadLibrary()
        assertEquals(25, flashAppDatabaseAddress.addressDao().count())
        assertEquals("6", AppProfileUtils.getCustomAppProfile("resversion_address_only"))
        val skudai = flashAppDatabaseAddress.addressDao().queryByCode("81300", "MY010102")!!.single()
        assertEquals("Skudai", skudai.district_name)
        assertEquals("MY0101", skudai.city_code)
        assertEquals("MY01", skudai.province_code)
        assertFalse(runBlocking { ResourceServiceImpl().syncAddressLib() })
    }

    // On a fresh start (the launcher syncs the library) find a region by postal code or by name; a text
    // that names no zone finds nothing.
    @Test
    fun findRegionOrPostalCode() {
        Robolectric.buildActivity(WelcomeActivity::class.java, Intent(app, WelcomeActivity::class.java)).setup()
        idleUntil("the library was not loaded") { AppProfileUtils.getCustomAppProfile(ResourceServiceImpl.VERSION_KEY) == "6" }
        assertEquals(listOf("Skudai", "Taman Universiti"), queryAddressRows("813").map { it.district_name })
        assertEquals(listOf("Damansara", "Section 14"), queryAddressRows("petaling").map { it.district_name })
        assertEquals(2, flashAppDatabaseAddress.addressDao().countByKeyWord("george town"))
        assertTrue(queryAddressRows("Atlantis").isEmpty())
    }

    // Parse pasted text into name, phone, address and postcode, with the zone from the library; text
    // without a phone leaves "tel" empty (the parser's caller then shows its analysisError alert).
    @Test
    fun parsePastedAddressText() {
        loadLibrary()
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

        // the phone ends where its digits do: the house number after it stays in the address
        val houseNumber = AddressParser.parse("Ali Bin Abu 0123456789 12 Jalan Alor, Bukit Bintang 55100", dictionary)
        assertEquals(listOf("0123456789", "Ali Bin Abu", "12 Jalan Alor, Bukit Bintang 55100", "55100", "MY140101"),
            listOf("tel", "name", "cleanaddr", "postcode", "addrcode").map { houseNumber[it] })

        assertEquals("", AddressParser.parse("Ali bin Abu, Jalan Pulai, 81300 Johor", dictionary)["tel"])
    }
}
