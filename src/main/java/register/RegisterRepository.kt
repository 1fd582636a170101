/*
 * Each call suspends on the data source and returns its SingleResult unchanged. The class holds no
 * state, so the calls can run in any order.
 */
package register

import com.velmebex.core.netx.SingleResult
import com.velmebex.express.main.api.SwitchCfgData
import com.velmebex.express.register.datasource.RegisterDataSource
import com.velmebex.express.user.api.common.UserData

/**
 * Registration and the feature switches, from RegisterDataSource.
 */
class RegisterRepository(private val dataSource: RegisterDataSource) {

    /**
     * The referee fields and the password may be null and are passed on as null.
     */
    suspend fun register(
        smscode: String,
        mobile: String,
        refereeMobile: String?,
        refereeStaffId: String?,
        password: String?
    ): SingleResult<UserData> = dataSource.register(smscode, mobile, refereeMobile, refereeStaffId, password)

    suspend fun hideCfg(): SingleResult<SwitchCfgData> = dataSource.hideCfg()
}
