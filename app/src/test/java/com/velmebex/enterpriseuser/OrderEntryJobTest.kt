package com.velmebex.enterpriseuser

import com.velmebex.core.app.ExpressApplication
import com.velmebex.core.net.extensions.awaitFlashResponse
import com.velmebex.core.netx.SingleResult
import com.velmebex.core.netx.extensions.singleResult
import com.velmebex.express.network.await
import com.velmebex.enterpriseuser.task.ParcelItem
import com.velmebex.enterpriseuser.task.SubmitBody
import com.velmebex.enterpriseuser.task.TaskService
import com.velmebex.enterpriseuser.warehouse.WarehouseApi
import com.velmebex.enterpriseuser.warehouse.data.WarehouseSubmitBody
import com.velmebex.express.placeorder.NewRateOrderListBody
import com.velmebex.express.placeorder.ParcelBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/**
 * Enterprise order entry: the parcels are priced for the sender, then submitted from a warehouse; an
 * order without a confirmed pickup location is refused with the server's message, which the app toasts.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = ExpressApplication::class)
class OrderEntryJobTest {

    private fun parcel(name: String, grams: Long) = ParcelItem(
        article_category = 1, article_category_text = "Documents", cod_amount = 0, cod_enabled = false,
        dst_name = name, dst_phone = "0131234567", dst_home_phone = null, express_category = 1,
        insure_declare_value = null, insured = false, weight = grams, dst_country_code = "MY",
        dst_province_code = "MY10", dst_province_name = "Penang", dst_city_code = "MY1001",
        dst_city_name = "George Town", dst_district_code = "MY100101", dst_district_name = "Jelutong",
        dst_postal_code = "11600", dst_detail_address = "12 Jalan Sungai"
    )

    private fun rateParcel(name: String, grams: Long) = ParcelBody(
        name, "0131234567", null, "MY", "MY10", "MY1001", "MY100101", "11600", "12 Jalan Sungai",
        1L, grams, null, null, null, 1, null, null, false, null, false, false, false, 0L, 0, null, null, null, null
    )

    private fun submit(warehouseId: String, lat: String, lng: String) = SubmitBody(
        warehouseId, "Aina", "0123456789", "MY", "MY14", "MY1401", "MY140101", "47500", "Lot 5, Jalan Industri",
        0L, 0, false, "fragile；box", lat, lng, listOf(parcel("Farid", 800L), parcel("Gina", 3200L)), null, 0L, 0
    )

    @Test
    fun parcelsArePricedThenSubmittedFromTheWarehouse() {
        val session = KaTestSession("orderentry")
        await {
            session.service(WarehouseApi::class.java).addWarehouseAddress(
                WarehouseSubmitBody(null, "Subang Hub", "0123456789", "MY14", "MY1401", "MY140101", "Lot 5", "47500", "Aina")
            ).awaitFlashResponse()
        }
        val warehouseId = session.rows("warehouses").single().get("id").asString
        val tasks = session.service(TaskService::class.java)

        val rate = await {
            tasks.newRateOrderList(
                NewRateOrderListBody("Aina", "0123456789", "MY", "MY14", "MY1401", "MY140101", "47500", "Lot 5",
                    listOf(rateParcel("Farid", 800L), rateParcel("Gina", 3200L)))
            ).awaitFlashResponse()
        }!!
        assertEquals(1, rate.code)
        val priced = (rate.data as Map<*, *>)["parcel_list"] as List<*>
        val amounts = priced.map { ((it as Map<*, *>)["total_amount"] as Number).toLong() }
        assertEquals(2, amounts.size)
        assertTrue("the heavier parcel costs more: $amounts", amounts[1] > amounts[0])
        assertEquals(amounts.sum(), ((rate.data as Map<*, *>)["total_amount"] as Number).toLong())

        // as BDeliveryFragment.submitOrderAt: submitOrder(...).bizHandle()
        val result = await { tasks.submitOrder(submit(warehouseId, "3.0738", "101.5183")).singleResult() }
        assertTrue("expected success, got $result", result is SingleResult.Success)
        val courier = (result as SingleResult.Success).data as Map<*, *>
        assertTrue((courier["mobile"] as String).isNotEmpty())
        val order = session.rows("orders").single()
        assertEquals(warehouseId, order.get("warehouse_id").asString)
        assertEquals("fragile；box", order.get("remark").asString)
        assertEquals(listOf("Farid", "Gina"), session.rows("parcels").map { it.get("dst_name").asString })
    }

    @Test
    fun anOrderWithoutAPickupLocationIsRefused() {
        val session = KaTestSession("nolocation")
        await {
            session.service(WarehouseApi::class.java).addWarehouseAddress(
                WarehouseSubmitBody(null, "Subang Hub", "0123456789", "MY14", "MY1401", "MY140101", "Lot 5", "47500", "Aina")
            ).awaitFlashResponse()
        }
        val warehouseId = session.rows("warehouses").single().get("id").asString
        // submitOrderAt(null, null) sends lat.toString(), i.e. "null"
        val result = await { session.service(TaskService::class.java).submitOrder(submit(warehouseId, "null", "null")).singleResult() }
        assertTrue(result is SingleResult.Fail)
        assertEquals("The pickup location is not in a service area", (result as SingleResult.Fail).message)
        assertEquals("The pickup location is not in a service area", ShadowToast.getTextOfLatestToast())
        assertTrue(session.rows("orders").isEmpty())
    }
}
