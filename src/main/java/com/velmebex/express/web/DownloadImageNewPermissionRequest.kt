/*
 * Keeps an image URL until the media permission result arrives; grant starts the download, proceed
 * asks again under code 4, and cancel does nothing.
 */
package com.velmebex.express.web

import java.lang.ref.WeakReference
import ze.a_2

internal class DownloadImageNewPermissionRequest(
    target: WebViewFragment,
    private val imageUrl: String
) : a_2 {
    private val target = WeakReference(target)

    override fun cancel() {
    }

    override fun grant() {
        val t = target.get() ?: return
        t.downloadImageNew(imageUrl)
    }

    override fun proceed() {
        val t = target.get() ?: return
        t.requestPermissions(MEDIA_PERMISSIONS, DOWNLOAD_IMAGE_NEW_REQUEST_CODE)
    }
}
