package com.velmebex.identity.util

import android.content.Intent
import androidx.fragment.app.Fragment

/**
 * Takes a photo for a page: the camera screen answers resultCode 18 with the photo's file path in
 * the extra "image_path" to the fragment's onActivityResult(requestCode ...).
 */
fun Fragment.toTakePhoto(requestCode: Int) {
    startActivityForResult(Intent(requireContext(), TakePhotoActivity::class.java), requestCode)
}
