package com.velmebex.enterpriseuser

import android.content.Intent
import com.velmebex.core.app.ExpressApplication
import com.velmebex.core.net.extensions.awaitFlashResponse
import com.velmebex.express.network.await
import com.velmebex.enterpriseuser.task.ParcelItem
import com.velmebex.enterpriseuser.task.TaskService
import com.velmebex.express.placeorder.NewRateOrderListBody
import com.velmebex.express.placeorder.ParcelBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Fill one parcel: the filled parcel goes back to the order screen as "business_parcel", and the parcel
 * with COD is priced with its COD fee (the form's refusals: OrderEntryScreenTest's over-weight question).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = ExpressApplication::class)
class FillParcelJobTest {

    private fun body(codCents: Long) = NewRateOrderListBody(
        "Aina", "0123456789", "MY", "MY14", "MY1401", "MY140101", "47500", "Lot 5",
        listOf(
            ParcelBody("Farid", "0131234567", null, "MY", "MY07", "MY0701", "MY070101", "10200", "12 Jalan Sungai",
                1L, 1200L, 20, 15, 10, 1, null, null, false, null, false, false, codCents > 0, codCents, 0, null, null, null, null)
        )
    )

    @Test
    fun theFilledParcelGoesBackAndIsPricedWithItsCod() {
        // as FillFragment's result: putExtra("business_parcel", ParcelItem(...)) and "position"
        val filled = ParcelItem(
            article_category = 1, article_category_text = "Documents", cod_amount = 15000, cod_enabled = true,
            dst_name = "Farid", dst_phone = "0131234567", dst_home_phone = null, express_category = 1,
            insure_declare_value = null, insured = false, weight = 1200L, dst_country_code = "MY",
            dst_province_code = "MY07", dst_province_name = "Pulau Pinang", dst_city_code = "MY0701", dst_city_name = "George Town",
            dst_district_code = "MY070101", dst_district_name = "Georgetown", dst_postal_code = "10200",
            dst_detail_address = "12 Jalan Sungai", length = 20, width = 15, height = 10, restricted_enabled = true,
            weight_max = 5000L
        )
        val back = Intent().putExtra("business_parcel", filled).putExtra("position", 1)
        val received = back.getSerializableExtra("business_parcel") as ParcelItem
        assertEquals(filled, received)
        assertEquals(true, received.restrictedEnable)
        assertEquals(5000L, received.max_weight)

        val session = KaTestSession("fillparcel")
        val tasks = session.service(TaskService::class.java)
        fun total(cod: Long) = ((await { tasks.newRateOrderList(body(cod)).awaitFlashResponse() }!!.data as Map<*, *>)["total_amount"] as Number).toLong()
        val plain = total(0L)
        val withCod = total(15000L)
        assertTrue("COD adds its fee: $plain -> $withCod", withCod > plain)
    }
}
