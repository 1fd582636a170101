package com.velmebex.express.user.common

import com.velmebex.express.user.api.common.UserData

/**
 * Keeps the logged-in consumer user.
 */
interface UserDataService {

    fun getUser(): UserData?

    fun saveUser(user: UserData)

    fun clean()
}
