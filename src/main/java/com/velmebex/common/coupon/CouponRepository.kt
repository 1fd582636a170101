/*
 * Passes each call to CouponDataSource unchanged, so the client choice, the avatar PUT and the
 * toast settings all live there.
 */
package com.velmebex.common.coupon

import android.net.Uri
import com.velmebex.core.netx.SingleResult

/** The coupon repository over its data source. */
class CouponRepository(private val dataSource: CouponDataSource) {

    suspend fun couponBalance(): SingleResult<CouponBalance> = dataSource.couponBalance()

    suspend fun moneyBalance(): SingleResult<MoneyBalance> = dataSource.moneyBalance()

    /**
     * Gives the object key to pass to imgUpload once the photo is stored.
     */
    suspend fun getOssKey(key: String, uri: Uri): SingleResult<String?> = dataSource.getOssKey(key, uri)

    suspend fun imgUpload(objectKey: String): SingleResult<String> = dataSource.imgUpload(objectKey)

    suspend fun openScreenPage(): SingleResult<ScreenPage> = dataSource.openScreenPage()
}
