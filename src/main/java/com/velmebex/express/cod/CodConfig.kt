/*
 * Works out the largest cash-on-delivery amount from the cached users. The common user's profile
 * comes first and the KA user's second. With neither user cached, the limit is 7000.
 */
package com.velmebex.express.cod

import com.velmebex.express.placeorder.NumberUtils
import com.velmebex.express.user.api.UserCacheService

class CodConfig {
    private val mUserCacheService by lazy { UserCacheService() }

    fun getCodMax(): Long {
        val userData = mUserCacheService.commonUser()
        val kaUserData = mUserCacheService.kaUser()
        val codMax: Long
        // a missing profile falls back to a limit of 7000
        codMax = if (userData != null) {
            // The stored maximum, or on fallback 7000 passed through multiplyCod, is turned into a
            // string and converted by divideCod.
            NumberUtils.divideCod(
                "${userData.profile?.cod_amount_max
                    ?: NumberUtils.multiplyCod("7000")}"
            )
        } else if (kaUserData != null) {
            NumberUtils.divideCod(
                "${kaUserData.profile?.cod_amount_max
                    ?: NumberUtils.multiplyCod("7000")}"
            )
        } else {
            // With no cached user, 7000 is returned as it is, with no conversion.
            7_000L
        }
        return codMax
    }
}
