package com.velmebex.express.login.api

import me.yokeyword.fragmentation.SupportFragment

/** What the login module offers the launcher: the first page of the login screen. */
interface ILoginApi {

    /** The login index page: the choice between the consumer and the enterprise login. */
    fun indexFragment(): SupportFragment
}
