/*
 * Shows a bottom-docked list of nearby Bluetooth printers and returns the one the user taps.
 * onViewCreated disconnects the current printer, builds the PrinterAdapter and runs the location
 * permission check. The callback from getSearchServiceBiz receives found devices, filters their
 * names again and fills the adapter. The progress views stay until the list holds a device, and
 * refresh stays disabled until discovery reports it has finished. Tapping a row returns RESULT_OK
 * with the device in the "device" extra; the close button finishes without setting a result.
 */
package com.velmebex.express.printer.ui.bluetooth

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.velmebex.express.order.VelmeBexPrinter
import com.velmebex.express.printer.receiver.BasePrinterSearchActivity
import com.velmebex.express.printer.receiver.BluetoothPrinter
import com.velmebex.express.printer.receiver.PrinterDiscoveryReceiver
import com.velmebex.express.printer.receiver.locationPermissionWithPermissionCheck
import locale.LocaleHelper
import com.velmebex.express.my.R

class PrinterConnectDialogActivity : BasePrinterSearchActivity() {
    /**
     * Null until onViewCreated; callbacks use safe calls, so any device found earlier is not
     * added.
     */
    private var printerAdapter: PrinterAdapter? = null
    /**
     * Read once from EXTRA_ONLY_LOAD_FLASH_TOY; when it is true, only names starting with FlashToy
     * are listed.
     */
    private var onlyLoadFlashToy: Boolean = false

    /**
     * Hides the spinner and its label only when at least one device is listed, so a search that
     * ends with zero devices leaves them showing.
     */
    private fun hideLoadingIfHasDevices() {
        val hasDevices = (printerAdapter?.itemCount ?: 0) > 0
        if (hasDevices) {
            findViewById<ProgressBar>(R.id.dialog_printer_connect_pb).visibility = View.GONE
            findViewById<TextView>(R.id.dialog_printer_connect_pb_tv).visibility = View.GONE
        }
    }
    /**
     * Re-enables refresh, which onViewCreated and onRefreshClick disable, so it becomes available
     * again only once discovery reports its end.
     */
    private fun searchFinish() {
        hideLoadingIfHasDevices()
        findViewById<TextView>(R.id.dialog_printer_connect_refresh).isEnabled = true
    }
    override fun attachBaseContext(newBase: Context) {
        // Wraps the base context in the stored locale, so resources load in the app language
        // rather than the system language.
        val context = LocaleHelper.setLocal(newBase, LocaleHelper.getLocal())
        super.attachBaseContext(context)
    }

    override fun getLayoutRes(): Int = R.layout.print_dialog_printer_connect

    override fun getSearchServiceBiz(): PrinterDiscoveryReceiver.SearchServiceCallback {
        return object : PrinterDiscoveryReceiver.SearchServiceCallback {
            override fun setFindDeviceCallback(device: BluetoothPrinter) {
                // Made visible on every found device, even one filtered out below, which undoes
                // the INVISIBLE state set by onRefreshClick.
                findViewById<RecyclerView>(R.id.dialog_printer_connect_rv).visibility = View.VISIBLE
                if (onlyLoadFlashToy) {
                    if (device.name.startsWith("FlashToy"))
                        printerAdapter?.addData(device)
                } else {
                    val name = device.name
                    var flag =
                        name.startsWith("Alison") || name.startsWith("PeriPage") || name.startsWith(
                            "Paperang") || name.startsWith("FlashToy")
                    // Uses the same prefix and BLE-suffix rules as the receiver, so "Paperang P2"
                    // passes while "Paperang P2 ble" is skipped.
                    if (flag && !name.endsWith("BLE", true)) {
                        // Outside the "ph" and "my" regions every supported printer is listed
                        flag = "th" != "ph" && "th" != "my"
                        if (flag) {
                            printerAdapter?.addData(device)
                        } else {
                            if (name.startsWith("FlashToy"))
                                printerAdapter?.addData(device)
                        }
                    }
                }
                // Runs after each found device, so the spinner disappears as soon as the first
                // device is added.
                hideLoadingIfHasDevices()
            }

            override fun setSearchFinishCallback() {
                searchFinish()
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // Forces the stored locale onto the new configuration before the framework applies it,
        // then sets it on this activity again, so a rotation or a system language change keeps the
        // app language.
        newConfig.setLocale(LocaleHelper.getLocal())
        super.onConfigurationChanged(newConfig)
        LocaleHelper.setLocal(this, LocaleHelper.getLocal())
    }

    override fun onViewCreated(savedInstanceState: Bundle?) {
        // Docks the window at the bottom at full width, so the activity appears as a bottom
        // dialog.
        window.setGravity(Gravity.BOTTOM)
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        onlyLoadFlashToy = intent.getBooleanExtra(EXTRA_ONLY_LOAD_FLASH_TOY, false)
        // Drops any current printer connection before a new printer is chosen.
        VelmeBexPrinter.disconnect()
        // A row tap returns the tapped BluetoothPrinter in the "device" extra with RESULT_OK and
        // closes the dialog.
        printerAdapter = PrinterAdapter {
            setResult(Activity.RESULT_OK, Intent().apply {
                putExtra("device", it)
            })
            finish()
        }
        findViewById<RecyclerView>(R.id.dialog_printer_connect_rv).adapter = printerAdapter
        findViewById<RecyclerView>(R.id.dialog_printer_connect_rv).addItemDecoration(DividerItemDecoration(this,DividerItemDecoration.VERTICAL))
        findViewById<TextView>(R.id.dialog_printer_connect_refresh).setOnClickListener(this::onRefreshClick)
        findViewById<ImageView>(R.id.dialog_printer_connect_close).setOnClickListener(this::onCloseClick)
        // Stays disabled until searchFinish runs.
        findViewById<TextView>(R.id.dialog_printer_connect_refresh).isEnabled = false
        locationPermissionWithPermissionCheck()
    }

    private fun onRefreshClick(button: View) {
        findViewById<ProgressBar>(R.id.dialog_printer_connect_pb).visibility = View.VISIBLE
        findViewById<TextView>(R.id.dialog_printer_connect_pb_tv).visibility = View.VISIBLE
        findViewById<TextView>(R.id.dialog_printer_connect_refresh).isEnabled = false
        // INVISIBLE rather than GONE keeps the list's space in the layout, so the wrap-content
        // dialog does not collapse while searching.
        findViewById<RecyclerView>(R.id.dialog_printer_connect_rv).visibility = View.INVISIBLE
        // Uses the same entry point as onViewCreated, after resetting the progress views and the
        // list.
        locationPermissionWithPermissionCheck()
    }


    private fun onCloseClick(button: View) {
        finish()
    }

    companion object {
        const val REQUEST_CODE = 546
        const val EXTRA_ONLY_LOAD_FLASH_TOY = "is_only_load_flash_toy"
    }
}
