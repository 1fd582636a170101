/*
 * Seeds banners through the server's admin endpoints and takes one centre banner offline. It then
 * calls BannerApi through Retrofit with the app's HTTP client and the guest base URL, as the home
 * screen does for a user who is not signed in. Centre banners must come back ordered by sort and
 * without the offline one, and popups must keep their link. An admin post with an empty image URL
 * must return the refusal message.
 */
package com.velmebex.common

import banner.BannerApi
import com.velmebex.core.app.AppUrls
import com.velmebex.core.app.ExpressApplication
import com.velmebex.core.net.HttpClientProvider
import com.velmebex.core.net.extensions.awaitFlashResponse
import com.velmebex.express.user.api.UserCacheService
import com.google.gson.JsonParser
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/** A guest's home gets the online centre banners in order and the popup adverts; a banner without image is refused. */
@RunWith(RobolectricTestRunner::class)
@Config(application = ExpressApplication::class)
class HomeBannerTest {

    /**
     * Posts JSON to the admin API synchronously with a plain OkHttp client and parses the whole
     * reply; use closes the response even if parsing throws.
     */
    private fun admin(path: String, json: String) = OkHttpClient().newCall(
        Request.Builder().url(HomeTestSupport.server.url().trimEnd('/') + "/oms/customer/admin/" + path)
            .post(json.toRequestBody("application/json".toMediaType())).build()
    ).execute().use { JsonParser.parseString(it.body!!.string()).asJsonObject }

    @Test
    fun homeShowsTheOnlineBanners() {
        HomeTestSupport.server
        // Clearing the cached user makes this a guest request, matching the "pub" base URL used
        // below.
        UserCacheService.getInstance().cleanUser()
        admin("banner", """{"position":"center","img_url":"https://img.test/b/second.png","img_href":"app://parcel/query","sort":2}""")
        admin("banner", """{"position":"center","img_url":"https://img.test/b/first.png","img_href":"app://price","sort":1}""")
        // With sort 0 this banner would lead the list if it stayed online; the offline call below
        // must remove it.
        val old = admin("banner", """{"position":"center","img_url":"https://img.test/b/old.png","sort":0}""")
        admin("banner", """{"position":"popup","img_url":"https://img.test/b/popup.png","img_href":"app://cod"}""")
        admin("banner/" + old.getAsJsonObject("data").get("id").asString + "/offline", "{}")

        // as HomeFragment.loadHomeBanners for a guest: the "pub" base URL
        val api = Retrofit.Builder()
            .client(HttpClientProvider.getClientInstance())
            .addConverterFactory(GsonConverterFactory.create())
            .baseUrl(AppUrls.fetchCallUrl(true, "pub"))
            .build()
            .create(BannerApi::class.java)
        // Only code 1 is accepted; any other code, or null data, fails the test through takeIf and
        // the !! operators.
        val items = HomeTestSupport.run { api.getBanners().awaitFlashResponse() }!!.takeIf { it.code == 1 }!!.data!!

        // Only URLs under this test's image prefix are compared, so banners left on the server by
        // other tests do not change the result.
        val mine = { url: String -> url.startsWith("https://img.test/b/") }
        assertEquals(listOf("https://img.test/b/first.png", "https://img.test/b/second.png"),
            items.center_banner!!.map { it.img_url }.filter(mine))
        assertEquals(listOf("app://cod"), items.popup_banner!!.filter { mine(it.img_url) }.map { it.img_href })

        assertEquals("The banner needs an image", admin("banner", """{"position":"popup","img_url":""}""").get("message").asString)
    }
}
