package com.velmebex.common

import android.os.Looper
import androidx.lifecycle.LiveData
import com.velmebex.core.app.AppUrls
import com.velmebex.core.net.HttpClientProvider
import com.velmebex.core.netx.SingleResult
import com.velmebex.express.network.NetworkModule
import com.velmebex.express.network.TestServer
import com.velmebex.express.user.api.UserCacheService
import com.velmebex.express.user.api.ka.KAUserData
import com.google.gson.JsonParser
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import stubserver.LoginEndpoints

/** The stub server, the app's network module over the shared user cache, and a signed-in KA user when asked. */
object HomeTestSupport {
    val server get() = TestServer.server
    val module = NetworkModule()

    /** NetworkModule's client over the app's user cache, as SingletonComponent wires it. */
    fun client(): OkHttpClient {
        server
        val cache = UserCacheService.getInstance()
        return module.provideOkHttpClient(
            RuntimeEnvironment.getApplication(), module.provideInterceptors(cache), module.provideNetworkInterceptors()
        )
    }

    /** A service as the screens build it: the shared client over AppUrls.fetchCallUrl(). */
    fun <T> service(type: Class<T>): T {
        server
        return Retrofit.Builder()
            .client(HttpClientProvider.getClientInstance())
            .addConverterFactory(GsonConverterFactory.create())
            .baseUrl(AppUrls.fetchCallUrl())
            .build().create(type)
    }

    /** A new KA account, signed in through the login endpoint and kept in the app's user cache; its id. */
    fun signIn(name: String): String {
        val accountId = LoginEndpoints.addKaAccount(server.state, name, "secret1", name).get("id").asString
        val answer = OkHttpClient().newCall(
            Request.Builder().url(server.url().trimEnd('/') + "/auth/ka_login")
                .post("""{"account":"$name","password":"secret1"}""".toRequestBody("application/json".toMediaType()))
                .build()
        ).execute().use { JsonParser.parseString(it.body!!.string()).asJsonObject }
        UserCacheService.getInstance().run {
            cleanUser()
            saveKaUser(KAUserData(KAUserData.Profile(id = accountId, name = name)).apply {
                session_id = answer.getAsJsonObject("data").get("session_id").asString
            })
        }
        return accountId
    }

    /**
     * Idles the main looper until the check holds: Retrofit answers on an OkHttp thread, and only a coroutine
     * that suspended on the call goes on here.
     */
    fun waitFor(check: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!check()) {
            assertTrue("no answer", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    /** Runs the block, idling the main looper until it ends. */
    @OptIn(DelicateCoroutinesApi::class, ExperimentalCoroutinesApi::class)
    fun <T> run(block: suspend () -> T): T {
        val job = GlobalScope.async(Dispatchers.Unconfined) { block() }
        waitFor { job.isCompleted }
        return job.getCompleted()
    }

    /** Waits for the request to post a new result on the LiveData. */
    fun <T> await(live: LiveData<T>, before: T? = null): T {
        waitFor { live.value != null && live.value !== before }
        return live.value!!
    }

    fun <T> success(result: SingleResult<T>): T {
        assertTrue("expected success, got $result", result is SingleResult.Success)
        return (result as SingleResult.Success).data!!
    }

    fun fail(result: SingleResult<*>): SingleResult.Fail<*> {
        assertTrue("expected a refusal, got $result", result is SingleResult.Fail)
        return result as SingleResult.Fail<*>
    }
}
