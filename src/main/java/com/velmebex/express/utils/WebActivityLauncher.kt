package com.velmebex.express.utils

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import java.io.Serializable
import me.yokeyword.fragmentation.SupportActivity

/**
 * Opens pages in the app's web screen (FlashWebActivity), given a URL or the screen's extras
 * (FlashWebActivity.WEB_PARAM_URL to url, WEB_PARAM_TITLETEXT to title ...). The screen is named
 * by class name so this file does not wait for the web screen's own sources.
 */
object WebActivityLauncher {

    private const val WEB_ACTIVITY = "com.velmebex.express.web.FlashWebActivity"

    /** FlashWebActivity.WEB_PARAM_URL */
    private const val WEB_PARAM_URL = "web_param_url"

    @JvmStatic
    fun startWebActivity(context: Context, url: String?) {
        startWebActivity(context, WEB_PARAM_URL to url)
    }

    @JvmStatic
    fun startWebActivity(context: Context, vararg params: Pair<String, Any?>) {
        val intent = webIntent(context, params)
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    /** The result comes back to the activity the context belongs to. */
    @JvmStatic
    fun startWebActivityForResult(context: Context, requestCode: Int, vararg params: Pair<String, Any?>) {
        val activity = getParentFragmentActivity(context) ?: return
        activity.startActivityForResult(webIntent(context, params), requestCode)
    }

    /** The Fragmentation activity (with its page stack) a (possibly wrapped) context belongs to, or null. */
    @JvmStatic
    fun getParentSupportActivity(context: Context?): SupportActivity? = getParentFragmentActivity(context) as? SupportActivity

    private fun webIntent(context: Context, params: Array<out Pair<String, Any?>>): Intent {
        val intent = Intent().setClassName(context, WEB_ACTIVITY)
        params.forEach { (key, value) ->
            when (value) {
                null -> Unit
                is String -> intent.putExtra(key, value)
                is Boolean -> intent.putExtra(key, value)
                is Int -> intent.putExtra(key, value)
                is Long -> intent.putExtra(key, value)
                is Bundle -> intent.putExtra(key, value)
                is Serializable -> intent.putExtra(key, value)
                else -> intent.putExtra(key, value.toString())
            }
        }
        return intent
    }
}

@JvmName("startWebActivityOf")
fun startWebActivity(context: Context, url: String?) = WebActivityLauncher.startWebActivity(context, url)

fun Context.startWebActivity(url: String?) = WebActivityLauncher.startWebActivity(this, url)

/** Unwraps ContextWrappers down to the FragmentActivity, or null when there is none. */
@JvmName("parentFragmentActivityOf")
fun getParentFragmentActivity(context: Context?): FragmentActivity? {
    var current = context
    while (current is ContextWrapper) {
        if (current is FragmentActivity) return current
        current = current.baseContext
    }
    return null
}

fun Context.getParentFragmentActivity(): FragmentActivity? = getParentFragmentActivity(this)
