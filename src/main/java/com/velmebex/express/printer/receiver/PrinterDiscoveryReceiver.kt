/*
 * Listens for Bluetooth discovery broadcasts and hands matching printers to a
 * SearchServiceCallback. register cancels any running discovery and subscribes this receiver.
 * onReceive filters each found device by name and reports it through setFindDeviceCallback, and
 * reports the end of discovery through setSearchFinishCallback. Until setSearchServiceBiz is
 * called, these events are dropped silently. unregister undoes register and checks the registered
 * flag first.
 */
package com.velmebex.express.printer.receiver

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

/**
 * BluetoothDevice.ACTION_FOUND 处理逻辑
 */
class PrinterDiscoveryReceiver : BroadcastReceiver() {
    /**
     * Null until setSearchServiceBiz; while null, the safe-call run blocks skip every event.
     */
    private var searchServiceBiz: SearchServiceCallback? = null
    private var registered = false
    @SuppressLint("MissingPermission")
    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action
        if (BluetoothDevice.ACTION_FOUND == action) {
            val device = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
            device ?: return
            // A nameless device becomes the text "null", which fails every prefix test below and
            // is dropped.
            val name = device.name.toString()
            var flag =
                name.startsWith("Alison") || name.startsWith("PeriPage") || name.startsWith("Paperang") || name.startsWith(
                    "FlashToy")
            if (!flag)
                return
            // Case-insensitive, so both "Paperang-BLE" and "Paperang-ble" are rejected.
            if (name.endsWith("BLE", true))
                return
            // In the "ph" and "my" regions only FlashToy printers are reported
            flag = "my" == "ph" || "my" == "my"
            if (flag && !name.startsWith("FlashToy"))
                return
            searchServiceBiz?.run {
                this.setFindDeviceCallback(BluetoothPrinter(name = device.name, address = device.address))
            }
        } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED == action) {
            searchServiceBiz?.run {
                this.setSearchFinishCallback()
            }
        }
    }

    fun register(context: Context) {
        val adapter = BluetoothAdapter.getDefaultAdapter()
        adapter.cancelDiscovery()
        // Set before registerReceiver so that unregister knows to call unregisterReceiver.
        registered = true
        val filter = IntentFilter(BluetoothDevice.ACTION_FOUND)
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
        filter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED)
        context.registerReceiver(this, filter)
    }

    fun setSearchServiceBiz(service: SearchServiceCallback) {
        searchServiceBiz = service
    }

    fun unregister(context: Context) {
        // If an exception is thrown here, it is swallowed before registered is reset, so the flag
        // keeps its old value.
        try {
            BluetoothAdapter.getDefaultAdapter().cancelDiscovery()
            if (registered)
                context.unregisterReceiver(this)
            registered = false
        } catch (e: Exception) {
        }
    }

    interface SearchServiceCallback{
        fun setFindDeviceCallback(device: BluetoothPrinter)
        fun setSearchFinishCallback()
    }
}
