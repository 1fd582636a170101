package com.velmebex.express.network

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.velmebex.express.user.api.UserCacheService
import com.velmebex.express.user.api.common.UserData
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import stubserver.LoginEndpoints
import stubserver.StubServer

/**
 * The backend stand-in, started once for the test JVM; the setting velmebex.server.url points the app's
 * base URLs at it.
 */
object TestServer {
    val server: StubServer by lazy {
        StubServer.start(0).also { System.setProperty("velmebex.server.url", it.url()) }
    }
}

/** Posts [json] to the server stand-in's [path] and returns its whole answer (code, message, data). */
fun postToServer(path: String, json: String): JsonObject = OkHttpClient().newCall(
    Request.Builder().url(TestServer.server.url() + path)
        .post(json.toRequestBody("application/json".toMediaType())).build()
).execute().use { JsonParser.parseString(it.body!!.string()).asJsonObject }

/** A consumer signed in by SMS code through the login endpoints, kept in the app's user cache as the login screen keeps it. */
fun signInConsumer(mobile: String): UserData {
    postToServer("verify/sms_code", """{"mobile":"$mobile"}""")
    val code = LoginEndpoints.lastSmsCode(TestServer.server.state, mobile)
    val answer = postToServer("auth/sms_login", """{"mobile":"$mobile","sms_code":"$code"}""")
    val user = Gson().fromJson(answer.get("data"), UserData::class.java)
    UserCacheService.getInstance().cleanUser()
    UserCacheService.getInstance().saveUser(user)
    return user
}
