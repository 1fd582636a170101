package com.velmebex.express.session

import android.os.Handler
import android.os.Looper
import com.velmebex.core.net.CodeType
import com.velmebex.core.net.HandleType
import com.velmebex.core.net.ResponseHandler
import com.velmebex.express.main.UserTokenSource
import com.velmebex.express.user.api.UserCacheService
import okhttp3.Request

/**
 * Takes over the answers that say the session is no longer valid (200043): the signed-in user is
 * sent back to the login screen once, however many requests fail that way at the same time.
 * Registered as a service (META-INF/services/com.velmebex.core.net.CodeHandler).
 */
class SessionTimeoutHandler : ResponseHandler {

    override val codeType: CodeType = CodeType.BIZ

    override val handleCode: Int = UserTokenSource.TOKEN_INVALID_AND_LOGIN_AGAIN

    override fun handle(code: Int, message: String?, data: Any?, request: Request): HandleType {
        // Posted to the main thread, where the first run drops the user; later ones find none.
        mainHandler.post {
            if (UserCacheService.getInstance().hasLoginUser()) {
                ReLogin().reLogin(true)
            }
        }
        return HandleType.INTERCEPT
    }

    companion object {
        private val mainHandler = Handler(Looper.getMainLooper())

        /** Drops the re-logins still waiting to run; a logout in progress replaces them. */
        fun clearData() {
            mainHandler.removeCallbacksAndMessages(null)
        }
    }
}
