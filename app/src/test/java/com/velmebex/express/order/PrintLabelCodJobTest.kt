package com.velmebex.express.order

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog as AppCompatAlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.velmebex.common.activity.delivery.PrintOrderActivity
import com.velmebex.core.net.extensions.awaitFlashResponse
import com.velmebex.enterpriseuser.KaTestSession
import com.velmebex.enterpriseuser.reciveraddress.ReceiverAddressApi
import com.velmebex.enterpriseuser.reciveraddress.data.AddReceiverAddressBody
import com.velmebex.express.base.ui.UserShellActivity
import com.velmebex.express.my.R
import com.velmebex.express.network.TestServer
import com.velmebex.express.network.await
import com.velmebex.express.network.idleUntil
import com.velmebex.express.order.print.BPrintFinishFragment
import com.velmebex.express.order.print.BPrintOrderFragment
import com.velmebex.express.placeorder.PrintOrderServiceFragment
import com.velmebex.express.printer.ui.bluetooth.PrinterConnectDialogActivity
import com.velmebex.express.user.api.UserCacheService
import com.velmebex.express.user.ka.KAUserDataServiceFileImpl
import com.velmebex.widget.services.ServicesTabLayout
import com.velmebex.widget.tabview.UserTabView
import money.MoneyFormatter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * A single label of an enterprise user with COD (BPrintOrderFragment in PrintOrderActivity, as
 * the deliver tab's print entry opens it): sender and receiver come from the receiver book, the service
 * is picked on PrintOrderServiceFragment, next asks for a printer (PrinterConnectDialogActivity) when
 * none is connected, a COD amount that is no number is refused with the page's message, a valid one is
 * confirmed in the page's alert, the label order is created on the server with it and printed, and the
 * finish page names the order; an unsupported or disconnected printer gets the page's own message.
 */
@RunWith(RobolectricTestRunner::class)
class PrintLabelCodJobTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun start() {
        TestServer.server
        VelmeBexPrinter.disconnect()
    }

    private fun tap(activity: Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun RecyclerView.laidOut() = apply {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
        layout(0, 0, 1080, 1920)
    }

    /** Taps [entry], picks [name] in the receiver book it opens and hands the pick back to [page]. */
    private fun pick(page: Activity, entry: Int, name: String) {
        tap(page, entry)
        val intent = shadowOf(app).nextStartedActivity!!
        assertEquals(UserShellActivity::class.java.name, intent.component?.className)
        val book = Robolectric.buildActivity(UserShellActivity::class.java, intent).setup().get()
        val list = book.findViewById<RecyclerView>(R.id.addressRecycleView)
        idleUntil("the receiver book did not load") { (list.adapter?.itemCount ?: 0) >= 2 }
        list.laidOut()
        val row = (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
            .first { r -> r.findViewsWithText(name) }
        row.performClick()
        shadowOf(page).receiveResult(intent, shadowOf(book).resultCode, shadowOf(book).resultIntent)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun View.findViewsWithText(text: String): Boolean =
        arrayListOf<View>().also { findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }.isNotEmpty()

    /** The label page of a COD account, its sender and receiver picked in the receiver book and the route priced. */
    private fun labelPage(session: KaTestSession): Activity {
        // the account may collect COD, as its profile says after login
        synchronized(session.server.state) { session.server.state.find("accounts", "id", session.accountId).addProperty("cod_enabled", true) }
        // kept where the app keeps its signed-in enterprise user, as its login keeps it
        val cache = UserCacheService.getInstance()
        val user = cache.kaUser()!!.copy(profile = cache.kaUser()!!.profile!!.copy(cod_enabled = true))
        cache.saveKaUser(user)
        KAUserDataServiceFileImpl(app).saveUser(user)
        val book = session.service(ReceiverAddressApi::class.java)
        for ((name, address) in listOf("Subang Hub" to "Lot 5, Jalan Ampang", "Farid" to "12 Jalan Sungai")) {
            await {
                book.addReceiverAddress(AddReceiverAddressBody("MY14", "MY1401", "MY140101", address, "50450", name, "0131234567", null, null, null))
                    .awaitFlashResponse()
            }
        }
        // as DeliveryIndexFragment's print entry opens the enterprise label page
        val intent = Intent(app, PrintOrderActivity::class.java)
            .putExtra("fragment_class_name", BPrintOrderFragment::class.java.canonicalName)
        val activity = Robolectric.buildActivity(PrintOrderActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.codInputContainer).visibility)
        pick(activity, R.id.printReceipt, "Subang Hub")
        pick(activity, R.id.receiverAddressBook, "Farid")
        assertEquals("Farid", activity.findViewById<EditText>(R.id.receiverName).text.toString())
        idleUntil("the route was not priced") { activity.findViewById<View>(R.id.printFreight).isShown }
        return activity
    }

    @Test
    fun aLabelWithItsServiceAndCodIsCreatedAndPrinted() {
        val session = KaTestSession("print-cod-" + System.nanoTime())
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        val activity = labelPage(session)

        // the service page: the settlement picked in its dialog enables confirm; OPD insurance is added
        tap(activity, R.id.printFreight)
        val service = (activity as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<PrintOrderServiceFragment>().single()
        val confirmService = service.requireView().findViewById<View>(R.id.confirm_service_charge)
        assertFalse(confirmService.isEnabled)
        service.requireView().findViewById<UserTabView>(R.id.paymentType).tvMiddle.performClick()
        idleUntil("no settlement types") { (ShadowDialog.getLatestDialog() as? AppCompatAlertDialog)?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AppCompatAlertDialog).listView.performItemClick(null, 0, 0)
        idleUntil("no settlement chosen") { confirmService.isEnabled }
        service.requireView().findViewById<ServicesTabLayout>(R.id.opdInsurance).mServicesCheck.performClick()
        confirmService.performClick()
        idleUntil("the service page did not close") { activity.findViewById<View>(R.id.printFreight).isShown }

        // no printer yet: next opens the printer search, and the FlashToy picked there is connected
        val cod = activity.findViewById<EditText>(R.id.codInput)
        cod.setText("25,50")
        tap(activity, R.id.nextOrder)
        val searchIntent = shadowOf(app).nextStartedActivity!!
        assertEquals(PrinterConnectDialogActivity::class.java.name, searchIntent.component?.className)
        val search = Robolectric.buildActivity(PrinterConnectDialogActivity::class.java, searchIntent).setup().get()
        // the device as the adapter knows it, so the page finds it again by its address
        val device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:05")
        shadowOf(device).setName("FlashToy-F5")
        search.sendBroadcast(Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device))
        shadowOf(Looper.getMainLooper()).idle()
        search.findViewById<RecyclerView>(R.id.dialog_printer_connect_rv).laidOut().findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        shadowOf(activity).receiveResult(searchIntent, shadowOf(search).resultCode, shadowOf(search).resultIntent)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("FlashToy-F5", VelmeBexPrinter.connectedDeviceName)

        // an amount that is no number is refused with the page's message, and nothing is created
        assertEquals(app.getString(R.string.codNumberLess1), ShadowToast.getTextOfLatestToast())
        assertTrue(synchronized(session.server.state) { session.rows("parcels") }.isEmpty())

        // a valid amount is shown for confirmation, then the order is created with it and printed
        cod.setText("25.50")
        val printed = VelmeBexPrinter.printed.size
        tap(activity, R.id.nextOrder)
        val confirm = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals(app.getString(R.string.confirmCodAmount) + MoneyFormatter.getMoneyText(2550), shadowOf(confirm).message.toString())
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil("the label was not printed") { activity.isFinishing }
        val parcel = synchronized(session.server.state) { session.rows("parcels") }.single()
        assertEquals(listOf("Subang Hub", "Farid", "2550", "true", "00:11:22:33:44:05"),
            listOf("src_name", "dst_name", "cod_amount", "opd_insure_enabled", "printer_mac").map { parcel.get(it).asString })
        // the printer took the label (PrintOrderBiz's drawing of the order), and the printer is reported
        assertTrue(VelmeBexPrinter.printed.drop(printed).let { it.size == 2 && it.all { label -> label.width == 384 } })
        idleUntil("the printer was not reported") { synchronized(session.server.state) { session.rows("printer_reports") }.isNotEmpty() }
        assertEquals("FlashToy-F5", session.rows("printer_reports").single().get("device_name").asString)

        val finish = shadowOf(app).nextStartedActivity!!
        assertEquals(BPrintFinishFragment::class.java.canonicalName, finish.getStringExtra("fragment_class_name"))
        val done = Robolectric.buildActivity(UserShellActivity::class.java, finish).setup().get()
        assertEquals(app.getString(R.string.print_label_number, parcel.get("taskId").asString),
            done.findViewById<TextView>(R.id.printFinishNumber).text.toString())
    }

    @Test
    fun anUnsupportedOrDisconnectedPrinterShowsThePagesMessage() {
        val session = KaTestSession("print-error-" + System.nanoTime())
        val activity = labelPage(session)
        // a printer other than a FlashToy prints no label here
        VelmeBexPrinter.connect("Alison-A2", "00:11:22:33:44:02")
        tap(activity, R.id.nextOrder)
        assertEquals(app.getString(R.string.printer_not_support), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
        assertNull(shadowOf(app).nextStartedActivity)

        // the FlashToy goes off while the COD amount is confirmed: the order is created, the label is not printed
        VelmeBexPrinter.connect("FlashToy-F1", "00:11:22:33:44:01")
        activity.findViewById<EditText>(R.id.codInput).setText("10")
        tap(activity, R.id.nextOrder)
        val confirm = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        VelmeBexPrinter.disconnect()
        val printed = VelmeBexPrinter.printed.size
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val error = app.getString(R.string.printer_status_error)
        idleUntil("no printer message") { shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title?.toString() == error }
        assertEquals(app.getString(R.string.device_low_resource), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
        assertEquals(1, synchronized(session.server.state) { session.rows("parcels") }.size)
        assertEquals(printed, VelmeBexPrinter.printed.size)
        assertFalse(activity.isFinishing)
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
