package com.velmebex.express.main

import android.Manifest
import permissions.dispatcher.PermissionUtils

// The Bluetooth permission check of the deliver tab's print entries (in place of PermissionsDispatcher's
// generated code, which its processor cannot make for a page whose base Hilt_DeliveryIndexFragment is
// itself generated in the same round).

private const val REQUEST_BLUETOOTHPRINTORDER = 7
private const val REQUEST_BLUETOOTHPRINTORDERBATCH = 8
private const val REQUEST_BLUETOOTHPRINTTOOLS = 9

private val PERMISSION_BLUETOOTH = arrayOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)

private fun DeliveryIndexFragment.runWithPermissionCheck(requestCode: Int, action: () -> Unit) {
    if (PermissionUtils.hasSelfPermissions(requireActivity(), *PERMISSION_BLUETOOTH)) {
        action()
    } else {
        requestPermissions(PERMISSION_BLUETOOTH, requestCode)
    }
}

/** Opens the label page once both Bluetooth permissions are held; otherwise asks for them. */
fun DeliveryIndexFragment.bluetoothPrintOrderWithPermissionCheck() =
    runWithPermissionCheck(REQUEST_BLUETOOTHPRINTORDER) { bluetoothPrintOrder() }

/** Opens the batch label page once both Bluetooth permissions are held; otherwise asks for them. */
fun DeliveryIndexFragment.bluetoothPrintOrderBatchWithPermissionCheck() =
    runWithPermissionCheck(REQUEST_BLUETOOTHPRINTORDERBATCH) { bluetoothPrintOrderBatch() }

/** Opens the image and text printing screen once both Bluetooth permissions are held; otherwise asks for them. */
fun DeliveryIndexFragment.bluetoothPrintToolsWithPermissionCheck() =
    runWithPermissionCheck(REQUEST_BLUETOOTHPRINTTOOLS) { bluetoothPrintTools() }

/**
 * The answer to one of the requests above: granted runs the entry; refused shows the settings hint
 * (through onBluetoothScanDenied, or onBluetoothScanNeverAsk once the system no longer asks).
 */
fun DeliveryIndexFragment.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    val granted: () -> Unit = when (requestCode) {
        REQUEST_BLUETOOTHPRINTORDER -> { { bluetoothPrintOrder() } }
        REQUEST_BLUETOOTHPRINTORDERBATCH -> { { bluetoothPrintOrderBatch() } }
        REQUEST_BLUETOOTHPRINTTOOLS -> { { bluetoothPrintTools() } }
        else -> return
    }
    if (PermissionUtils.verifyPermissions(*grantResults)) {
        granted()
    } else if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_BLUETOOTH)) {
        onBluetoothScanNeverAsk()
    } else {
        onBluetoothScanDenied()
    }
}
