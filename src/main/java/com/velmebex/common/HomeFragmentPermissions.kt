package com.velmebex.common

import android.Manifest
import permissions.dispatcher.PermissionUtils

// The permission checks of the home tab (in place of PermissionsDispatcher's generated code, which
// its processor cannot make for a page whose base Hilt_HomeFragment is itself generated in the same
// round). Each @NeedsPermission method of HomeFragment runs once its permissions are held; otherwise
// they are asked for and onRequestPermissionsResult(requestCode, grantResults) answers.

private const val REQUEST_STARTBARCODESCAN = 0
private const val REQUEST_STARTBARCODESCANOLD = 1
private const val REQUEST_STARTBARCODESCANSPE = 2
private const val REQUEST_CHECKCAMERAANDSTORAGE = 3
private const val REQUEST_NOTIFICATION = 4

private val PERMISSION_STARTBARCODESCAN =
    arrayOf(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_AUDIO)
private val PERMISSION_STARTBARCODESCANOLD = arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
private val PERMISSION_STARTBARCODESCANSPE = arrayOf(Manifest.permission.CAMERA)
private val PERMISSION_CHECKCAMERAANDSTORAGE = arrayOf(Manifest.permission.READ_PHONE_STATE)
private val PERMISSION_NOTIFICATION = arrayOf(Manifest.permission.POST_NOTIFICATIONS)

private fun HomeFragment.withPermissions(permissions: Array<String>, requestCode: Int, granted: () -> Unit) {
    if (PermissionUtils.hasSelfPermissions(requireActivity(), *permissions)) {
        granted()
    } else {
        requestPermissions(permissions, requestCode)
    }
}

fun HomeFragment.startBarcodeScanWithPermissionCheck() =
    withPermissions(PERMISSION_STARTBARCODESCAN, REQUEST_STARTBARCODESCAN) { startBarcodeScan() }

fun HomeFragment.startBarcodeScanOldWithPermissionCheck() =
    withPermissions(PERMISSION_STARTBARCODESCANOLD, REQUEST_STARTBARCODESCANOLD) { startBarcodeScanOld() }

fun HomeFragment.startBarcodeScanSpeWithPermissionCheck() =
    withPermissions(PERMISSION_STARTBARCODESCANSPE, REQUEST_STARTBARCODESCANSPE) { startBarcodeScanSpe() }

fun HomeFragment.checkCameraAndStorageWithPermissionCheck() =
    withPermissions(PERMISSION_CHECKCAMERAANDSTORAGE, REQUEST_CHECKCAMERAANDSTORAGE) { checkCameraAndStorage() }

fun HomeFragment.notificationWithPermissionCheck() =
    withPermissions(PERMISSION_NOTIFICATION, REQUEST_NOTIFICATION) { notification() }

/**
 * All granted runs the asked method. A refusal goes to the handler of the first refused permission
 * that has one (camera, storage, media images, media audio): its "denied" handler while the system
 * may still ask again, its "never ask again" handler once it may not.
 */
fun HomeFragment.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    val permissions = when (requestCode) {
        REQUEST_STARTBARCODESCAN -> PERMISSION_STARTBARCODESCAN
        REQUEST_STARTBARCODESCANOLD -> PERMISSION_STARTBARCODESCANOLD
        REQUEST_STARTBARCODESCANSPE -> PERMISSION_STARTBARCODESCANSPE
        REQUEST_CHECKCAMERAANDSTORAGE -> PERMISSION_CHECKCAMERAANDSTORAGE
        REQUEST_NOTIFICATION -> PERMISSION_NOTIFICATION
        else -> return
    }
    if (PermissionUtils.verifyPermissions(*grantResults)) {
        when (requestCode) {
            REQUEST_STARTBARCODESCAN -> startBarcodeScan()
            REQUEST_STARTBARCODESCANOLD -> startBarcodeScanOld()
            REQUEST_STARTBARCODESCANSPE -> startBarcodeScanSpe()
            REQUEST_CHECKCAMERAANDSTORAGE -> checkCameraAndStorage()
            REQUEST_NOTIFICATION -> notification()
        }
        return
    }
    val refused = permissions.filterIndexed { i, _ -> grantResults.getOrNull(i) != 0 }
    val handled = listOf(
        Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_AUDIO
    ).firstOrNull { it in refused } ?: return
    val mayAskAgain = PermissionUtils.shouldShowRequestPermissionRationale(this, handled)
    when (handled) {
        Manifest.permission.CAMERA -> if (mayAskAgain) onCameraPermissionDenied() else onCameraPermissionNeverAsk()
        Manifest.permission.WRITE_EXTERNAL_STORAGE -> if (mayAskAgain) onWriteDenied() else onWriteStoragePermissionNeverAsk()
        Manifest.permission.READ_MEDIA_IMAGES -> if (mayAskAgain) onReadMediaImagesSDenied() else onReadMediaImagesPermissionNeverAsk()
        else -> if (mayAskAgain) onReadMediaAudioDenied() else onReadMediaAudioPermissionNeverAsk()
    }
}
