package com.velmebex.express.order

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.velmebex.common.activity.delivery.BatchPrintOrderActivity
import com.velmebex.core.net.extensions.awaitFlashResponse
import com.velmebex.enterpriseuser.KaTestSession
import com.velmebex.enterpriseuser.reciveraddress.ReceiverAddressApi
import com.velmebex.enterpriseuser.reciveraddress.data.AddReceiverAddressBody
import com.velmebex.express.address_lib.AddressTableItem
import com.velmebex.express.base.ui.UserShellActivity
import com.velmebex.express.configuration.data.BatchCompData
import com.velmebex.express.configuration.data.BatchData
import com.velmebex.express.configuration.data.BatchUserData
import com.velmebex.express.my.R
import com.velmebex.express.network.TestServer
import com.velmebex.express.network.await
import com.velmebex.express.network.idleUntil
import com.velmebex.express.order.batch.BBatchPrintFragment
import com.velmebex.express.order.batch.BatchFragment
import com.velmebex.express.order.batch.CBatchPrintFragment
import com.velmebex.express.main.CDeliveryIndexFragment
import com.velmebex.express.main.ConsumerMainScreen
import com.velmebex.express.printer.receiver.BluetoothPrinter
import com.velmebex.express.user.api.common.AddressData
import com.velmebex.express.printer.ui.bluetooth.PrinterConnectDialogActivity
import com.velmebex.express.user.api.UserCacheService
import com.velmebex.express.user.ka.KAUserDataServiceFileImpl
import com.velmebex.utils.ExpressCategory
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowBluetoothDevice

/**
 * The enterprise batch label page (BBatchPrintFragment in BatchPrintOrderActivity, as
 * the deliver tab's batch entry opens it) needs a sender first; with the sender picked in the receiver
 * book and the rows the batch list hands back, print asks for a printer (PrinterConnectDialogActivity:
 * the FlashToy printers found) and prints every row on the one chosen, creating a label order per
 * row on the server; a printer with its cover open stops the run
 * with the page's own message, and the rows left are printed when the user goes on.
 */
