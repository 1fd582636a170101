// Stand-in for the Bluetooth label printer SDK (a device). It keeps the connected printer and every
// bitmap sent to it, so a test can read what was printed.
package com.velmebex.express.order

import android.graphics.Bitmap

object VelmeBexPrinter {
    /** What the server is told about the printer that printed a label. */
    data class PrintInfo(val mac: String, val deviceType: String, val userAccount: String)

    private var deviceName: String? = null
    private var deviceAddress: String? = null

    /** Printer status as the device reports it: 0 ready, 6 cover opened, other values low paper or ink. */
    var status: Int = 0

    /** Set when the connected PeriPage printer may not print (the device refuses it). */
    var restrictPeriPage: Boolean = false

    /** Every label printed since the app started, in order. */
    val printed: MutableList<Bitmap> = mutableListOf()

    val connectedDeviceName: String
        get() = deviceName ?: ""

    fun connect(name: String, address: String): Boolean {
        deviceName = name
        deviceAddress = address
        return true
    }

    fun isConnected(): Boolean = deviceName != null

    fun disconnect() {
        deviceName = null
        deviceAddress = null
    }

    fun getPrintInfo(): PrintInfo? {
        val name = deviceName ?: return null
        return PrintInfo(deviceAddress ?: "", name.substringBefore('-'), name)
    }

    fun deviceIsFlashToy(name: String?): Boolean = name?.startsWith("FlashToy") == true

    /** First: whether a printer is connected; second: its status code. */
    fun printerStatus(deviceIsFlashToy: Boolean): Pair<Boolean, Int> = Pair(isConnected(), status)

    fun getRestrictPeriPageStatus(): Boolean = restrictPeriPage && connectedDeviceName.startsWith("PeriPage")

    /** Prints one picture (image and text printing); false when no printer is connected or it is not ready. */
    fun printBitmap(bitmap: Bitmap): Boolean {
        if (!isConnected() || status != 0) return false
        return printed.add(bitmap)
    }

    /** Prints the two labels; false when no printer is connected, it is not ready or a label is missing. */
    fun printContent(isOfflineOrderNo: Boolean, order1: () -> Bitmap?, order2: () -> Bitmap?): Boolean {
        if (!isConnected() || status != 0) return false
        val first = order1() ?: return false
        val second = order2() ?: return false
        printed.add(first)
        printed.add(second)
        return true
    }
}
