package com.velmebex.express.record

import android.os.Looper
import com.velmebex.express.network.NetworkModule
import com.velmebex.express.network.SessionInterceptor
import com.velmebex.express.network.TestServer
import com.velmebex.express.network.postToServer
import com.velmebex.express.user.api.UserCacheService
import com.velmebex.express.user.api.common.UserData
import com.google.gson.JsonObject
import okhttp3.OkHttpClient
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import retrofit2.Retrofit
import stubserver.LoginEndpoints

/**
 * A consumer of the stub server, signed in by SMS code through its login endpoints and kept in the
 * app's user cache; the Retrofits come from NetworkModule as the app's component builds them.
 */
class CTestSession(val mobile: String) {
    val server = TestServer.server
    val accountId: String
    private val module = NetworkModule()
    private val cache = UserCacheService.getInstance()
    private val client: OkHttpClient = module.provideOkHttpClient(
        RuntimeEnvironment.getApplication(), arrayListOf(SessionInterceptor { cache }), arrayListOf()
    )

    init {
        postToServer("verify/sms_code", """{"mobile":"$mobile"}""")
        val code = LoginEndpoints.lastSmsCode(server.state, mobile)
        val session = postToServer("auth/sms_login", """{"mobile":"$mobile","sms_code":"$code"}""")
            .getAsJsonObject("data").get("session_id").asString
        accountId = server.state.sessions[session]!!
        cache.cleanUser()
        cache.saveUser(UserData(UserData.Profile(mobile = mobile), session))
    }

    fun autoUserRetrofit(): Retrofit = module.provideAutoUserRetrofit(client, cache)
    fun flashGateWayRetrofit(): Retrofit = module.provideFlashGetWayRetrofit(client)
    fun phpRetrofit(): Retrofit = module.providePhpRetrofit(client)
    fun appRetrofit(): Retrofit = module.provideAppRetrofit(client)

    /** A parcel of this consumer in the server's parcels table, as placing an order leaves it. */
    fun parcel(pno: String, receiverPhone: String): JsonObject = JsonObject().apply {
        addProperty("pno", pno)
        addProperty("account_id", accountId)
        addProperty("dst_phone", receiverPhone)
        synchronized(server.state) { server.state.table("parcels").add(this) }
    }

    /** An order of this consumer with its parcels, as placing an order leaves it in the server's tables. */
    fun order(srcName: String, createdAt: Long, vararg receivers: String): String {
        val state = server.state
        val id = state.nextId("orders").toString()
        synchronized(state) {
            state.table("orders").add(JsonObject().apply {
                addProperty("id", id)
                addProperty("order_no", "CO$id")
                addProperty("account_id", accountId)
                addProperty("kind", "C")
                addProperty("status", 1)
                addProperty("src_name", srcName)
                addProperty("created_at", createdAt)
            })
            receivers.forEachIndexed { i, name ->
                state.table("parcels").add(JsonObject().apply {
                    addProperty("pno", "VBR$id$i")
                    addProperty("order_id", id)
                    addProperty("order_no", "CO$id")
                    addProperty("account_id", accountId)
                    addProperty("dst_name", name)
                    addProperty("total_amount", 650L + i * 100)
                })
            }
        }
        return id
    }

    companion object {
        /** Idles the main looper until the view model has posted a value. */
        fun <T> awaitValue(value: () -> T?): T {
            val end = System.currentTimeMillis() + 10_000
            while (value() == null) {
                assertTrue("no answer", System.currentTimeMillis() < end)
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(5)
            }
            return value()!!
        }
    }
}
