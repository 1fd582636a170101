package com.velmebex.express.printer.receiver

import java.io.Serializable

/** A label printer found by a Bluetooth search. */
data class BluetoothPrinter(val name: String, val address: String) : Serializable
