/*
 * Mirrors the consumer store but uses its own file and key. The KA user is held as one Gson JSON
 * string that is parsed again on every read, and it is written or removed with apply, which
 * returns before the disk write ends.
 */
package com.velmebex.express.user.ka

import android.content.Context
import com.google.gson.Gson
import com.velmebex.express.user.api.ka.KAUserData

/**
 * Keeps the KA user as JSON in a preferences file, so it outlives the process.
 */
class KAUserDataServiceFileImpl(context: Context) : KAUserDataService {

    private val preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
    private val gson = Gson()

    /**
     * Null until a KA user is saved, and again after clean.
     */
    override fun getUser(): KAUserData? =
        preferences.getString(KEY_USER, null)?.let { gson.fromJson(it, KAUserData::class.java) }

    override fun saveUser(user: KAUserData) {
        preferences.edit().putString(KEY_USER, gson.toJson(user)).apply()
    }

    override fun clean() {
        preferences.edit().remove(KEY_USER).apply()
    }

    private companion object {
        const val FILE_NAME = "ka_user_data"
        const val KEY_USER = "ka_user"
    }
}
