/*
 * Gates camera, download and call actions behind Android runtime permissions. Each
 * WithPermissionCheck function runs its action at once when the check passes; otherwise it parks a
 * request object in a file-level slot and asks the system with a request code.
 * onRequestPermissionsResult matches that code, calls grant on the parked object when the results
 * pass, routes camera denials to the never-ask or denied handler, and empties the slot. The slots
 * are top-level, so every WebViewFragment instance shares them.
 */
package com.velmebex.express.web

import android.Manifest
import ze.a_2
import ze.c_2

/**
 * Request codes 0 to 5 must stay distinct, since the result handler tells the flows apart only by
 * this number.
 */
internal const val CAMERA_BIOPSY_REQUEST_CODE = 0
internal val CAMERA_BIOPSY_PERMISSIONS = arrayOf(Manifest.permission.CAMERA)

/**
 * The money flow keeps no pending object; its result branch calls cameraBiopsyPermissionMoney
 * directly, so nothing needs clearing.
 */
private const val CAMERA_BIOPSY_MONEY_REQUEST_CODE = 1

private val CAMERA_BIOPSY_MONEY_PERMISSIONS = arrayOf(Manifest.permission.CAMERA)

internal const val CAMERA_IMG_REQUEST_CODE = 2
internal val CAMERA_IMG_PERMISSIONS = arrayOf(Manifest.permission.CAMERA)

internal const val DOWNLOAD_IMAGE_REQUEST_CODE = 3
internal val STORAGE_PERMISSIONS = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)

internal const val DOWNLOAD_IMAGE_NEW_REQUEST_CODE = 4
/**
 * Both media permissions go in one request under code 4, so a single result covers the pair.
 */
internal val MEDIA_PERMISSIONS = arrayOf(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_AUDIO)

internal const val CALL_REQUEST_CODE = 5

/**
 * Needs an attached activity, since requireActivity throws otherwise; the same holds for every
 * check function here.
 */
fun WebViewFragment.cameraBiopsyPermissionMoneyWithPermissionCheck() {
    val requestContext = requireActivity()
    if (c_2.hasSelfPermissions(requestContext, *CAMERA_BIOPSY_MONEY_PERMISSIONS)) {
        cameraBiopsyPermissionMoney()
    } else {
        requestPermissions(CAMERA_BIOPSY_MONEY_PERMISSIONS, CAMERA_BIOPSY_MONEY_REQUEST_CODE)
    }
}

fun WebViewFragment.cameraBiopsyPermissionWithPermissionCheck(token: String, url: String) {
    val requestContext = requireActivity()
    if (c_2.hasSelfPermissions(requestContext, *CAMERA_BIOPSY_PERMISSIONS)) {
        cameraBiopsyPermission(token, url)
    } else {
        // Saved before asking so the token and URL survive until the result; a second call before
        // then replaces the first request.
        pendingCameraBiopsyRequest = CameraBiopsyPermissionRequest(this, token, url)
        requestPermissions(CAMERA_BIOPSY_PERMISSIONS, CAMERA_BIOPSY_REQUEST_CODE)
    }
}

fun WebViewFragment.cameraImgPermissionWithPermissionCheck(type: Int) {
    val requestContext = requireActivity()
    if (c_2.hasSelfPermissions(requestContext, *CAMERA_IMG_PERMISSIONS)) {
        cameraImgPermission(type)
    } else {
        pendingCameraImgRequest = CameraImgPermissionRequest(this, type)
        requestPermissions(CAMERA_IMG_PERMISSIONS, CAMERA_IMG_REQUEST_CODE)
    }
}

fun WebViewFragment.downloadImageNewWithPermissionCheck(imageUrl: String) {
    val requestContext = requireActivity()
    if (c_2.hasSelfPermissions(requestContext, *MEDIA_PERMISSIONS)) {
        downloadImageNew(imageUrl)
    } else {
        pendingDownloadImageNewRequest = DownloadImageNewPermissionRequest(this, imageUrl)
        requestPermissions(MEDIA_PERMISSIONS, DOWNLOAD_IMAGE_NEW_REQUEST_CODE)
    }
}

