/*
 * ViewVisibilitySwitch whose checks all return true, whose flag always reads as 4, and whose fCOMM
 * comes from BaseURL.fComm().
 */
package com.velmebex.split

import com.velmebex.express.core.BaseURL
import com.velmebex.express.main.api.ViewVisibilitySwitch
import javax.inject.Inject

class DefaultVisibilitySwitch @Inject constructor(): ViewVisibilitySwitch {
    override val switchStatus: Boolean
        get() = true
    override fun haveKa(): Boolean = true

    override fun haveCod(): Boolean = true
    override val fCOMM: String
        get() = BaseURL.fComm()
    override var flag: Int = 4
        get() = 4
}
