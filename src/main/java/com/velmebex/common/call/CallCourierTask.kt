package com.velmebex.common.call

import android.app.ProgressDialog

/**
 * Sends the pickup request chosen on the service-point list; on success the details the list was
 * opened with are kept for the next visit and the screen closes.
 */
internal suspend fun callCourierTask(body: CallBody, dialog: ProgressDialog, fragment: ServicePointFragment) {
    val saveInfo = fragment.arguments?.getSerializable("saveInfo") as? SaveInfo
    sendCall(body, dialog, fragment, fragment.userCacheService, saveInfo)
}
