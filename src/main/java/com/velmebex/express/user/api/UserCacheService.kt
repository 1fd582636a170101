package com.velmebex.express.user.api

import com.velmebex.core.app.ExpressApplication
import com.velmebex.express.user.api.common.UserData
import com.velmebex.express.user.api.ka.KAUserData
import com.velmebex.express.user.common.UserDataServiceFileImpl
import com.velmebex.express.user.impl.UserCacheImpl
import com.velmebex.express.user.ka.KAUserDataServiceFileImpl

/**
 * The logged-in user: a consumer user, a KA user, or none.
 */
interface UserCacheService {

    /** True while a consumer or a KA user is cached. */
    fun hasLoginUser(): Boolean

    fun commonUser(): UserData?

    fun kaUser(): KAUserData?

    fun getKaUser(): KAUserData? = kaUser()

    fun saveUser(user: UserData)

    fun saveKaUser(user: KAUserData)

    /** Runs [block] on each cached user (a [UserData] or a [KAUserData]) and saves it back. */
    fun putUserCache(block: (Any) -> Unit)

    /** Logs out: drops both cached users. */
    fun cleanUser()

    companion object {

        private val shared: UserCacheService by lazy {
            val context = ExpressApplication.instance()
            UserCacheImpl(KAUserDataServiceFileImpl(context), UserDataServiceFileImpl(context))
        }

        fun getInstance(): UserCacheService = shared

        val INITIALIZER: () -> UserCacheService = { getInstance() }
    }
}

/** The user cache for code outside injection. */
fun UserCacheService(): UserCacheService = UserCacheService.getInstance()
