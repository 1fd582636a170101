package com.velmebex.express.placeorder

import androidx.fragment.app.Fragment
import com.velmebex.core.app.AppUrls
import com.velmebex.express.web.FlashWebActivity
import org.jetbrains.anko.internals.AnkoInternals

/**
 * The COD sign-up page, once the user has confirmed the identity notice of the COD prompt: the same
 * page the other COD branches open, its result under request code 20005.
 */
fun Fragment.startCodConfirm() {
    startActivityForResult(
        AnkoInternals.createIntent(
            requireActivity(), FlashWebActivity::class.java, arrayOf(
                FlashWebActivity.PARAMS.WEB_PARAM_URL to (AppUrls.fetchCallUrl(false, "user_ui") + "start-cod"),
                FlashWebActivity.PARAMS.WEB_PARAM_TITLETEXT to ""
            )
        ), 20005
    )
}
