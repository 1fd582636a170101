/*
 * Checks that the batch notice, fetched once per receiver postal code, is returned only for the
 * island code. Each request goes through a MaterialViewModel built from a NetworkModule, after an
 * enterprise sign-in. Each prompt result is awaited before the next request is sent.
 */
package com.velmebex.express.order

import com.velmebex.core.app.ExpressApplication
import com.velmebex.core.netx.SingleResult
import com.velmebex.express.deliver.MaterialDataSource
import com.velmebex.express.deliver.MaterialRepository
import com.velmebex.express.deliver.MaterialViewModel
import com.velmebex.express.deliver.PromptBody
import com.velmebex.express.network.NetworkModule
import com.velmebex.express.network.await
import com.velmebex.express.user.api.UserCacheService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * The batch label page's notices (BaseBatchPrintFragment.checkIslands): the notices of type
 * APP_PRINT_LABEL_BATCH asked for each receiver's postal code, on the view model wired as
 * SingletonComponent wires it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = ExpressApplication::class)
class OrderBatchPrintNoticeTest {

    @Test
    fun onlyIslandReceiversGetTheBatchNotice() {
        // The sign-in comes before the client is built, so the interceptors made from the cache
        // carry the signed-in user.
        OrderTestSupport.signInKa()
        val module = NetworkModule()
        val cache = UserCacheService.getInstance()
        val client = module.provideOkHttpClient(RuntimeEnvironment.getApplication(), module.provideInterceptors(cache), module.provideNetworkInterceptors())
        val prompts = MaterialViewModel(MaterialRepository(MaterialDataSource(module.provideAutoUserRetrofit(client, cache), module.providePubRetrofit(client))))
        // A batch of three receivers: on the mainland, on an island, and on the mainland again.
        val notices = listOf("10000", "87000", "50450").map { postal ->
            val before = prompts.prompt.value
            // The sender codes stay fixed; only the receiver's postal code varies between
            // requests.
            prompts.prompt(PromptBody(postal_code = postal, src_province_code = "MY01", src_city_code = "MY0101",
                src_district_code = "MY010101", prompt_types = listOf("APP_PRINT_LABEL_BATCH")))
            val result = await(prompts.prompt, before)
            assertTrue("expected success, got $result", result is SingleResult.Success)
            (result as SingleResult.Success).data!!.mapNotNull { it.message }
        }
        // The lists follow the input order: 10000 and 50450 get nothing, and 87000 gets the island
        // message.
        assertEquals(listOf(emptyList(), listOf("Parcels to 87000 are shipped to an island and take 2 to 3 more days"), emptyList()), notices)
    }
}
