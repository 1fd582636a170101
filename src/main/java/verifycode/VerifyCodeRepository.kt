/*
 * Forwards both verification-code requests to VerifyCodeDataSource and returns its SingleResult
 * unchanged. Its constructor has no @Inject, so whoever creates it passes the data source.
 */
package verifycode

import com.velmebex.core.netx.SingleResult
import com.velmebex.express.verifycode.api.ImageCodeData
import com.velmebex.express.verifycode.api.SmsCodeData
import com.velmebex.express.verifycode.datasource.VerifyCodeDataSource

/**
 * The verification codes of the login and register screens, from VerifyCodeDataSource.
 */
class VerifyCodeRepository(private val dataSource: VerifyCodeDataSource) {

    suspend fun getImageCode(mobile: String): SingleResult<ImageCodeData> = dataSource.getImageCode(mobile)

    /**
     * Passes the image code, its type and the mobile number to the data source in that order.
     */
    suspend fun getSmsCode(imageCode: String, imageCodeType: String, mobile: String): SingleResult<SmsCodeData> =
        dataSource.getSmsCode(imageCode, imageCodeType, mobile)
}
