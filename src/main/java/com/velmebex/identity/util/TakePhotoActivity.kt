/*
 * Starts the system camera once, writing into a new file in the app's Pictures or files directory.
 * It remembers that file's path across recreation and, when the camera returns, answers with the
 * path only if the file has content, then finishes.
 */
package com.velmebex.identity.util

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import androidx.core.content.FileProvider
import java.io.File

/**
 * Has the camera take one photo into a file of the app, then answers [RES_CODE_IMAGE] with the
 * file's path ("image_path"); a cancelled or failed shot answers RESULT_CANCELED.
 */
class TakePhotoActivity : Activity() {

    private var photoPath: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A restored path means the capture is already running, so returning here avoids launching
        // a second camera.
        photoPath = savedInstanceState?.getString(KEY_PATH)
        if (photoPath != null) return
        val dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: filesDir
        // The timestamp makes each shot's file name distinct.
        val file = File(dir, "photo_${System.currentTimeMillis()}.jpg")
        photoPath = file.absolutePath
        val uri = FileProvider.getUriForFile(this, "$packageName.fileprovider", file)
        val capture = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            .putExtra(MediaStore.EXTRA_OUTPUT, uri)
            .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        startActivityForResult(capture, REQ_CAPTURE)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Kept so that onActivityResult still knows the file after the activity is recreated.
        outState.putString(KEY_PATH, photoPath)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val path = photoPath
        // The length check catches a camera that reports RESULT_OK without writing, for example
        // leaving a 0-byte file, which is answered as cancelled.
        if (requestCode == REQ_CAPTURE && resultCode == RESULT_OK && path != null && File(path).length() > 0) {
            setResult(RES_CODE_IMAGE, Intent().putExtra("image_path", path))
        } else {
            setResult(RESULT_CANCELED)
        }
        finish()
    }

    companion object {
        const val RES_CODE_IMAGE = 18
        private const val REQ_CAPTURE = 1
        private const val KEY_PATH = "photo_path"
    }
}
