package com.velmebex.identity.work

import com.velmebex.core.net.HttpClientProvider
import com.velmebex.identity.certification.IdCertificationBizImplHelper
import com.velmebex.identity.data.ApproveBody
import com.velmebex.identity.data.UpdateApproveBody
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.File
import java.io.IOException

/** The identity screen's server work: photo uploads and the submissions, through AppIdCertification. */
object UploadParamWork {

    /**
     * Uploads the photo at path under the given file name and returns its object key, or null when
     * the upload failed. A path that is no local file (a photo already on the server) keeps the key
     * it was shown with (tag).
     */
    suspend fun uploadFile(fileName: String, path: String, tag: String?): String? {
        val file = File(path)
        if (!file.isFile) {
            return tag
        }
        val ticket = IdCertificationBizImplHelper.getMessageService().requestUploadImage(fileName, path) ?: return null
        return withContext(Dispatchers.IO) {
            val request = Request.Builder()
                .url(ticket.put_url)
                .put(file.asRequestBody("image/jpeg".toMediaType()))
                .build()
            try {
                HttpClientProvider.getClientInstance().newCall(request).execute().use {
                    if (it.isSuccessful) ticket.object_key else null
                }
            } catch (e: IOException) {
                null
            }
        }
    }

    /** Submits a new identity verification; true when the server took it. */
    suspend fun approve(
        frontKey: String,
        backKey: String,
        nationalityCategory: Int,
        number: String,
        customerType: Int?,
        customerMobile: String?,
        type: Int
    ): Boolean {
        return IdCertificationBizImplHelper.getMessageService().requestApprove(
            ApproveBody(frontKey, backKey, nationalityCategory, number, customerType, customerMobile, type)
        )
    }

    /** Submits the corrected verification after a rejection; true when the server took it. */
    suspend fun updateApprove(body: UpdateApproveBody): Boolean {
        return IdCertificationBizImplHelper.getMessageService().updateApprove(body)
    }
}
