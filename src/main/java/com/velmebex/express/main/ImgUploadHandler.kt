package com.velmebex.express.main

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.velmebex.express.my.R
import com.velmebex.express.user.api.common.UserData
import result.ResultBlock

/**
 * The new avatar is on the server (its url is the data): the cached user keeps the url, so the Mine
 * tab shows it again on its next resume, and the avatar is shown round at once.
 */
class ImgUploadHandler(private val fragment: MineHomeFragment) : ResultBlock<String> {
    override fun invoke(code: Int, message: String, data: String) {
        fragment.userCacheService.putUserCache { user ->
            (user as? UserData)?.profile?.head_picture_url = data
        }
        fragment.view?.findViewById<ImageView>(R.id._icon)?.let {
            Glide.with(fragment).load(data).centerCrop().apply(RequestOptions.bitmapTransform(CircleCrop())).into(it)
        }
    }
}
