/*
 * Carries the image type across a camera permission request; grant resumes capture with it, cancel
 * reports denial, proceed asks for camera access again, each skipped if the weakly held fragment
 * is gone.
 */
package com.velmebex.express.web

import java.lang.ref.WeakReference
import ze.a_2

internal class CameraImgPermissionRequest(
    target: WebViewFragment,
    private val type: Int
) : a_2 {
    private val target = WeakReference(target)

    override fun cancel() {
        val t = target.get() ?: return
        t.onCameraPermissionDenied()
    }

    override fun grant() {
        val t = target.get() ?: return
        t.cameraImgPermission(type)
    }

    override fun proceed() {
        val t = target.get() ?: return
        t.requestPermissions(CAMERA_IMG_PERMISSIONS, CAMERA_IMG_REQUEST_CODE)
    }
}
