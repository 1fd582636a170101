/*
 * Drives PrinterConnectDialogActivity through Robolectric shadows. Permissions are granted and the
 * adapter enabled before the activity starts its search. found feeds discovered devices to the
 * activity as ACTION_FOUND broadcasts and idles the main looper after each one so the list
 * updates. After discovery finishes, the list must hold only the supported printers, each once.
 * Clicking one finishes the activity with RESULT_OK and the chosen BluetoothPrinter as the
 * serializable extra named device.
 */
package com.velmebex.express.order

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velmebex.core.app.ExpressApplication
import com.velmebex.express.my.R
import com.velmebex.express.printer.receiver.BluetoothPrinter
import com.velmebex.express.printer.ui.bluetooth.PrinterConnectDialogActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowBluetoothDevice

/** Choose a Bluetooth printer in PrinterConnectDialogActivity from what the search finds. */
@RunWith(RobolectricTestRunner::class)
@Config(application = ExpressApplication::class)
class OrderPrinterChoiceTest {

    private fun found(activity: Activity, name: String, address: String) {
        // ShadowBluetoothDevice builds a device for the address, and its name is set through its
        // shadow because BluetoothDevice has no setter.
        val device = ShadowBluetoothDevice.newInstance(address)
        shadowOf(device).setName(name)
        activity.sendBroadcast(Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun listsTheSupportedPrintersFoundAndReturnsThePickedOne() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        // The adapter is enabled and permissions are granted before setup runs the activity's
        // lifecycle, so the search can start from it.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        val activity = Robolectric.buildActivity(PrinterConnectDialogActivity::class.java).setup().get()
        val refresh = activity.findViewById<TextView>(R.id.dialog_printer_connect_refresh)
        // While the search runs, refresh cannot start another one.
        assertFalse(refresh.isEnabled)

        found(activity, "FlashToy-F1", "00:11:22:33:44:01")
        // In this region only FlashToy printers are offered, and BLE variants never.
        found(activity, "Alison-A2", "00:11:22:33:44:02")
        found(activity, "FlashToy-F3BLE", "00:11:22:33:44:03")
        found(activity, "Headset", "00:11:22:33:44:04")
        found(activity, "FlashToy-F5", "00:11:22:33:44:05")
        // Of the six broadcasts, Alison-A2 and Headset are not FlashToy names, FlashToy-F3BLE is a
        // BLE variant, and this one repeats the first address, so two rows remain.
        found(activity, "FlashToy-F1", "00:11:22:33:44:01")
        // Finishing discovery is what re-enables refresh and hides the progress bar.
        activity.sendBroadcast(Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(refresh.isEnabled)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.dialog_printer_connect_pb).visibility)

        val list = activity.findViewById<RecyclerView>(R.id.dialog_printer_connect_rv)
        assertEquals(2, list.adapter!!.itemCount)
        // A RecyclerView has no view holders until it is measured and laid out, so it is sized by
        // hand to 480 by 800.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 480, 800)
        // Position 1 holds FlashToy-F5, found after F1, so rows keep the order in which devices
        // were found.
        val second = list.findViewHolderForAdapterPosition(1)!!.itemView as TextView
        assertEquals("FlashToy-F5", second.text.toString())
        second.performClick()

        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(BluetoothPrinter("FlashToy-F5", "00:11:22:33:44:05"),
            shadowOf(activity).resultIntent.getSerializableExtra("device"))
    }
}
