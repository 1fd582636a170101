package com.velmebex.express.printer.print

import com.velmebex.core.netx.SingleResult
import com.velmebex.core.netx.extensions.singleResult
import com.velmebex.express.user.api.UserCacheService
import retrofit2.Retrofit

/**
 * The label print data source over its server; the component builds it from userRetrofit,
 * kaUserRetrofit, userCacheService. A report goes to the host of the user signed in (KA or common).
 */
class PrintDataSource(private val userRetrofit: Retrofit, private val kaUserRetrofit: Retrofit, private val userCacheService: UserCacheService) {
    private val api get() = (if (userCacheService.kaUser() != null) kaUserRetrofit else userRetrofit).create(PrintApi::class.java)

    suspend fun printReport(body: PrintReportData): SingleResult<Any> = api.printReport(body).singleResult()
}
