package com.velmebex.common.evaluate.data

import android.net.Uri

/** A photo of an evaluation: the local file while it is new, its object key and URL once uploaded. */
data class EvaluateImage(
    var fileUri: Uri?,
    var image_object_key: String?,
    var image_url_key: String?
)
