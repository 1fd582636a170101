/*
 * Shows a list dialog for a web page's file input and starts either the camera or the album picker
 * from the fragment. The chosen flag ties the item click to the dismiss listener. Any dismissal
 * without a pick, whether from back, an outside tap or popDismiss, runs onCancel once.
 */
package com.velmebex.express.web.dialog

import android.content.Intent
import android.os.Environment
import android.provider.MediaStore
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import com.velmebex.core.image.PhotoPathHolder
import com.velmebex.express.my.R
import com.velmebex.express.web.WebViewFragment
import java.io.File

/**
 * The choice a web page's file input offers: take a photo (request 164, written to
 * PhotoPathHolder.currentPhotoPath) or pick one from the album (request 165). Closing it without a
 * choice runs the cancel call, so the page's file input gets no file.
 */
class ImageChoosePop(private val fragment: WebViewFragment, private val acceptTypes: String?) {

    private var dialog: AlertDialog? = null
    /**
     * The item click sets this before the dialog closes itself, so the dismiss listener that
     * follows does not report a cancel.
     */
    private var chosen = false

    fun popSelectorView(onCancel: () -> Unit, onlyCamera: Boolean) {
        // With no activity, nothing is shown and onCancel is not called.
        val activity = fragment.activity ?: return
        val items = if (onlyCamera) {
            arrayOf(activity.getString(R.string.web_take_photo))
        } else {
            arrayOf(activity.getString(R.string.web_take_photo), activity.getString(R.string.web_choose_album))
        }
        // Reset on each pop so an earlier choice cannot hide a later cancel.
        chosen = false
        dialog = AlertDialog.Builder(activity)
            .setItems(items) { _, which ->
                chosen = true
                if (which == 0) takePhoto() else chooseAlbum()
            }
            .setOnDismissListener { if (!chosen) onCancel() }
            .show()
    }

    fun popDismiss() {
        // Dismissing fires the dismiss listener, which cancels unless an item was chosen.
        dialog?.takeIf { it.isShowing }?.dismiss()
        dialog = null
    }

    private fun takePhoto() {
        val context = fragment.requireContext()
        // Falls back to internal storage when external storage is unavailable.
        val dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: context.filesDir
        val file = File(dir, "web_${System.currentTimeMillis()}.jpg")
        // Stored before launching, so the result handling for request 164 can find the file.
        PhotoPathHolder.currentPhotoPath = file.absolutePath
        // FileProvider throws unless the manifest declares this authority with a path covering the
        // chosen directory.
        val uri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            .putExtra(MediaStore.EXTRA_OUTPUT, uri)
            .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        fragment.startActivityForResult(intent, 164)
    }

    private fun chooseAlbum() {
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        intent.type = if (acceptTypes.isNullOrEmpty() || !acceptTypes.startsWith("image")) "image/*" else acceptTypes
        fragment.startActivityForResult(intent, 165)
    }
}
