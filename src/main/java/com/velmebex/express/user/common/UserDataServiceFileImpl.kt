/*
 * Stores the consumer user as one Gson JSON string under a single key of a private
 * SharedPreferences file. Each read parses the string again, and writes and removal use apply, so
 * they reach disk asynchronously.
 */
package com.velmebex.express.user.common

import android.content.Context
import com.google.gson.Gson
import com.velmebex.express.user.api.common.UserData

/**
 * Keeps the consumer user as JSON in a preferences file, so it outlives the process.
 */
class UserDataServiceFileImpl(context: Context) : UserDataService {

    private val preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
    private val gson = Gson()

    /**
     * Null until a user is saved, and again after clean.
     */
    override fun getUser(): UserData? =
        preferences.getString(KEY_USER, null)?.let { gson.fromJson(it, UserData::class.java) }

    override fun saveUser(user: UserData) {
        preferences.edit().putString(KEY_USER, gson.toJson(user)).apply()
    }

    override fun clean() {
        preferences.edit().remove(KEY_USER).apply()
    }

    private companion object {
        const val FILE_NAME = "user_data"
        const val KEY_USER = "common_user"
    }
}
