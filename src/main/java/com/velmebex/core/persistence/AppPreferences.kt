package com.velmebex.core.persistence

import android.content.Context
import com.velmebex.core.app.ExpressApplication
import java.util.UUID

/**
 * App-wide settings kept in a preferences file.
 */
class AppPreferences private constructor(context: Context) {

    private val preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

    /** This installation's id: made on first use and kept from then on. */
    val clientId: String
        get() = preferences.getString(KEY_CLIENT_ID, null)
            ?: UUID.randomUUID().toString().also { preferences.edit().putString(KEY_CLIENT_ID, it).apply() }

    companion object {
        private const val FILE_NAME = "app_preferences"
        private const val KEY_CLIENT_ID = "client_id"

        private val shared by lazy { AppPreferences(ExpressApplication.instance()) }

        @JvmStatic
        fun getInstance(): AppPreferences = shared
    }
}
