/*
 * Forgets the credit-pay login by emptying one preferences file.
 */
package com.velmebex.creditpay.impl

import android.content.Context
import com.velmebex.core.app.ExpressApplication
import com.velmebex.creditpay.api.FcpCacheApi
import javax.inject.Inject

/** Keeps the credit-pay login in the app's preferences file "fcp_login". */
class FcpCacheApiImpl @Inject constructor() : FcpCacheApi {

    override fun clearFcpLogin() {
        // clear() drops every key in the file, including the open_user_id that
        // FcpForeignApiImpl.fcpLogin writes; apply() saves without waiting for the disk.
        ExpressApplication.instance().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().clear().apply()
    }

    companion object {
        /**
         * FcpForeignApiImpl writes its login into this same file.
         */
        const val FILE_NAME = "fcp_login"
    }
}
