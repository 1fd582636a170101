/*
 * Drives the print screen from the delivery tab's print tools entry under Robolectric, checking
 * VelmeBexPrinter's shared connection state and its printed list. The started intent is replayed
 * into a set-up PrintMainActivity. A text print goes through a printer-picker result and a picture
 * print through a content-picker result carrying a file Uri. A third print runs with the printer
 * status forced to 6. Because that status is shared static state, the After hook resets it.
 */
package com.velmebex.express.printer

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.widget.EditText
import com.velmebex.express.main.CDeliveryIndexFragment
import com.velmebex.express.main.ConsumerMainScreen
import com.velmebex.express.main.ConsumerMainScreen.page
import com.velmebex.express.main.ConsumerMainScreen.tap
import com.velmebex.express.my.R
import com.velmebex.express.order.VelmeBexPrinter
import com.velmebex.express.printer.receiver.BluetoothPrinter
import com.velmebex.express.printer.ui.PrintMainActivity
import com.velmebex.express.printer.ui.bluetooth.PrinterConnectDialogActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File

/**
 * Image and text printing as the send hub opens it (PrintMainActivity, its page PrintPreviewSeniorFragment):
 * a typed text is printed on the printer picked first, then an album picture; a printer with its cover
 * open gives the label page's printer error.
 */
@RunWith(RobolectricTestRunner::class)
class ImageTextPrintJobTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * This runs after each test, even a failing one, so the next test does not start with status 6
     * left over from the cover-open step.
     */
    @After
    fun printerReady() {
        VelmeBexPrinter.status = 0
    }

    @Test
    fun printsATypedTextAndAnAlbumPictureOnThePickedPrinter() {
        // Both Bluetooth permissions are granted on the shadow application before any screen
        // opens, so the flow finds them already held.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        val main = ConsumerMainScreen.open("0813600033")
        tap(main.findViewById(R.id.tab_deliver))
        // A printer is connected before the entry is tapped, so the assertion below shows that the
        // entry itself disconnects it.
        VelmeBexPrinter.connect("FlashToy-F1", "00:11:22:33:44:01")
        tap(page<CDeliveryIndexFragment>(main).requireView().findViewById(R.id.print_tools))
        // the entry drops the printer connection before the screen opens
        assertEquals(false, VelmeBexPrinter.isConnected())
        // The entry's started intent is taken from the shadow and built into a real activity,
        // since Robolectric does not launch it on its own.
        val screen = Robolectric.buildActivity(PrintMainActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        // This is the baseline count; later checks are relative to it, so prints made earlier in
        // the run do not matter.
        val printed = VelmeBexPrinter.printed.size

        screen.findViewById<EditText>(R.id.printText).setText("Hello")
        tap(screen.findViewById(R.id.printStart))
        val search = shadowOf(screen).nextStartedActivityForResult
        assertEquals(PrinterConnectDialogActivity::class.java.name, search.intent.component?.className)
        // A RESULT_OK carrying a BluetoothPrinter in the "device" extra is how the picker hands
        // back F5, which is different from the F1 connected earlier.
        shadowOf(screen).receiveResult(search.intent, Activity.RESULT_OK,
            Intent().putExtra("device", BluetoothPrinter("FlashToy-F5", "00:11:22:33:44:05")))
        // Idling lets the connection and print started by the result finish before the checks.
        ConsumerMainScreen.idle()
        assertEquals("FlashToy-F5", VelmeBexPrinter.connectedDeviceName)
        assertEquals(printed + 1, VelmeBexPrinter.printed.size)
        // The typed text is printed as an image 384 pixels wide.
        assertEquals(384, VelmeBexPrinter.printed.last().width)

        tap(screen.findViewById(R.id.printPicture))
        val album = shadowOf(screen).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, album.intent.action)
        // A real 40 x 30 PNG is written so the Uri in the result points to content that can be
        // decoded.
        val file = File(app.filesDir, "album.png").apply {
            outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        shadowOf(screen).receiveResult(album.intent, Activity.RESULT_OK,
            Intent().setData(Uri.fromFile(file)))
        // F5 is still connected, so this print starts without the picker.
        tap(screen.findViewById(R.id.printStart))
        assertEquals(printed + 2, VelmeBexPrinter.printed.size)
        // The width of 40 matches the source bitmap, so the picture is not widened to the text
        // width of 384.
        assertEquals(40, VelmeBexPrinter.printed.last().width)

        VelmeBexPrinter.status = 6
        tap(screen.findViewById(R.id.printStart))
        val alert = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals(app.getString(R.string.device_cover_opened), shadowOf(alert).message.toString())
        // The count is unchanged from the second print, so no job was sent while the error showed.
        assertEquals(printed + 2, VelmeBexPrinter.printed.size)
    }
}
