package com.velmebex.express.order

import android.os.Looper
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.velmebex.core.app.AppUrls
import com.velmebex.core.net.HttpClientProvider
import com.velmebex.express.network.TestServer
import com.velmebex.express.user.api.UserCacheService
import com.velmebex.express.user.api.ka.KAUserData
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/** Sign-in and Retrofit wiring shared by this area's tests, the way the screens build their services. */
object OrderTestSupport {
    /** Signs the server's demo enterprise account in and keeps it in the app's user cache. */
    fun signInKa() {
        TestServer.server
        val body = JsonObject().apply {
            addProperty("account", "ka-demo")
            addProperty("password", "demo123")
        }
        val request = Request.Builder()
            .url(AppUrls.fetchCallUrl() + "auth/ka_login")
            .post(body.toString().toRequestBody("application/json".toMediaType()))
            .build()
        val answer = HttpClientProvider.getClientInstance().newCall(request).execute().use { it.body!!.string() }
        val envelope = Gson().fromJson(answer, JsonObject::class.java)
        val user = Gson().fromJson(envelope.getAsJsonObject("data"), KAUserData::class.java)
        UserCacheService.getInstance().saveKaUser(user)
    }

    /** A service on the shared client and the call URL, as the screens build it in place. */
    fun <T> service(type: Class<T>): T = Retrofit.Builder().client(HttpClientProvider.getClientInstance())
        .addConverterFactory(GsonConverterFactory.create())
        .baseUrl(AppUrls.fetchCallUrl())
        .build()
        .create(type)

    /** Runs the main looper until [done] holds (the screens answer on the main thread). */
    fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            assertTrue("no answer in time", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }
}