fun WebViewFragment.downloadImageWithPermissionCheck(imageUrl: String) {
    val requestContext = requireActivity()
    if (c_2.hasSelfPermissions(requestContext, *STORAGE_PERMISSIONS)) {
        downloadImage(imageUrl)
    } else {
        pendingDownloadImageRequest = DownloadImagePermissionRequest(this, imageUrl)
        requestPermissions(STORAGE_PERMISSIONS, DOWNLOAD_IMAGE_REQUEST_CODE)
    }
}

/**
 * Being an extension, this does not override the fragment's own callback and runs only when called
 * with the code and results. Example: code 3 with a passing result calls grant on the parked
 * download request, which downloads its URL if the fragment still exists; the slot is cleared
 * either way.
 */
fun WebViewFragment.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    when (requestCode) {
        CAMERA_BIOPSY_REQUEST_CODE -> {
            if (c_2.verifyPermissions(*grantResults)) {
                pendingCameraBiopsyRequest?.grant()
            } else {
                // Check whether the same permission should be displayed or not
                if (!c_2.shouldShowRequestPermissionRationale(this, *CAMERA_BIOPSY_PERMISSIONS)) {
                    // When user is not required to display the same permission, means he/she has permanently forbidden the permission.
                    onCameraPermissionNeverAsk()
                } else {
                    onCameraPermissionDenied()
                }
            }
            // Cleared on both outcomes, so a later result with this code finds nothing to grant.
            pendingCameraBiopsyRequest = null
        }
        // On a pass the action reruns directly, since no parameters had to be kept.
        CAMERA_BIOPSY_MONEY_REQUEST_CODE -> {
            if (c_2.verifyPermissions(*grantResults)) {
                cameraBiopsyPermissionMoney()
            } else {
                // Check whether the same permission should be displayed or not
                if (!c_2.shouldShowRequestPermissionRationale(this, *CAMERA_BIOPSY_MONEY_PERMISSIONS)) {
                    // When user is not required to display the same permission, means he/she has permanently forbidden the permission.
                    onCameraPermissionNeverAsk()
                } else {
                    onCameraPermissionDenied()
                }
            }
        }
        CAMERA_IMG_REQUEST_CODE -> {
            if (c_2.verifyPermissions(*grantResults)) {
                pendingCameraImgRequest?.grant()
            } else {
                // Check whether the same permission should be displayed or not
                if (!c_2.shouldShowRequestPermissionRationale(this, *CAMERA_IMG_PERMISSIONS)) {
                    // When user is not required to display the same permission, means he/she has permanently forbidden the permission.
                    onCameraPermissionNeverAsk()
                } else {
                    onCameraPermissionDenied()
                }
            }
            pendingCameraImgRequest = null
        }
        // Download and call denials get no callback; the slot is only cleared.
        DOWNLOAD_IMAGE_REQUEST_CODE -> {
            if (c_2.verifyPermissions(*grantResults)) {
                pendingDownloadImageRequest?.grant()
            }
            pendingDownloadImageRequest = null
        }
        DOWNLOAD_IMAGE_NEW_REQUEST_CODE -> {
            if (c_2.verifyPermissions(*grantResults)) {
                pendingDownloadImageNewRequest?.grant()
            }
            pendingDownloadImageNewRequest = null
        }
        CALL_REQUEST_CODE -> {
            if (c_2.verifyPermissions(*grantResults)) {
                pendingCallRequest?.grant()
            }
            pendingCallRequest = null
        }
    }
}
internal val CALL_PERMISSIONS = arrayOf(Manifest.permission.READ_CALL_LOG, Manifest.permission.CALL_PHONE)

/**
 * One slot per flow, held at file level rather than per fragment, while the request object holds
 * its fragment only weakly.
 */
private var pendingCameraBiopsyRequest: a_2? = null

private var pendingCameraImgRequest: a_2? = null

private var pendingDownloadImageRequest: a_2? = null

private var pendingDownloadImageNewRequest: a_2? = null

private var pendingCallRequest: a_2? = null

/**
 * Same pattern as the others; phone may be null and is passed unchanged to startCall or the parked
 * request.
 */
fun WebViewFragment.startCallWithPermissionCheck(phone: String?) {
    val requestContext = requireActivity()
    if (c_2.hasSelfPermissions(requestContext, *CALL_PERMISSIONS)) {
        startCall(phone)
    } else {
        pendingCallRequest = StartCallPermissionRequest(this, phone)
        requestPermissions(CALL_PERMISSIONS, CALL_REQUEST_CODE)
    }
}
