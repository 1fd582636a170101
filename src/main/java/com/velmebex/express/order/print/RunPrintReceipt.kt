package com.velmebex.express.order.print

import android.widget.TextView
import com.velmebex.core.persistence.AppPreferences
import com.velmebex.enterpriseuser.task.MeowResData
import com.velmebex.express.my.R
import com.velmebex.express.order.VelmeBexPrinter
import com.velmebex.express.printer.print.PrintReportData
import com.velmebex.express.printer.receiver.LastPrinterStore
import kotlinx.coroutines.delay
import org.jetbrains.anko.alert
import com.velmebex.express.my.R as ViewIds

private suspend fun BasePrintOrderFragment.runPrintReceipt(meowResData: MeowResData) {
    showLoading()
    val bitmap = mPrintOrderBiz.getPrintTemplateBitmap(requireContext(), meowResData)
    // With no bitmap, loading is hidden and the function stops without printing or showing any
    // alert.
    if (bitmap == null) {
        dismissLoading()
        return
    }
    val printTask = VelmeBexPrinter.printContent(
        true,
        printResultCallback1(bitmap),
        printResultCallback2(bitmap)
    )
    if (printTask) {
        val bluetoothDevice = mBluetoothDevice
        // Only FlashToy devices are saved and reported.
        if (bluetoothDevice != null && bluetoothDevice.name.startsWith("FlashToy")) {
            //上报打印信息
            LastPrinterStore.saveLastDevice(bluetoothDevice)
            mBluetoothPrinterReceiver.unregister(requireContext())
            printViewModel.printReport(
                PrintReportData(
                    bluetoothDevice.name,
                    AppPreferences.getInstance().clientId,
                    bluetoothDevice.address
                )
            )
        }
        // After a successful print, loading stays visible for three seconds.
        delay(3000)
        dismissLoading()
    } else {
        val (isConnectPrinter, printerStatus) = VelmeBexPrinter.printerStatus(
            VelmeBexPrinter.deviceIsFlashToy(mBluetoothDevice?.name)
        )
        // Loading is dismissed before the view check, so it closes even when no alert follows.
        dismissLoading()
        // The fragment's view may already be gone
        if (view?.findViewById<TextView>(ViewIds.id.printReceipt) == null)
            return
        val printerError = if (!isConnectPrinter) {
            // When not connected, only an exact status of 6 shows cover opened.
            if (printerStatus == 6)
                getString(R.string.device_cover_opened)
            else
                getString(R.string.device_low_resource)
        } else {
            // When connected, the status is tested as flags: 3 and 2 = 2 shows cover opened, while
            // 4 and 2 = 0 shows low resource.
            if (printerStatus.and(2) == 2)
                getString(R.string.device_cover_opened)
            else
                getString(R.string.device_low_resource)
        }
        requireActivity().alert(
            message = printerError,
            title = getString(R.string.printer_status_error)
        ) {
            printErrorAlert(this@runPrintReceipt)
        }.show()
    }
}
