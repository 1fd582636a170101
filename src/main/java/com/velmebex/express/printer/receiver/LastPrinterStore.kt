package com.velmebex.express.printer.receiver

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.content.Context
import com.velmebex.core.app.ExpressApplication

/** Keeps the label printer printed on last (name and address), so it can be offered first next time. */
object LastPrinterStore {
    private const val PREFS = "last_printer"

    @SuppressLint("MissingPermission")
    fun saveLastDevice(device: BluetoothDevice) {
        ExpressApplication.instance().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putString("name", device.name)
            .putString("address", device.address)
            .apply()
    }
}
