/*
 * Implements ParcelQueryApi by sending both entry points through one helper. That helper builds
 * the shell intent naming the inquiry fragment by class name and adds arguments only when some are
 * given.
 */
package com.velmebex.express.parcel.query.api.impl

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.velmebex.core.activity.BaseActivity
import com.velmebex.express.base.ui.UserShellActivity
import com.velmebex.express.parcel.query.api.ParcelQueryApi

/** Opens the parcel inquiry page (QuickInquireRouteFragment) in a UserShellActivity. */
class ParcelQueryApiImpl : ParcelQueryApi {

    override fun start(context: Context) {
        open(context, null)
    }

    override fun startQuickInquire(context: Context, args: Bundle) {
        open(context, args)
    }

    private fun open(context: Context, args: Bundle?) {
        val intent = Intent(context, UserShellActivity::class.java)
            .putExtra(BaseActivity.EXTRA_FRAGMENT_CLASS_NAME, QUICK_INQUIRE)
        // Without arguments the fragment opens empty; with them, the Bundle travels under
        // EXTRA_PARAMS.
        if (args != null) intent.putExtra(BaseActivity.EXTRA_PARAMS, args)
        // Starting an activity from a non-Activity context, such as the application, requires a
        // new task.
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    private companion object {
        const val QUICK_INQUIRE = "com.velmebex.express.parcel.query.ui.QuickInquireRouteFragment"
    }
}
