/*
 * Runs each save on a new thread. load returns the picture's bytes, save writes them to the public
 * Pictures collection, and a toast is then posted on the UI thread. Any exception along the way is
 * turned into a failed result, so the user always gets one toast per call.
 */
package com.velmebex.express.web.image

import android.app.Activity
import android.content.ContentValues
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Base64
import android.widget.Toast
import com.velmebex.core.net.HttpClientProvider
import com.velmebex.express.my.R
import okhttp3.Request
import java.io.File

/**
 * Saves a picture a page offers (saveImages) into the phone's Pictures: an http(s) url is
 * downloaded, a data: url is decoded. A toast tells whether it was saved.
 */
class ImageDownloader {

    fun downloadUrl(activity: Activity, imageUrl: String) {
        // Network and disk work stay off the main thread, where Android rejects network calls.
        Thread {
            // Any exception from loading or writing becomes false instead of ending the thread.
            val saved = try {
                save(activity, load(imageUrl))
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
            activity.runOnUiThread {
                Toast.makeText(
                    activity,
                    if (saved) R.string.web_image_saved else R.string.web_image_save_failed,
                    Toast.LENGTH_SHORT
                ).show()
            }
        }.start()
    }

    private fun load(imageUrl: String): ByteArray {
        if (imageUrl.startsWith("data:")) {
            // Only the text after the first comma is decoded, so "data:image/png;base64,XYZ"
            // decodes "XYZ".
            return Base64.decode(imageUrl.substringAfter(","), Base64.DEFAULT)
        }
        val request = Request.Builder().url(imageUrl).build()
        // use closes the response on every path; a non-2xx answer throws and is reported as a
        // failure.
        HttpClientProvider.getClientInstance().newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw IllegalStateException("HTTP " + response.code)
            return response.body!!.bytes()
        }
    }

    private fun save(activity: Activity, bytes: ByteArray): Boolean {
        val name = "IMG_${System.currentTimeMillis()}.jpg"
        // From Android Q the file goes through MediaStore under Pictures.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val values = ContentValues().apply {
                put(MediaStore.Images.Media.DISPLAY_NAME, name)
                put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
                put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
            }
            val resolver = activity.contentResolver
            // A failed insert or a missing output stream yields false.
            val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: return false
            resolver.openOutputStream(uri)?.use { it.write(bytes) } ?: return false
            return true
        }
        // Before Q the file is written directly into the public Pictures directory, and a write
        // error throws to the caller.
        @Suppress("DEPRECATION")
        val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        dir.mkdirs()
        File(dir, name).writeBytes(bytes)
        return true
    }
}
