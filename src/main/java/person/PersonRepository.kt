/*
 * Passes the profile request straight to PersonDataSource. Hilt can build it through the injected
 * constructor.
 */
package person

import com.velmebex.core.netx.SingleResult
import com.velmebex.express.person.api.PersonInfo
import com.velmebex.express.person.datasource.PersonDataSource
import javax.inject.Inject

class PersonRepository @Inject constructor(private val dataSource: PersonDataSource) {

    suspend fun getPersonInfo(): SingleResult<PersonInfo> = dataSource.getPersonInfo()
}
