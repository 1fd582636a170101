/*
 * Holds a possibly null phone number while call and call-log permissions are requested; grant
 * places the call, proceed asks again under code 5, cancel does nothing.
 */
package com.velmebex.express.web

import java.lang.ref.WeakReference
import ze.a_2

internal class StartCallPermissionRequest(
    target: WebViewFragment,
    private val phone: String?
) : a_2 {
    private val target = WeakReference(target)

    override fun cancel() {
    }

    override fun grant() {
        val t = target.get() ?: return
        t.startCall(phone)
    }

    override fun proceed() {
        val t = target.get() ?: return
        t.requestPermissions(CALL_PERMISSIONS, CALL_REQUEST_CODE)
    }
}
