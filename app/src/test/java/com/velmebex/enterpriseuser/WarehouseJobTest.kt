package com.velmebex.enterpriseuser

import com.velmebex.core.app.ExpressApplication
import com.velmebex.core.net.extensions.awaitFlashResponse
import com.velmebex.express.network.await
import com.velmebex.enterpriseuser.warehouse.WarehouseApi
import com.velmebex.enterpriseuser.warehouse.data.WarehouseSubmitBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Warehouses: add two, list and search them, change one, delete one; the last one can't be deleted. */
@RunWith(RobolectricTestRunner::class)
@Config(application = ExpressApplication::class)
class WarehouseJobTest {

    private fun body(id: String?, name: String, contact: String, phone: String) = WarehouseSubmitBody(
        id = id, name = name, phone = phone, province_code = "MY14", city_code = "MY1401",
        district_code = "MY140101", detail_address = "Lot 5, Jalan Industri", postal_code = "47500", src_name = contact
    )

    @Test
    fun warehousesAreAddedListedSearchedAndDeleted() {
        val session = KaTestSession("warehouses")
        val api = session.service(WarehouseApi::class.java)

        assertEquals(1, await { api.addWarehouseAddress(body(null, "Subang Hub", "Aina", "0123456789")).awaitFlashResponse() }!!.code)
        assertEquals(1, await { api.addWarehouseAddress(body(null, "Klang Store", "Badrul", "0198765432")).awaitFlashResponse() }!!.code)

        val all = await { api.getWarehouseList("", 1).awaitFlashResponse() }!!.data!!
        assertEquals(listOf("Subang Hub", "Klang Store"), all.ka_warehouse_dtos.map { it.name })
        assertTrue(all.last_page)
        val klang = all.ka_warehouse_dtos[1]
        assertEquals("Badrul", klang.src_name)
        assertTrue(klang.warehouse_no.startsWith("WH"))

        // an edit sends the warehouse's number (the form's id field); the search matches the new contact
        assertEquals(1, await { api.addWarehouseAddress(body(klang.warehouse_no, "Klang Store", "Chong", "0198765432")).awaitFlashResponse() }!!.code)
        val found = await { api.getWarehouseList("chong", 1).awaitFlashResponse() }!!.data!!
        assertEquals(listOf(klang.id), found.ka_warehouse_dtos.map { it.id })

        assertEquals(1, await { api.deleteWarehouseAddress(klang.id).awaitFlashResponse() }!!.code)
        assertEquals(listOf("Subang Hub"), await { api.getWarehouseList("", 1).awaitFlashResponse() }!!.data!!.ka_warehouse_dtos.map { it.name })
        assertEquals(1, session.rows("warehouses").size)
    }

    @Test
    fun theLastWarehouseAndAShortPhoneAreRefused() {
        val session = KaTestSession("lastwarehouse")
        val api = session.service(WarehouseApi::class.java)
        await { api.addWarehouseAddress(body(null, "Only One", "Aina", "0123456789")).awaitFlashResponse() }
        val only = await { api.getWarehouseList("", 1).awaitFlashResponse() }!!.data!!.ka_warehouse_dtos.single()

        val refused = await { api.deleteWarehouseAddress(only.id).awaitFlashResponse() }!!
        assertEquals(100602, refused.code)
        assertEquals("Keep at least one pickup address", refused.message)

        val shortPhone = await { api.addWarehouseAddress(body(null, "Second", "Aina", "01234")).awaitFlashResponse() }!!
        assertEquals("Please enter a correct phone number", shortPhone.message)
        assertEquals(1, session.rows("warehouses").size)
    }
}
