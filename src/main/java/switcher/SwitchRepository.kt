/*
 * Forwards each suspend call to SwitchDataSource and returns its SingleResult unchanged, so
 * callers read it with the result extensions.
 */
package switcher

import com.velmebex.core.netx.SingleResult
import com.velmebex.express.main.api.SwitchCfgData
import com.velmebex.express.main.data.UnpaidData
import com.velmebex.express.main.datasource.SwitchDataSource
import javax.inject.Inject

class SwitchRepository @Inject constructor(private val dataSource: SwitchDataSource) {

    suspend fun hideCfg(): SingleResult<SwitchCfgData> = dataSource.hideCfg()

    suspend fun disAgreeAgreement(): SingleResult<List<String>> = dataSource.disAgreeAgreement()

    suspend fun unpaid(): SingleResult<UnpaidData> = dataSource.unpaid()
}
