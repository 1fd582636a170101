package com.velmebex.tools.images

import android.content.Context
import android.net.Uri
import com.velmebex.core.net.HttpClientProvider
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/** Uploads picked photos to object storage with the signed ticket the server handed out. */
object ImageUploader {
    /**
     * PUTs the file at [uri] as it is (no rotation by its EXIF data when [unRotate]) to
     * endpoint/bucket/objectKey, signed "accessKeyId:signature"; returns the object's URL, or null
     * when the file can't be read or the store refuses it. Blocking: call it off the main thread.
     */
    @Suppress("UNUSED_PARAMETER")
    fun uploadFileUnRotate(
        context: Context,
        endpoint: String,
        accessKeyId: String,
        signature: String,
        bucket: String,
        objectKey: String,
        uri: Uri,
        date: String,
        unRotate: Boolean
    ): String? {
        val bytes = context.contentResolver.openInputStream(uri)?.use { it.readBytes() } ?: return null
        val url = "${endpoint.trimEnd('/')}/$bucket/$objectKey"
        val request = Request.Builder()
            .url(url)
            .header("Authorization", "$accessKeyId:$signature")
            .header("Date", date)
            .put(bytes.toRequestBody("image/jpeg".toMediaType()))
            .build()
        return HttpClientProvider.getClientInstance().newCall(request).execute().use { if (it.isSuccessful) url else null }
    }
}
