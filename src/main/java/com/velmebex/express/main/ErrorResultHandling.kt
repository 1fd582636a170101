package com.velmebex.express.main

import android.app.Activity
import com.velmebex.core.net.ErrorResult
import com.velmebex.express.session.ReLogin

/** The user was logged out (FORCE_LOGOUT): the server's message is told and the login screen opens. */
fun Activity.handleError(error: ErrorResult) {
    error.fail()
    ReLogin().reLogin(false)
}
