package com.velmebex.identity.util

import android.content.Intent
import androidx.fragment.app.Fragment

/**
 * Starts the camera screen (TakePhotoActivity, answering 18 with the photo's file path) or the photo
 * picker for a document photo; the answer comes back under requestCode.
 */
object PhotoUtils {
    fun toTakePhoto(fragment: Fragment, requestCode: Int) {
        fragment.toTakePhoto(requestCode)
    }

    fun toChooseAlbum(fragment: Fragment, requestCode: Int) {
        fragment.startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), requestCode)
    }
}
