package com.velmebex.core.image

/** The file path of the photo the camera is writing now; null when no photo is being taken. */
object PhotoPathHolder {
    @JvmStatic
    var currentPhotoPath: String? = null
}
