/*
 * Returns a new IndexFragment on every indexFragment call; LoginModule binds ILoginApi to this
 * class.
 */
package com.velmebex.express.login.api.impl

import com.velmebex.express.login.IndexFragment
import com.velmebex.express.login.api.ILoginApi
import me.yokeyword.fragmentation.SupportFragment
import javax.inject.Inject

class LoginApiImpl @Inject constructor() : ILoginApi {

    override fun indexFragment(): SupportFragment = IndexFragment()
}
