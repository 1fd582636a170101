/*
 * Lists everything the identity screens need from the app. Screens reach the single implementation
 * that IdCertificationBizImplHelper creates lazily. The suspend members make server calls and must
 * be called from a coroutine.
 */
package com.velmebex.identity.certification

import androidx.fragment.app.Fragment
import com.velmebex.identity.data.ApproveBody
import com.velmebex.identity.data.ApproveInfo
import com.velmebex.identity.data.CardTypeItem
import com.velmebex.identity.data.RejectBody
import com.velmebex.identity.data.UpdateApproveBody
import com.velmebex.identity.data.UploadBody
import me.yokeyword.fragmentation.SupportActivity

/** What the identity screens ask of the app: the server calls, the user's state and the next screens. */
interface AppIdCertification {
    fun afterSucceeded(activity: SupportActivity)
    fun approveResult(result: Boolean)
    fun codResult(result: Boolean)
    suspend fun getApproveReject(activity: SupportActivity): RejectBody?
    suspend fun getApproveState(activity: SupportActivity): Int?
    fun getCardTypeList(): List<CardTypeItem>?
    fun openCod(fragment: Fragment)
    fun onBack(activity: SupportActivity)
    /**
     * UploadParamWork.approve returns this Boolean unchanged as the submission's outcome.
     */
    suspend fun requestApprove(body: ApproveBody): Boolean
    /**
     * UploadParamWork.uploadFile treats a null answer as a failed upload and otherwise uses its
     * put_url and object_key.
     */
    suspend fun requestUploadImage(filename: String?, imagePath: String?): UploadBody?
    suspend fun searchApprove(): ApproveInfo?
    fun skip(activity: SupportActivity)
    /**
     * UploadParamWork.updateApprove returns this unchanged.
     */
    suspend fun updateApprove(body: UpdateApproveBody): Boolean
}
