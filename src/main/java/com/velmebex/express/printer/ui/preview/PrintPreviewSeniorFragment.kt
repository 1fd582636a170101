/*
 * Prints a typed text or an album picture on a label printer. Both sources go through show, which
 * stores the bitmap in preview, displays it and enables the print button only while a bitmap
 * exists. print needs a connected printer. Without one it opens PrinterConnectDialogActivity, and
 * when that returns a BluetoothPrinter it connects and calls print again with the same preview. A
 * failed print reads the printer status and shows either the cover-open message or the
 * low-resource message.
 */
package com.velmebex.express.printer.ui.preview

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.text.Editable
import android.text.StaticLayout
import android.text.TextPaint
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.activity.result.contract.ActivityResultContracts
import com.velmebex.core.fragment.BaseFragment
import com.velmebex.express.my.R
import com.velmebex.express.order.VelmeBexPrinter
import com.velmebex.express.printer.receiver.BluetoothPrinter
import com.velmebex.express.printer.ui.bluetooth.PrinterConnectDialogActivity
import com.velmebex.widget.input.SimpleTextWatcher
import com.velmebex.widget.titlebar.TitleBar
import dagger.hilt.android.AndroidEntryPoint
import org.jetbrains.anko.support.v4.alert
import toast.userToast

/**
 * The image and text printing page (PrintMainActivity's page): a typed text or an album picture is
 * previewed and printed on the printer picked in PrinterConnectDialogActivity.
 */
@AndroidEntryPoint(BaseFragment::class)
class PrintPreviewSeniorFragment : Hilt_PrintPreviewSeniorFragment() {
    /**
     * Null when the text is blank, when no picture has been picked, or when the picture did not
     * decode; print then does nothing.
     */
    private var preview: Bitmap? = null

    /**
     * A cancelled pick gives a null uri and leaves the preview unchanged. A file that does not
     * decode gives a null bitmap, which clears the preview and disables printing.
     */
    private val mPictureLauncher = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        uri?.let { show(requireContext().contentResolver.openInputStream(it)!!.use(BitmapFactory::decodeStream)) }
    }

    private val mPrinterLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        // Only an OK result with a BluetoothPrinter under "device" continues; any other result
        // prints nothing.
        if (it.resultCode == Activity.RESULT_OK) {
            (it.data?.getSerializableExtra("device") as? BluetoothPrinter)?.let { printer ->
                printer.connect()
                // If connect did not leave the printer connected, print opens the picker again
                // instead of printing.
                print()
            }
        }
    }

    override fun getLayoutRes(): Int = R.layout.fragment_print_preview_senior

    override fun initListener() {
        requireView().findViewById<TitleBar>(R.id.titleBar).back.setOnClickListener { _mActivity.finish() }
        requireView().findViewById<EditText>(R.id.printText).addTextChangedListener(object : SimpleTextWatcher() {
            // Each edit renders the whole text again, so the preview always matches the field, and
            // blank text clears it.
            override fun afterTextChanged(s: Editable?) = show(textBitmap(s.toString()))
        })
        requireView().findViewById<View>(R.id.printPicture).setOnClickListener { mPictureLauncher.launch("image/*") }
        requireView().findViewById<View>(R.id.printStart).setOnClickListener { print() }
    }

    private fun show(bitmap: Bitmap?) {
        preview = bitmap
        requireView().findViewById<ImageView>(R.id.printPreview).setImageBitmap(bitmap)
        requireView().findViewById<View>(R.id.printStart).isEnabled = bitmap != null
    }

    /** The text in black on white, as wide as a label (384 pixels); null for no text. */
    private fun textBitmap(text: String): Bitmap? {
        if (text.isBlank()) return null
        // Lines wrap at 384 pixels; the bitmap's height is whatever the wrapped lines of 32-pixel
        // text need.
        val layout = StaticLayout.Builder.obtain(text, 0, text.length, TextPaint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 32f }, 384).build()
        return Bitmap.createBitmap(384, layout.height, Bitmap.Config.ARGB_8888).also {
            // The canvas is painted white first because a new ARGB bitmap starts out transparent.
            Canvas(it).apply { drawColor(Color.WHITE) }.let(layout::draw)
        }
    }

    /** Prints the preview, picking a printer first when none is connected; a failure shows the printer's error as the label page does. */
    private fun print() {
        // There is nothing to print without a preview, and the button is disabled in that case
        // anyway.
        val bitmap = preview ?: return
        if (!VelmeBexPrinter.isConnected()) {
            mPrinterLauncher.launch(Intent(requireContext(), PrinterConnectDialogActivity::class.java))
            return
        }
        // A true result means the label printed: the toast is shown and the method stops.
        if (VelmeBexPrinter.printBitmap(bitmap)) return userToast(this, R.string.print_tools_printed)
        val (connected, status) = VelmeBexPrinter.printerStatus(VelmeBexPrinter.deviceIsFlashToy(VelmeBexPrinter.connectedDeviceName))
        // When connected, bit 2 of the status is tested, so 3 or 6 give cover opened while 4 gives
        // low resource. When not connected, only a status of exactly 6 gives cover opened; every
        // other case gives low resource.
        val error = if (if (connected) status.and(2) == 2 else status == 6) R.string.device_cover_opened else R.string.device_low_resource
        alert(error, R.string.printer_status_error) { positiveButton(getString(R.string.confirm)) { it.dismiss() } }.show()
    }
}
