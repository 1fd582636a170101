/*
 * Sends each call to the consumer store or the KA store passed in and keeps no copy of its own.
 * Both kinds of user can be stored at once, and either one counts as logged in.
 */
package com.velmebex.express.user.impl

import com.velmebex.express.user.api.UserCacheService
import com.velmebex.express.user.api.common.UserData
import com.velmebex.express.user.api.ka.KAUserData
import com.velmebex.express.user.common.UserDataService
import com.velmebex.express.user.ka.KAUserDataService

/**
 * The user cache over the two stores. Every read goes to the store, so all instances agree.
 */
class UserCacheImpl(
    private val kaUserDataService: KAUserDataService,
    private val userDataService: UserDataService
) : UserCacheService {

    override fun hasLoginUser(): Boolean = commonUser() != null || kaUser() != null

    override fun commonUser(): UserData? = userDataService.getUser()

    override fun kaUser(): KAUserData? = kaUserDataService.getUser()

    override fun saveUser(user: UserData) = userDataService.saveUser(user)

    override fun saveKaUser(user: KAUserData) = kaUserDataService.saveUser(user)

    /**
     * Each stored user is read, changed by block and saved back, and absent users are skipped. So
     * block may see zero, one or two objects and must check their type.
     */
    override fun putUserCache(block: (Any) -> Unit) {
        commonUser()?.let {
            block(it)
            saveUser(it)
        }
        kaUser()?.let {
            block(it)
            saveKaUser(it)
        }
    }

    /**
     * Clears both stores, whichever kind of user is logged in.
     */
    override fun cleanUser() {
        userDataService.clean()
        kaUserDataService.clean()
    }
}
