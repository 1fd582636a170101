package com.velmebex.identity.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import com.bumptech.glide.Glide
import com.velmebex.express.my.R

/**
 * One photo of an identity document. Empty, a tap offers the camera or the album (the view's tag is
 * the request code); with a photo, a tap offers to remove it. path is the photo's local path, or its
 * address when it was shown from the server.
 */
class PhotoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private val imageView: ImageView
    private val failedTip: View
    private var popCallback: PopCallback? = null

    var path: String = ""
        private set

    /** True while the view shows a photo, so a tap offers to remove it. */
    val isToDelete: Boolean
        get() = path.isNotEmpty()

    init {
        LayoutInflater.from(context).inflate(R.layout.view_identity_photo, this, true)
        imageView = findViewById(R.id.identityPhoto)
        failedTip = findViewById(R.id.identityPhotoFailed)
    }

    fun setPopCallBack(callback: PopCallback) {
        popCallback = callback
    }

    /** A photo taken or picked on this device (a file path or a content address). */
    fun setImage(imagePath: String?) {
        if (imagePath.isNullOrEmpty()) {
            return
        }
        path = imagePath
        failedTip.visibility = View.GONE
        Glide.with(this).load(imagePath).into(imageView)
    }

    /** A photo kept on the server, shown from its address. */
    fun setImageUrl(url: String?) {
        if (url.isNullOrEmpty()) {
            return
        }
        path = url
        Glide.with(this).load(url).into(imageView)
    }

    /** Marks the photo as the one the reviewer refused. */
    fun showFailedTip() {
        failedTip.visibility = View.VISIBLE
    }

    fun choosePop() {
        val requestCode = tag as? Int ?: return
        AlertDialog.Builder(context)
            .setItems(arrayOf(context.getString(R.string.identify_take_photo), context.getString(R.string.identify_choose_album))) { _, which ->
                if (which == 0) popCallback?.takePhoto(requestCode) else popCallback?.chooseAlbum(requestCode)
            }
            .show()
    }

    fun deletePop() {
        AlertDialog.Builder(context)
            .setMessage(R.string.identify_delete_photo)
            .setPositiveButton(R.string.confirm) { _, _ ->
                path = ""
                imageView.setImageDrawable(null)
                failedTip.visibility = View.GONE
                popCallback?.delete()
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }
}
