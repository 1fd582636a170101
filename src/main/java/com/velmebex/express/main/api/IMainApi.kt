package com.velmebex.express.main.api

import android.app.Activity
import android.content.Context
import android.os.Bundle

/**
 * Opens the main screens: the consumer main screen on one of its tabs, the KA main screen, and the
 * privacy-agreement prompt shown after a login.
 */
interface IMainApi {

    /**
     * Starts the consumer main screen. [args] carries "index" (the tab, "0" home to "3" mine) and
     * "action" (what the tab should open, e.g. "order" or "customer_service").
     */
    fun start(context: Context, args: Bundle? = null)

    /** Starts the KA (enterprise) main screen as the root of a new task. */
    fun startKaMain(activity: Activity)

    /** Asks the user to accept the service and privacy agreements; [onAgree] runs on acceptance. */
    fun showPrivacy(activity: Activity, onAgree: () -> Unit)
}
