/*
 * Creates label orders on the test server and prints them through VelmeBexPrinter. order builds
 * the same request body for every receiver and turns cash on delivery on exactly when an amount is
 * given. decode reads a barcode bitmap back with ZXing. The first test connects the printer,
 * clears its printed list and creates two orders, then draws and prints each label; it checks that
 * the parcel numbers differ and decodes one drawn barcode. The second test expects the server to
 * refuse an empty receiver name and a disconnected printer to print nothing.
 */
package com.velmebex.express.order

import android.graphics.Bitmap
import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.velmebex.core.app.ExpressApplication
import com.velmebex.core.net.extensions.awaitFlashResponse
import com.velmebex.enterpriseuser.task.MeowReqBody
import com.velmebex.enterpriseuser.task.MeowResData
import com.velmebex.enterpriseuser.task.TaskService
import com.velmebex.express.order.biz.PrintOrderBiz
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** Create label orders (TaskService.createReceiptOrder) and print them on the Bluetooth printer. */
@RunWith(RobolectricTestRunner::class)
@Config(application = ExpressApplication::class)
class OrderPrintLabelTest {

    /**
     * rcv_cod_enabled follows the amount: 2500 turns COD on and null leaves it off.
     */
    private fun order(receiver: String, phone: String, cod: Int?) = MeowReqBody(
        null, name = "Warehouse A", phone = "0123456789", src_country_code = "MY", src_province_code = "MY01",
        src_city_code = "MY0101", src_district_code = "MY010101", src_detail_address = "1 Jalan Ampang",
        src_postal_code = "50450", is_add_addr_book = false, dst_name = receiver, dst_phone = phone,
        dst_country_code = "MY", dst_province_code = "MY02", dst_city_code = "MY0201", dst_district_code = "MY020101",
        dst_postal_code = "10000", dst_detail_address = "8 Lebuh Pantai", mac = "00:11:22:33:44:55",
        rcv_cod_enabled = cod != null, rcv_cod_amount = cod, freight_insure_enabled = false, insured = false,
        insure_declare_value = null, express_category = 1, recommendRequestId = null, addrCoreId = null,
        remark = "Fragile", device_type = "FlashToy", user_account = "FlashToy-F1", report_id = null,
        opd_insure_enabled = false, settlement_type = 1, order_item_info_list = null, otherArticleDesc = null
    )

    private fun decode(bitmap: Bitmap): String {
        // getPixels fills a row-major ARGB array with a stride equal to the width, which is the
        // layout RGBLuminanceSource takes.
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
        // MultiFormatReader.decode throws when it finds no barcode, which fails the test.
        return MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(source))).text
    }

    @Test
    fun createsAndPrintsLabelsForSeveralReceivers() = runBlocking {
        OrderTestSupport.signInKa()
        val tasks = OrderTestSupport.service(TaskService::class.java)
        VelmeBexPrinter.connect("FlashToy-F1", "00:11:22:33:44:55")
        // The list is cleared after connecting, so the count at the end covers only this test's
        // labels.
        VelmeBexPrinter.printed.clear()
        val created = mutableListOf<MeowResData>()
        for ((receiver, cod) in listOf("Aina" to 2500, "Badrul" to null)) {
            // The phone number includes the receiver name's length: Aina gives 0142345678 and
            // Badrul gives 0162345678.
            val response = tasks.createReceiptOrder(order(receiver, "01${receiver.length}2345678", cod)).awaitFlashResponse()!!
            assertEquals(response.message, 1, response.code)
            val data = response.data!!
            assertEquals(receiver, data.dst_name)
            assertEquals(cod != null, data.cod_enabled)
            created.add(data)
            // PrintOrderBiz draws the label as the screens do, and the printer takes it twice.
            val label = PrintOrderBiz().getPrintTemplateBitmap(RuntimeEnvironment.getApplication(), data)!!
            assertEquals(384, label.width)
            assertTrue(VelmeBexPrinter.printContent(true, { label }, { label }))
        }
        assertNotEquals(created[0].meow_pno, created[1].meow_pno)
        // Two labels taken twice each give four entries.
        assertEquals(4, VelmeBexPrinter.printed.size)
        // The barcode the scan kit stand-in drew reads back as the parcel's barcode number.
        val barcode = com.huawei.hms.hmsscankit.ScanUtil.buildBitmap(created[1].encrypt_recent_pno, 
            com.huawei.hms.ml.scan.HmsScanBase.CODE128_SCAN_TYPE, 620, 180,
            com.huawei.hms.ml.scan.HmsBuildBitmapOption.Creator().setBitmapMargin(0).create())
        // The second order's encrypt_recent_pno is drawn as CODE128 at 620 by 180 with no margin,
        // and ZXing must read the same text back.
        assertEquals(created[1].encrypt_recent_pno, decode(barcode))
    }

    @Test
    fun refusesALabelWithoutReceiverAndAClosedPrinter() = runBlocking {
        OrderTestSupport.signInKa()
        val response = OrderTestSupport.service(TaskService::class.java)
            .createReceiptOrder(order("", "0123456789", null)).awaitFlashResponse(shouldNotify = false)!!
        // An empty dst_name is refused with a code other than 1 and the server's message.
        assertNotEquals(1, response.code)
        assertEquals("Please enter the receiver's name", response.message)
        VelmeBexPrinter.disconnect()
        // Both suppliers return null, and printContent reports false once the printer is
        // disconnected.
        assertFalse(VelmeBexPrinter.printContent(true, { null }, { null }))
        // The status for a printer checked by name comes back as false and 0 after the disconnect.
        assertEquals(false to 0, VelmeBexPrinter.printerStatus(VelmeBexPrinter.deviceIsFlashToy("FlashToy-F1")))
    }
}
