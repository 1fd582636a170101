package com.velmebex.express.printer.receiver

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import com.velmebex.express.order.VelmeBexPrinter
import java.io.Serializable

/** A label printer found by a Bluetooth search. */
data class BluetoothPrinter(val name: String, val address: String) : Serializable {

    /** Connects the label printer to this one; its Bluetooth device, or null when the address is not one. */
    fun connect(): BluetoothDevice? {
        VelmeBexPrinter.connect(name, address)
        return try {
            BluetoothAdapter.getDefaultAdapter()?.getRemoteDevice(address)
        } catch (e: IllegalArgumentException) {
            null
        }
    }
}
