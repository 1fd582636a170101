/*
 * Checks how awaitFlashResponseX handles a failed answer whose code matches a handler the
 * application registers. NetTestApplication registers one NET handler for code 4001 and counts its
 * calls. Each API built by api() answers from an in-memory interceptor, so the status and body of
 * every request are scripted and counted. Three cases run in order on the same application
 * instance: a RETRY that succeeds, a RETRY that fails again, and an INTERCEPT. The handler's
 * counter and its answer carry over from one case to the next.
 */
package com.velmebex.core.netx

import com.velmebex.core.app.ExpressApplication
import com.velmebex.core.net.CodeHandler
import com.velmebex.core.net.CodeType
import com.velmebex.core.net.HandleType
import com.velmebex.core.net.ResponseData
import com.velmebex.core.netx.extensions.awaitFlashResponseX
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET

/** The app's config for this test: one NET handler for code 4001 whose answer the test sets. */
class NetTestApplication : ExpressApplication() {
    /**
     * What the handler returns; the test switches it from RETRY to INTERCEPT partway through.
     */
    var answer = HandleType.RETRY
    /**
     * Handler calls across all cases of the test; it is never reset.
     */
    var handled = 0

    /**
     * The only handler: it answers code 4001 of type NET, counts the call and returns answer.
     */
    override fun specifiedCodeHandlers(): List<CodeHandler> = listOf(object : CodeHandler {
        override val codeType = CodeType.NET
        override val handleCode = 4001
        override fun handle(code: Int, message: String?, data: Any?, request: Request): HandleType {
            handled++
            return answer
        }
    })
}

@RunWith(RobolectricTestRunner::class)
@Config(application = NetTestApplication::class)
class HttpCallExtensionTest {

    interface Api {
        @GET("ping")
        fun ping(): Call<ResponseData<String>>
    }

    /** Answers each request in turn with the given (status, body) pairs; no network is used. */
    private fun api(vararg answers: Pair<Int, String>): Pair<Api, () -> Int> {
        // Requests served by this client so far; the returned lambda reads it after each call.
        var served = 0
        // Each request takes the next scripted answer, and once they run out the last one repeats,
        // so api(fail) keeps answering 4001. chain.proceed is never called, so no request leaves
        // the process.
        val client = OkHttpClient.Builder().addInterceptor { chain ->
            val (status, body) = answers[minOf(served++, answers.size - 1)]
            Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1)
                .code(status).message("status $status")
                .body(body.toResponseBody("application/json".toMediaType())).build()
        }.build()
        // callbackExecutor runs Retrofit callbacks on the calling thread, so no main looper is
        // needed for the answer to arrive.
        val api = Retrofit.Builder().baseUrl("http://localhost/").client(client)
            .callbackExecutor { it.run() }
            .addConverterFactory(GsonConverterFactory.create()).build().create(Api::class.java)
        return api to { served }
    }

    @Test
    fun netHandlerRetriesOnceAndInterceptMarksTheFailure() = runBlocking {
        // The Config annotation makes the test application a NetTestApplication, so this cast
        // holds.
        val app = ExpressApplication.instance() as NetTestApplication
        val fail = 400 to """{"code":4001,"message":"session expired","data":null}"""
        val ok = 200 to """{"code":1,"message":"ok","data":"pong"}"""

        // RETRY: the cloned call runs once more and its answer is the result.
        val (retried, retriedCount) = api(fail, ok)
        // The 400 with code 4001 goes to the handler, which answers RETRY; the cloned call gets
        // the 200, and its data "pong" becomes the result.
        val success = retried.ping().awaitFlashResponseX<String, Any>()
        assertTrue(success is DoubleResult.Success)
        assertEquals("pong", (success as DoubleResult.Success).data)
        // Two requests: the original and the retry.
        assertEquals(2, retriedCount())

        // A retry that fails again is not offered to the handler: two requests, then Fail.
        val (failing, failingCount) = api(fail)
        val failed = failing.ping().awaitFlashResponseX<String, Any>()
        // Both requests fail with 4001, and the retry's failure comes back as Fail without a
        // second handler call.
        assertEquals(4001, (failed as DoubleResult.Fail).code)
        assertEquals(2, failingCount())
        // One handler call from each of the first two cases.
        assertEquals(2, app.handled)

        // INTERCEPT: no retry, the Fail is marked as dealt with.
        app.answer = HandleType.INTERCEPT
        val (intercepting, interceptingCount) = api(fail)
        // With INTERCEPT the first failure returns at once, flagged as intercepted and carrying
        // the server's message.
        val intercepted = intercepting.ping().awaitFlashResponseX<String, Any>() as DoubleResult.Fail
        assertTrue(intercepted.intercepted)
        assertEquals("session expired", intercepted.message)
        assertEquals(1, interceptingCount())
    }
}
