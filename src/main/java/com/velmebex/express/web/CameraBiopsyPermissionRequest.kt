/*
 * Holds a camera request for a token and URL while the fragment is reached through a weak
 * reference, so each callback silently does nothing once that fragment has been collected.
 */
package com.velmebex.express.web

import java.lang.ref.WeakReference
import ze.a_2

internal class CameraBiopsyPermissionRequest(
    target: WebViewFragment,
    private val token: String,
    private val url: String
) : a_2 {
    private val target = WeakReference(target)

    override fun cancel() {
        val t = target.get() ?: return
        t.onCameraPermissionDenied()
    }

    override fun grant() {
        val t = target.get() ?: return
        t.cameraBiopsyPermission(token, url)
    }

    override fun proceed() {
        val t = target.get() ?: return
        t.requestPermissions(CAMERA_BIOPSY_PERMISSIONS, CAMERA_BIOPSY_REQUEST_CODE)
    }
}
