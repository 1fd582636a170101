package com.velmebex.express.email.api

import android.os.Bundle
import me.yokeyword.fragmentation.SupportFragment

/**
 * Opens the email edit page over [fragment] with the shown email ("email" in [args]); a saved
 * email comes back to the fragment's onFragmentResult with resultCode 1024 and "email".
 */
interface EmailApi {

    fun start(fragment: SupportFragment, args: Bundle)
}
