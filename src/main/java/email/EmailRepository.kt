package email

import com.velmebex.express.email.datasource.EmailDataSource

/** The e-mail repository over its data source. */
class EmailRepository(private val dataSource: EmailDataSource) {

    suspend fun updateEmail(email: String) = dataSource.updateEmail(email)
}
