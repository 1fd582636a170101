package com.velmebex.common

import com.velmebex.common.HomeTestSupport.await
import com.velmebex.common.HomeTestSupport.fail
import com.velmebex.common.HomeTestSupport.success
import com.velmebex.common.estimate.InquireViewModel
import com.velmebex.common.inquire.InquireDatasource
import com.velmebex.common.inquire.InquirePriceBatchBody
import com.velmebex.common.inquire.InquireRepository
import com.velmebex.core.app.ExpressApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Freight of a light and a heavy, large parcel: standard only, then standard and bulky; no weight is refused. */
@RunWith(RobolectricTestRunner::class)
@Config(application = ExpressApplication::class)
class HomeFreightEstimateTest {

    /** As StandardPriceFragment.submitPriceInquiry builds it, sender in region 10 and receiver in 20. */
    private fun body(grams: Long, l: Int?, w: Int?, h: Int?) = InquirePriceBatchBody(
        "MY", "10", "1001", "", "MY", "20", "2001", "", 1L, grams, 0, 0.0,
        "100101", "200101", "50050", "42000", listOf(1), l, w, h, null, null, null, null
    )

    @Test
    fun parcelsArePricedByWeightAndSize() {
        // as SingletonComponent: InquireViewModel(InquireRepository(InquireDatasource(getAutoRetrofit())))
        val client = HomeTestSupport.client()
        val viewModel = InquireViewModel(InquireRepository(InquireDatasource(HomeTestSupport.module.providePubRetrofit(client))))

        viewModel.inquirePriceBatch(body(2500, null, null, null))
        val light = success(await(viewModel.inquirePriceBatchResult))
        assertEquals(4000 + 800 * 2, light.standard!!.parcel_amount)
        assertNull(light.bulky)

        var before = viewModel.inquirePriceBatchResult.value
        // 120 x 60 x 50 cm weighs 60 kg by volume: over the standard limit, bulky only.
        viewModel.inquirePriceBatch(body(8000, 120, 60, 50))
        val large = success(await(viewModel.inquirePriceBatchResult, before))
        assertNull(large.standard)
        assertNotNull(large.standard_tips)
        assertEquals(12000 + 600 * 59, large.bulky!!.parcel_amount)

        before = viewModel.inquirePriceBatchResult.value
        viewModel.inquirePriceBatch(body(0, null, null, null))
        assertEquals("The weight must be above 0", fail(await(viewModel.inquirePriceBatchResult, before)).message)
    }
}
