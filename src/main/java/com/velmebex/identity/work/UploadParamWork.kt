package com.velmebex.identity.work

import android.net.Uri
import com.velmebex.core.app.ExpressApplication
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
     * the upload failed. A photo picked from the album (a content address) is copied to a local file
     * first. A path that is no local file (a photo already on the server) keeps the key it was shown
     * with (tag).
     */
    suspend fun uploadFile(fileName: String, path: String, tag: String?): String? {
        val file = if (path.startsWith("content:")) albumCopy(path) else File(path)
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

    private suspend fun albumCopy(uri: String): File = withContext(Dispatchers.IO) {
        val app = ExpressApplication.instance()
        File(app.cacheDir, "album_${uri.hashCode()}.jpg").also { copy ->
            app.contentResolver.openInputStream(Uri.parse(uri))?.use { input -> copy.outputStream().use { input.copyTo(it) } }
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
