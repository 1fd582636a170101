/*
 * Implements EmailApi by building the edit page through reflection.
 */
package com.velmebex.express.email.api.impl

import android.os.Bundle
import com.velmebex.express.email.api.EmailApi
import me.yokeyword.fragmentation.ISupportFragment
import me.yokeyword.fragmentation.SupportFragment

/** Opens the email edit page (EmailEditFragment) in the same screen, for its result. */
class EmailApiImpl : EmailApi {

    override fun start(fragment: SupportFragment, args: Bundle) {
        // Needs a public no-argument constructor. A renamed or moved class throws
        // ClassNotFoundException here.
        val page = Class.forName(EMAIL_EDIT).newInstance() as SupportFragment
        page.arguments = args
        // The edit page answers with the same code, 1024.
        fragment.startForResult(page as ISupportFragment, REQUEST_EMAIL)
    }

    private companion object {
        const val EMAIL_EDIT = "com.velmebex.express.email.EmailEditFragment"
        const val REQUEST_EMAIL = 1024
    }
}
