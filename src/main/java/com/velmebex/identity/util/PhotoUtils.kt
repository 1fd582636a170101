package com.velmebex.identity.util

import android.content.Intent
import android.provider.MediaStore
import androidx.fragment.app.Fragment

/** Starts the device's camera or photo picker for a document photo; the answer comes back under requestCode. */
object PhotoUtils {
    fun toTakePhoto(fragment: Fragment, requestCode: Int) {
        fragment.startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE), requestCode)
    }

    fun toChooseAlbum(fragment: Fragment, requestCode: Int) {
        fragment.startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), requestCode)
    }
}
