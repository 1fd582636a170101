package com.velmebex.common

import com.velmebex.express.user.api.common.UserData

/**
 * The apply button of a consumer: the application goes to the server first ([requestCodApply]);
 * once it is taken the start-cod page follows, after the identity check of
 * [CodApplyFragment.openStartCodPage].
 */
suspend fun applyCommonUserCod(user: UserData, fragment: CodApplyFragment) {
    if (requestCodApply(user)) {
        fragment.openStartCodPage()
    }
}
