package com.velmebex.enterpriseuser

import com.velmebex.core.app.AppUrls
import com.velmebex.core.net.HttpClientProvider
import com.velmebex.express.network.TestServer
import com.velmebex.express.user.api.UserCacheService
import com.velmebex.express.user.api.ka.KAUserData
import com.velmebex.express.user.ka.KAUserDataServiceFileImpl
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import stubserver.LoginEndpoints

/**
 * A new KA account of the stub server, signed in through its login endpoint and kept in the app's user
 * cache, which the shared client (HttpClientProvider) sends the session of; services are built the way
 * the enterprise screens build them.
 */
class KaTestSession(name: String) {
    val server = TestServer.server
    val accountId: String = LoginEndpoints.addKaAccount(server.state, name, "secret1", name).get("id").asString

    init {
        val answer = OkHttpClient().newCall(
            Request.Builder().url(server.url().trimEnd('/') + "/auth/ka_login")
                .post("""{"account":"$name","password":"secret1"}""".toRequestBody("application/json".toMediaType()))
                .build()
        ).execute().use { JsonParser.parseString(it.body!!.string()).asJsonObject }
        val cache = UserCacheService.getInstance()
        cache.cleanUser()
        cache.saveKaUser(KAUserData(KAUserData.Profile(id = accountId, name = name)).apply {
            session_id = answer.getAsJsonObject("data").get("session_id").asString
        })
    }

    /** The service as the screens create it: the shared client over AppUrls.fetchCallUrl(). */
    fun <T> service(type: Class<T>): T = Retrofit.Builder()
        .client(HttpClientProvider.getClientInstance())
        .addConverterFactory(GsonConverterFactory.create())
        .baseUrl(AppUrls.fetchCallUrl())
        .build().create(type)

    /** Keeps the signed-in KA user in [app]'s own storage too, where the screens' injected user cache reads it. */
    fun saveIn(app: android.content.Context): KaTestSession = apply {
        KAUserDataServiceFileImpl(app).saveUser(UserCacheService.getInstance().kaUser()!!)
    }

    /** The rows of a server table that belong to this account. */
    fun rows(table: String): List<JsonObject> =
        server.state.table(table).filter { it.get("account_id")?.asString == accountId }
}
