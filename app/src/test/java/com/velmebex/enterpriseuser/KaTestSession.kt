package com.velmebex.enterpriseuser

import com.velmebex.core.app.AppUrls
import com.velmebex.core.net.HttpClientProvider
import com.velmebex.core.net.extensions.awaitFlashResponse
import com.velmebex.core.netx.extensions.singleResult
import com.velmebex.enterpriseuser.task.ParcelItem
import com.velmebex.enterpriseuser.task.SubmitBody
import com.velmebex.enterpriseuser.task.TaskService
import com.velmebex.enterpriseuser.warehouse.WarehouseApi
import com.velmebex.enterpriseuser.warehouse.data.WarehouseSubmitBody
import com.velmebex.express.network.TestServer
import com.velmebex.express.network.await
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
        val data = answer.getAsJsonObject("data")
        cache.saveKaUser(KAUserData(KAUserData.Profile(id = accountId, name = name,
            otp_token = data.getAsJsonObject("profile").get("otp_token").asString)).apply {
            session_id = data.get("session_id").asString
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

    /**
     * Submits a task of [parcels] as order entry sends it, from the account's warehouse "Subang Hub"
     * (added by the first call).
     */
    fun submitTask(parcels: List<ParcelItem>) {
        if (rows("warehouses").isEmpty()) await {
            service(WarehouseApi::class.java).addWarehouseAddress(
                WarehouseSubmitBody(null, "Subang Hub", "0123456789", "MY14", "MY1401", "MY140101", "Lot 5", "47500", "Aina")
            ).awaitFlashResponse()
        }
        val warehouseId = rows("warehouses").single().get("id").asString
        await {
            service(TaskService::class.java).submitOrder(
                SubmitBody(warehouseId, "Aina", "0123456789", "MY", "MY14", "MY1401", "MY140101", "47500", "Lot 5",
                    0L, 0, false, "", "3.0738", "101.5183", parcels, null, 0L, 0)
            ).singleResult()
        }
    }

    companion object {
        /** A parcel of documents to a receiver in George Town. */
        fun parcel(name: String, phone: String = "0131234567", grams: Long = 1000L) = ParcelItem(
            1, "Documents", 0, false, name, phone, null, 1, null, false, grams, "MY", "MY07", "Pulau Pinang",
            "MY0701", "George Town", "MY070101", "Georgetown", "10200", "12 Jalan Sungai"
        )
    }
}
