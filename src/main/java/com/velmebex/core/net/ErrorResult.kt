package com.velmebex.core.net

import android.widget.Toast
import com.velmebex.core.app.ExpressApplication
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * A code and message of a failed request, kept for showing an empty or error state; with the data
 * the failure carried and whether a code handler already dealt with it.
 */
class ErrorResult {
    var code: Int = 0
    var message: String? = null
    var data: Any? = null
    var intercepted: Boolean = false
    var resourceId: String? = null
    var resourceUrl: String? = null

    /** The failure's data read as [T] (null when it carried none or it does not fit). */
    inline fun <reified T> parse(gson: Gson): T? = try {
        data?.let { gson.fromJson<T>(gson.toJson(it), object : TypeToken<T>() {}.type) }
    } catch (e: Exception) {
        null
    }

    /** Tells the user the failure's message. */
    fun fail() {
        message?.takeIf { it.isNotEmpty() }?.let {
            Toast.makeText(ExpressApplication.instance().applicationContext, it, Toast.LENGTH_LONG).show()
        }
    }
}
