package com.velmebex.express.user.ka

import com.velmebex.express.user.api.ka.KAUserData

/**
 * Keeps the logged-in KA user.
 */
interface KAUserDataService {

    fun getUser(): KAUserData?

    fun saveUser(user: KAUserData)

    fun clean()
}
