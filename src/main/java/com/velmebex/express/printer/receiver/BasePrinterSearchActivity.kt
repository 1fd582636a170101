/*
 * Base for screens that search for Bluetooth printers. onCreate sets the layout, gives the
 * subclass's callback to a PrinterDiscoveryReceiver and then calls onViewCreated. The search
 * starts only through the PermissionsDispatcher-generated check wrapper of locationPermission.
 * When Bluetooth is off, the system enable prompt comes first, and onActivityResult resumes the
 * search only on RESULT_OK. The receiver that startSearch registers is unregistered in onDestroy.
 */
package com.velmebex.express.printer.receiver

import android.Manifest
import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.os.Bundle
import androidx.annotation.LayoutRes
import me.yokeyword.fragmentation.SupportActivity
import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.RuntimePermissions

/**
 * A screen that searches for Bluetooth printers: it shows [getLayoutRes], and once the location
 * permission is granted (the search needs it) turns Bluetooth on and runs discovery, handing each
 * printer found to [getSearchServiceBiz].
 */
@RuntimePermissions
abstract class BasePrinterSearchActivity : SupportActivity() {
    private val discoveryReceiver = PrinterDiscoveryReceiver()

    @LayoutRes
    abstract fun getLayoutRes(): Int

    abstract fun getSearchServiceBiz(): PrinterDiscoveryReceiver.SearchServiceCallback

    abstract fun onViewCreated(savedInstanceState: Bundle?)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutRes())
        // The callback is set before onViewCreated, so a search started from there already reports
        // to it.
        discoveryReceiver.setSearchServiceBiz(getSearchServiceBiz())
        onViewCreated(savedInstanceState)
    }

    @SuppressLint("MissingPermission")
    @NeedsPermission(Manifest.permission.ACCESS_FINE_LOCATION)
    fun locationPermission() {
        // A device without a Bluetooth adapter returns here with no search and no message.
        val adapter = BluetoothAdapter.getDefaultAdapter() ?: return
        if (!adapter.isEnabled) {
            // If the user refuses, no search runs and nothing is retried.
            startActivityForResult(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BLUETOOTH)
            return
        }
        startSearch()
    }

    @SuppressLint("MissingPermission")
    private fun startSearch() {
        // The receiver is registered before discovery starts, so found-device broadcasts are not
        // missed.
        discoveryReceiver.register(this)
        BluetoothAdapter.getDefaultAdapter()?.startDiscovery()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_ENABLE_BLUETOOTH && resultCode == RESULT_OK) {
            startSearch()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwards to the generated handler, which calls locationPermission once the permission is
        // granted.
        onRequestPermissionsResult(requestCode, grantResults)
    }

    override fun onDestroy() {
        discoveryReceiver.unregister(this)
        super.onDestroy()
    }

    companion object {
        private const val REQUEST_ENABLE_BLUETOOTH = 0x111
    }
}
