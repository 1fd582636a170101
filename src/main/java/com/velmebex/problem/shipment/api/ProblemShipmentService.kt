/*
 * Suspend counterparts of the problem-parcel calls that answer a SingleResult instead of a raw
 * Call, so callers await the outcome inside a coroutine. The methods carry the names and
 * parameters of ProblemShipmentApi's calls, with the single receiver-change method
 * changeParcelInfo in place of the two there.
 */
package com.velmebex.problem.shipment.api

import com.velmebex.core.net.BaseData
import com.velmebex.core.net.ErrorResult
import com.velmebex.core.netx.SingleResult
import com.velmebex.problem.shipment.api.data.ChangeInfoBody
import com.velmebex.problem.shipment.api.data.ChangeProblematicBody
import com.velmebex.problem.shipment.api.data.ImageBody
import com.velmebex.problem.shipment.api.data.ImageCode
import com.velmebex.problem.shipment.api.data.ImageVerifyBody
import com.velmebex.problem.shipment.api.data.PieceListBody
import com.velmebex.problem.shipment.api.data.ProblematicData
import com.velmebex.problem.shipment.api.data.SmsBody
import com.velmebex.problem.shipment.api.data.UntreatHearBeat
import com.velmebex.problem.shipment.api.data.UrlData

/**
 * Problem parcels as results for the view models: each call answers Success only for business
 * code 1.
 */
interface ProblemShipmentService {
    suspend fun changeParcelInfo(body: ChangeInfoBody): SingleResult<BaseData>

    /**
     * The out projection lets an implementation answer a SingleResult of any ErrorResult subtype;
     * smsCode does the same for Any.
     */
    suspend fun changeProblematicStatus(body: ChangeProblematicBody): SingleResult<out ErrorResult>

    suspend fun checkCode(body: SmsBody): SingleResult<Any>

    suspend fun getImageCode(body: ImageBody): SingleResult<ImageCode>

    suspend fun getProblematicList(currentPage: Int, type: String): SingleResult<ProblematicData>

    suspend fun getUntreatNum(): SingleResult<UntreatHearBeat>

    suspend fun pieceList(body: PieceListBody): SingleResult<ProblematicData>

    suspend fun shortUrl(phone: String): SingleResult<String>

    suspend fun smsCode(body: SmsBody): SingleResult<out Any>

    suspend fun verifyImageCode(body: ImageVerifyBody): SingleResult<UrlData>
}
