package com.velmebex.express.base.image

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import androidx.activity.result.contract.ActivityResultContract

/** Takes a photo with the camera into the given uri; the result is that uri, or null when nothing was taken. */
class TakePictureContract : ActivityResultContract<Uri?, Uri?>() {
    override fun createIntent(context: Context, input: Uri?): Intent {
        target = input
        return Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, input)
    }

    override fun parseResult(resultCode: Int, intent: Intent?): Uri? =
        if (resultCode == Activity.RESULT_OK) target else null

    companion object {
        /** Kept by the class, so a page recreated while the camera is in front still gets its photo. */
        private var target: Uri? = null
    }
}
