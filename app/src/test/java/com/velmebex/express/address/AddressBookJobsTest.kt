package com.velmebex.express.address

import api.AddressApi
import com.google.gson.Gson
import com.velmebex.core.app.AppUrls.fetchCallUrl
import com.velmebex.core.app.ExpressApplication
import com.velmebex.core.net.HttpClientProvider
import com.velmebex.core.net.extensions.awaitFlashResponse
import com.velmebex.express.addrbooks.data.AddressRecommendBody
import com.velmebex.express.addrbooks.data.AddressRequestBody
import com.velmebex.express.network.TestServer
import com.velmebex.express.network.signInConsumer
import com.velmebex.express.user.api.UserCacheService
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The address book through AddressApi, on the Retrofit the address screens build (HttpClientProvider's
 * client, AppUrls.fetchCallUrl()), against the server stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = ExpressApplication::class)
class AddressBookJobsTest {

    private val cache get() = UserCacheService.getInstance()

    private val api: AddressApi
        get() = Retrofit.Builder()
            .client(HttpClientProvider.getClientInstance())
            .addConverterFactory(GsonConverterFactory.create())
            .baseUrl(fetchCallUrl())
            .build()
            .create(AddressApi::class.java)

    @Before
    fun signIn() {
        TestServer.server
        cache.cleanUser()
    }

    // 11. Add a sender and two receiver addresses, then edit one; the form's order of checks is the
    // server's too: a missing name is refused first.
    @Test
    fun addOrEditSenderOrReceiverAddress() = runBlocking {
        signInConsumer("0123200001")
        assertEquals(1, save(body("Ali", "0111000001", "MY140101", "55100", 1)).code)
        assertEquals(1, save(body("Siti", "0122000002", "MY010102", "81300", 2)).code)
        assertEquals(1, save(body("Ben", "0133000003", "MY070101", "10200", 2)).code)
        val siti = list(2).first { it.name == "Siti" }
        assertEquals("Skudai", siti.district_name)
        assertEquals(1, save(body("Siti Aminah", "0122000002", "MY010103", "81300", 2, id = siti.id)).code)
        assertEquals("Taman Universiti", list(2).first { it.id == siti.id }.district_name)

        val refused = save(body("", "0122000002", "MY010103", "81300", 2))
        assertEquals("Please enter the name", refused.message)
        assertEquals("Wrong phone number", save(body("Ali", "0123", "MY140101", "55100", 1)).message)
        assertEquals("Please choose the region", save(body("Ali", "0111000001", "MY999999", "55100", 1)).message)
    }

    // 9 and 10. Browse and search the receivers, set a default (the other's default goes), delete one.
    @Test
    fun browseAndManageAddressBook() = runBlocking {
        signInConsumer("0123200002")
        save(body("Siti", "0122000002", "MY010102", "81300", 2))
        save(body("Ben", "0133000003", "MY070101", "10200", 2, dstDefault = true))
        assertEquals(listOf("Siti", "Ben"), list(2).map { it.name })
        assertEquals(listOf("Ben"), list(2, "george").map { it.name })

        val siti = list(2).first { it.name == "Siti" }
        save(body("Siti", "0122000002", "MY010102", "81300", 2, id = siti.id, dstDefault = true))
        assertEquals(mapOf("Siti" to true, "Ben" to false), list(2).associate { it.name to it.dst_default })

        val ben = list(2).first { it.name == "Ben" }
        assertEquals(1, api.deleteAddress(ben.id!!).awaitFlashResponse()!!.code)
        assertEquals(listOf("Siti"), list(2).map { it.name })
        assertFalse(api.deleteAddress(ben.id!!).awaitFlashResponse()!!.code == 1)

        val recommended = api.addressRecommend(AddressRecommendBody("MY01", "MY0101", "MY010102", "81300", "Jalan Pulai", rows = "10"))
            .awaitFlashResponse()!!.data!!
        assertEquals(listOf("Skudai", "Taman Universiti"), recommended.address_simple_info_list!!.map { it.district_name })
        assertTrue(recommended.request_id!!.isNotEmpty())
    }

    private fun body(name: String, phone: String, district: String, postal: String, type: Int, id: String? = null, dstDefault: Boolean = false) =
        AddressRequestBody(name, phone, null, district.substring(0, 4), district.substring(0, 6), "No 1, Jalan Satu",
            dstDefault, false, district, postal, type, id, "MY")

    private suspend fun save(body: AddressRequestBody) = api.updateAddress(body).awaitFlashResponse()!!

    private suspend fun list(type: Int, keyword: String = "") =
        api.getUserAddressList(1, type, keyword).awaitFlashResponse()!!.data!!.user_addrbooks
}
