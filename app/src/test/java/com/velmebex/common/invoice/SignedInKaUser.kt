package com.velmebex.common.invoice

import com.velmebex.core.netx.SingleResult
import com.velmebex.express.network.NetworkModule
import com.velmebex.express.network.TestServer
import com.velmebex.express.network.postToServer
import com.velmebex.express.user.api.UserCacheService
import com.velmebex.express.user.api.ka.KAUserData
import com.velmebex.express.user.common.UserDataServiceFileImpl
import com.velmebex.express.user.impl.UserCacheImpl
import com.velmebex.express.user.ka.KAUserDataServiceFileImpl
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import stubserver.LoginEndpoints

/**
 * A new KA account of the stub server, signed in through its login endpoint and kept in the user cache,
 * with the client NetworkModule builds over that cache (as SingletonComponent wires them).
 */
class SignedInKaUser(name: String) {
    val server = TestServer.server
    val module = NetworkModule()
    val accountId: String = LoginEndpoints.addKaAccount(server.state, name, "secret1", name).get("id").asString
    private val context get() = RuntimeEnvironment.getApplication()
    val cache: UserCacheService = UserCacheImpl(KAUserDataServiceFileImpl(context), UserDataServiceFileImpl(context))
    val client: OkHttpClient

    init {
        val answer = OkHttpClient().newCall(
            Request.Builder().url(server.url().trimEnd('/') + "/auth/ka_login")
                .post("""{"account":"$name","password":"secret1"}""".toRequestBody("application/json".toMediaType()))
                .build()
        ).execute().use { JsonParser.parseString(it.body!!.string()).asJsonObject }
        val user = KAUserData(KAUserData.Profile(id = accountId)).apply {
            session_id = answer.getAsJsonObject("data").get("session_id").asString
        }
        // this cache for NetworkModule's client, the app's shared one for HttpClientProvider's client
        for (each in listOf(cache, UserCacheService.getInstance())) {
            each.cleanUser()
            each.saveKaUser(user)
        }
        client = module.provideOkHttpClient(context, module.provideInterceptors(cache), module.provideNetworkInterceptors())
    }

    /**
     * A parcel of this account to [receiver], as placing an order leaves it in the server's parcels table,
     * moved on by the courier's side with the request the README names ([actions]: pickup, deliver); its pno.
     */
    fun parcel(receiver: String, amount: Long, vararg actions: String): String {
        val pno = "VB%010d".format(server.state.nextId("pno"))
        synchronized(server.state) {
            server.state.table("parcels").add(JsonObject().apply {
                addProperty("pno", pno)
                addProperty("account_id", accountId)
                addProperty("dst_name", receiver)
                addProperty("dst_detail_address", "1 Jalan Damai")
                addProperty("total_amount", amount)
            })
        }
        for (action in actions) assertEquals(1, postToServer("courier/$action?pno=$pno", "").get("code").asInt)
        return pno
    }

    companion object {
        /** Today, as the date pickers give it. */
        fun today(): String = java.time.LocalDate.now().toString()

        fun <T> success(result: SingleResult<T>): T {
            assertTrue("expected success, got $result", result is SingleResult.Success)
            return (result as SingleResult.Success).data!!
        }

        fun fail(result: SingleResult<*>): SingleResult.Fail<*> {
            assertTrue("expected a refusal, got $result", result is SingleResult.Fail)
            return result as SingleResult.Fail<*>
        }
    }
}
