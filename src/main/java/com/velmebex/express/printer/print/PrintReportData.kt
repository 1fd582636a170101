package com.velmebex.express.printer.print

/** A label printer that printed for this client: its Bluetooth name, the app's client id and the printer's address. */
data class PrintReportData(
    val device_name: String,
    val client_id: String,
    val device_mac: String
)
