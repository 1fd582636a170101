/*
 * Drives the packing-material view model against the shared test server. It first signs a new
 * account in over a plain HTTP call and stores the session in the user cache. The client and
 * Retrofit chain built from NetworkModule then carry that session on every view-model request.
 * Each view-model call posts its result to a field that await reads. Where a field already holds a
 * value, that value is passed along so the earlier result is not taken as the new answer.
 */
package com.velmebex.express.viewmodel

import com.velmebex.core.app.ExpressApplication
import com.velmebex.core.netx.SingleResult
import com.velmebex.express.network.NetworkModule
import com.velmebex.express.network.TestServer
import com.velmebex.express.network.await
import com.velmebex.express.repository.MaterialOrderDatasource
import com.velmebex.express.repository.MaterialRepository2
import com.velmebex.express.service.MaterialInfo
import com.velmebex.express.service.MaterialOrderBody
import com.velmebex.express.user.api.UserCacheService
import com.velmebex.express.user.api.ka.KAUserData
import com.velmebex.express.user.common.UserDataServiceFileImpl
import com.velmebex.express.user.impl.UserCacheImpl
import com.velmebex.express.user.ka.KAUserDataServiceFileImpl
import com.google.gson.JsonParser
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import stubserver.LoginEndpoints

/** Packing materials: list, order two of them, see the order in the history, cancel it; a second cancel is refused. */
@RunWith(RobolectricTestRunner::class)
@Config(application = ExpressApplication::class)
class MaterialOrderJobTest {

    @Test
    fun materialsAreOrderedListedAndCancelled() {
        val server = TestServer.server
        val module = NetworkModule()
        val context = RuntimeEnvironment.getApplication()
        // The stub server returns the new account as JSON. Its id becomes the profile id saved
        // with the session below.
        val accountId = LoginEndpoints.addKaAccount(server.state, "packer", "secret1", "Packer").get("id").asString
        // Signs in with a bare OkHttpClient, outside NetworkModule, because the cache has no
        // session yet for the module's interceptors to add.
        val answer = OkHttpClient().newCall(
            Request.Builder().url(server.url().trimEnd('/') + "/auth/ka_login")
                .post("""{"account":"packer","password":"secret1"}""".toRequestBody("application/json".toMediaType()))
                .build()
        ).execute().use { JsonParser.parseString(it.body!!.string()).asJsonObject }
        val cache: UserCacheService = UserCacheImpl(KAUserDataServiceFileImpl(context), UserDataServiceFileImpl(context))
        // Clears any user left in the cache files by an earlier test before this account's session
        // is saved.
        cache.cleanUser()
        cache.saveKaUser(KAUserData(KAUserData.Profile(id = accountId)).apply {
            session_id = answer.getAsJsonObject("data").get("session_id").asString
        })
        // The interceptors are built from this cache, so requests through this client pick up the
        // saved session.
        val client = module.provideOkHttpClient(context, module.provideInterceptors(cache), module.provideNetworkInterceptors())
        // as SingletonComponent: MaterialOrderViewModel(repository(MaterialOrderDatasource(flashGateWayRetrofit())))
        val viewModel = MaterialOrderViewModel(MaterialRepository2(MaterialOrderDatasource(module.provideFlashGetWayRetrofit(client))))

        viewModel.materialList()
        val materials = success(await(viewModel.materialList)).items
        // At least two materials are needed, since the first two are ordered as box and bag.
        assertTrue(materials.size >= 2)
        val (box, bag) = materials[0] to materials[1]

        viewModel.order(MaterialOrderBody("PH-01", "PH-01-02", "PH-01-02-03", "12 Rizal Street", "1000",
            "Ana Cruz", "09171234567", "ring twice", false, listOf(MaterialInfo(box.barcode, 2), MaterialInfo(bag.barcode, 3))))
        // The order id returned here is what the history entry and both cancels refer to.
        val orderId = success(await(viewModel.order)).order_id

        viewModel.orderList(1)
        // single() also checks that this fresh account has exactly one order on page 1.
        val order = success(await(viewModel.orderList)).items!!.single()
        assertEquals(orderId, order.order_id)
        assertEquals(listOf(box.barcode to 2, bag.barcode to 3), order.materials.map { it.barcode to it.num })
        // The amount is quantity times price per line. For example, prices 150 and 20 give 2*150 +
        // 3*20 = 360; the 2L keeps the sum in Long.
        assertEquals(2L * box.price + 3L * bag.price, order.cod_amount)
        assertEquals("Pending", order.state_text)

        viewModel.orderCancel(orderId.toString())
        assertTrue(await(viewModel.orderCancel) is SingleResult.Success)
        // Keeps the current list so that await waits for the list reloaded after the cancel.
        var before = viewModel.orderList.value
        viewModel.orderList(1)
        assertEquals("Cancelled", success(await(viewModel.orderList, before)).items!!.single().state_text)

        // The successful cancel result is kept so the second cancel's answer is told apart from
        // it.
        val cancelled = viewModel.orderCancel.value
        viewModel.orderCancel(orderId.toString())
        val refused = await(viewModel.orderCancel, cancelled)
        assertTrue("expected a refusal, got $refused", refused is SingleResult.Fail)
        assertEquals("The order can no longer be cancelled", (refused as SingleResult.Fail).message)
    }

    /**
     * Fails the test on any non-success result and unwraps the data, which must not be null.
     */
    private fun <T> success(result: SingleResult<T>): T {
        assertTrue("expected success, got $result", result is SingleResult.Success)
        return (result as SingleResult.Success).data!!
    }
}
