package com.velmebex.common.call

import android.app.ProgressDialog

/**
 * Sends the pickup request when a service point already serves the address; on success the entered
 * details are kept for the next visit and the screen closes.
 */
internal suspend fun sendCallCourier(body: CallBody, dialog: ProgressDialog, fragment: CallCourierFragment) {
    val saveInfo = fragment.mAddress?.let { SaveInfo(it, body.src_name, body.src_phone, CallCourierFragment.mDoorNumber) }
    sendCall(body, dialog, fragment, fragment.userCacheService, saveInfo)
}