@RunWith(RobolectricTestRunner::class)
class BatchPrintJobTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun start() {
        TestServer.server
        VelmeBexPrinter.disconnect()
        VelmeBexPrinter.status = 0
    }

    @After
    fun printerReady() {
        VelmeBexPrinter.status = 0
    }

    private fun tap(activity: Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun started(): Intent = shadowOf(app).nextStartedActivity!!

    /** Waits for an alert other than [before] and returns it. */
    private fun nextAlert(before: AlertDialog?): AlertDialog {
        idleUntil("no alert") { ShadowAlertDialog.getLatestAlertDialog().let { it != null && it !== before && it.isShowing } }
        return ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
    }

    private fun message(alert: AlertDialog) = shadowOf(alert).message.toString()

    private fun list(activity: Activity, id: Int): RecyclerView = activity.findViewById<RecyclerView>(id).apply {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
        layout(0, 0, 1080, 1920)
    }

    /** The printer search as the page starts it: the devices found, then the tap on [pick]; returns the result. */
    private fun choosePrinter(intent: Intent, pick: String): Intent {
        assertEquals(PrinterConnectDialogActivity::class.java.name, intent.component?.className)
        val search = Robolectric.buildActivity(PrinterConnectDialogActivity::class.java, intent).setup().get()
        for ((name, address) in listOf("Alison-A2" to "00:11:22:33:44:02", "FlashToy-F1" to "00:11:22:33:44:01",
                "Headset" to "00:11:22:33:44:04", "FlashToy-F3BLE" to "00:11:22:33:44:03", "FlashToy-F5" to "00:11:22:33:44:05")) {
            val device = ShadowBluetoothDevice.newInstance(address)
            shadowOf(device).setName(name)
            search.sendBroadcast(Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device))
        }
        search.sendBroadcast(Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED))
        shadowOf(Looper.getMainLooper()).idle()
        val printers = list(search, R.id.dialog_printer_connect_rv)
        // in this region only the FlashToy label printers, and no BLE variant
        val names = (0 until printers.adapter!!.itemCount).map {
            (printers.findViewHolderForAdapterPosition(it)!!.itemView as TextView).text.toString()
        }
        assertEquals(listOf("FlashToy-F1", "FlashToy-F5"), names)
        printers.findViewHolderForAdapterPosition(names.indexOf(pick))!!.itemView.performClick()
        assertTrue(search.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(search).resultCode)
        return shadowOf(search).resultIntent
    }

    private fun row(name: String, phone: String, zone: AddressTableItem) =
        BatchCompData(BatchData(BatchUserData(name, phone, "No 8, Jalan Damai"), zone), null, null, ExpressCategory.COMMON.value)

    @Test
    fun printsALabelForEachRowOnTheChosenPrinter() {
        val session = KaTestSession("batch-print-" + System.nanoTime())
        // kept where the app keeps its signed-in enterprise user, as the login keeps it
        KAUserDataServiceFileImpl(app).saveUser(UserCacheService.getInstance().kaUser()!!)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        await {
            session.service(ReceiverAddressApi::class.java).addReceiverAddress(AddReceiverAddressBody(
                "MY14", "MY1401", "MY140101", "Lot 5, Jalan Ampang", "50450", "Subang Hub", "0123456789", null, null, null
            )).awaitFlashResponse()
        }

        // as DeliveryIndexFragment's batch entry opens the enterprise batch page
        val intent = Intent(app, BatchPrintOrderActivity::class.java)
            .putExtra("fragment_class_name", BBatchPrintFragment::class.java.canonicalName)
        val activity = Robolectric.buildActivity(BatchPrintOrderActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val page = (activity as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<BBatchPrintFragment>().single()
        assertFalse(activity.findViewById<View>(R.id._print_action_button).isEnabled)

        // the receivers' list needs a sender first
        tap(activity, R.id._to_list)
        assertEquals(app.getString(R.string.pleaseFillSenderAddress), message(ShadowAlertDialog.getLatestAlertDialog() as AlertDialog))
        ShadowAlertDialog.getLatestAlertDialog().dismiss()

        // the sender, picked in the chooser the page opens
        tap(activity, R.id._sender_choose)
        val chooserIntent = started()
        assertEquals(UserShellActivity::class.java.name, chooserIntent.component?.className)
        val chooser = Robolectric.buildActivity(UserShellActivity::class.java, chooserIntent).setup().get()
        idleUntil("the sender book did not load") { (chooser.findViewById<RecyclerView>(R.id.addressRecycleView).adapter?.itemCount ?: 0) > 0 }
        list(chooser, R.id.addressRecycleView).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        shadowOf(activity).receiveResult(chooserIntent, shadowOf(chooser).resultCode, shadowOf(chooser).resultIntent)
        shadowOf(Looper.getMainLooper()).idle()

        // the receivers' list page opens over it (BatchFragment: its native parser library, its adapter's user cache)
        tap(activity, R.id._to_list)
        activity.supportFragmentManager.fragments.filterIsInstance<BatchFragment>().single().pop()
        shadowOf(Looper.getMainLooper()).idle()

        // three receivers, as the batch list page hands them back (BatchFragment's confirm, request 121)
        val city = AddressTableItem("Malaysia", "MY", "Selangor", "MY10", "Petaling Jaya", "MY1001", "Damansara", "MY100101", "47400")
        val island = AddressTableItem("Malaysia", "MY", "Sabah", "MY12", "Kota Kinabalu", "MY1201", "Likas", "MY120101", "87000")
        page.onFragmentResult(121, Activity.RESULT_OK, Bundle().apply {
            putSerializable("Data", arrayListOf(row("Aina", "0123456781", city), row("Badrul", "0123456782", island), row("Chong", "0123456783", city)))
        })
        idleUntil("no island notice") { activity.findViewById<View>(R.id._islands_tips).visibility == View.VISIBLE }
        assertEquals(app.getString(R.string.batch_print_count, 3), activity.findViewById<TextView>(R.id._print_count).text.toString())
        assertEquals("Parcels to 87000 are shipped to an island and take 2 to 3 more days",
            activity.findViewById<TextView>(R.id._islands_tips).text.toString())
        assertTrue(activity.findViewById<View>(R.id._print_action_button).isEnabled)

        // no printer yet: the search opens; with a FlashToy chosen the page asks before printing
        tap(activity, R.id._print_action_button)
        val search = started()
        val before = ShadowAlertDialog.getLatestAlertDialog()
        shadowOf(activity).receiveResult(search, Activity.RESULT_OK, choosePrinter(search, "FlashToy-F5"))
        assertEquals("FlashToy-F5", VelmeBexPrinter.connectedDeviceName)
        val ask = nextAlert(before)
        assertEquals(app.getString(R.string.batch_print_confirm, 3), message(ask))

        // the cover is open: the run stops at the first label with the page's message
        VelmeBexPrinter.status = 6
        val printedBefore = VelmeBexPrinter.printed.size
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val stopped = nextAlert(ask)
        assertEquals(app.getString(R.string.printer_status_error), message(stopped))
        assertEquals(app.getString(R.string.device_cover_opened), shadowOf(stopped).title.toString())
        assertEquals(printedBefore, VelmeBexPrinter.printed.size)
        assertEquals(app.getString(R.string.batch_print_count, 3), activity.findViewById<TextView>(R.id._print_count).text.toString())

        // cover closed, the user goes on: every row is printed, two labels each
        VelmeBexPrinter.status = 0
        stopped.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val done = nextAlert(stopped)
        assertEquals(app.getString(R.string.batch_print_done, 3), message(done))
        assertEquals(printedBefore + 6, VelmeBexPrinter.printed.size)
        // each label is PrintOrderBiz's drawing of its order in AlisonReceiptPreviewView, 384 pixels wide
        assertTrue(VelmeBexPrinter.printed.takeLast(6).all { it.width == 384 && it.height > 0 })
        assertEquals(app.getString(R.string.batch_print_count, 0), activity.findViewById<TextView>(R.id._print_count).text.toString())
        val parcels = synchronized(TestServer.server.state) { session.rows("parcels") }
        assertEquals(listOf("Aina", "Badrul", "Chong"), parcels.takeLast(3).map { it.get("dst_name").asString })
        assertTrue(parcels.all { it.get("src_name").asString == "Subang Hub" })
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
    }

    // The send tab's batch entry opens the consumer's batch page (CBatchPrintFragment); with the
    // sender the consumer's address list hands back and two receivers, each gets a label on the printer picked.
    @Test
    fun aConsumerPrintsABatchOfTwoLabelsFromTheSendTab() {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        val main = ConsumerMainScreen.open("0813600133")
        tap(main, R.id.tab_deliver)
        ConsumerMainScreen.tap(ConsumerMainScreen.page<CDeliveryIndexFragment>(main).requireView().findViewById(R.id.batchOrder))
        val activity = Robolectric.buildActivity(BatchPrintOrderActivity::class.java, started()).setup().get()
        val page = activity.supportFragmentManager.fragments.filterIsInstance<CBatchPrintFragment>().single()

        tap(activity, R.id._sender_choose)
        shadowOf(activity).receiveResult(started(), Activity.RESULT_OK, Intent().putExtra("address_data", AddressData(
            "Ali", "0123456789", null, "MY", "MY14", "MY1401", "MY140101", "Kuala Lumpur", "Kuala Lumpur", "Bukit Bintang",
            "168 Jalan Bukit Bintang", "55100", false, false)))
        val city = AddressTableItem("Malaysia", "MY", "Selangor", "MY10", "Petaling Jaya", "MY1001", "Damansara", "MY100101", "47400")
        page.onFragmentResult(121, Activity.RESULT_OK, Bundle().apply {
            putSerializable("Data", arrayListOf(row("Bina", "0123456788", city), row("Chong", "0123456787", city)))
        })
        shadowOf(Looper.getMainLooper()).idle()
        val printed = VelmeBexPrinter.printed.size
        tap(activity, R.id._print_action_button)
        val before = ShadowAlertDialog.getLatestAlertDialog()
        shadowOf(activity).receiveResult(started(), Activity.RESULT_OK,
            Intent().putExtra("device", BluetoothPrinter("FlashToy-F5", "00:11:22:33:44:05")))
        val ask = nextAlert(before)
        assertEquals(app.getString(R.string.batch_print_confirm, 2), message(ask))
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals(app.getString(R.string.batch_print_done, 2), message(nextAlert(ask)))
        assertEquals(printed + 4, VelmeBexPrinter.printed.size)
        val parcels = synchronized(TestServer.server.state) { TestServer.server.state.table("parcels").takeLast(2) }
        assertEquals(listOf("Bina", "Chong"), parcels.map { it.get("dst_name").asString })
        assertTrue(parcels.all { it.get("src_name").asString == "Ali" })
    }
}
