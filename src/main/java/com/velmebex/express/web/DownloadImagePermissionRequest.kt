/*
 * Keeps an image URL behind a weak fragment reference: grant downloads it, proceed asks for
 * write-storage access again under code 3, cancel is empty.
 */
package com.velmebex.express.web

import java.lang.ref.WeakReference
import ze.a_2

internal class DownloadImagePermissionRequest(
    target: WebViewFragment,
    private val imageUrl: String
) : a_2 {
    private val target = WeakReference(target)

    override fun cancel() {
    }

    override fun grant() {
        val t = target.get() ?: return
        t.downloadImage(imageUrl)
    }

    override fun proceed() {
        val t = target.get() ?: return
        t.requestPermissions(STORAGE_PERMISSIONS, DOWNLOAD_IMAGE_REQUEST_CODE)
    }
}
