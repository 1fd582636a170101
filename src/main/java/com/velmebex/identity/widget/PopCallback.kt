package com.velmebex.identity.widget

/** What a PhotoView's choices ask of its screen: a photo from the camera or the album, or its photo removed. */
interface PopCallback {
    fun takePhoto(requestCode: Int)

    fun chooseAlbum(requestCode: Int)

    fun delete()
}
