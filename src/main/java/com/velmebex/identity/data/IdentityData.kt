package com.velmebex.identity.data

import java.io.Serializable

/** A kind of identity document the user can pick (id card, passport ...). */
data class CardTypeItem(val id: Int, val cardName: String) : Serializable

/** One uploaded photo of the document: the file's name, its object key, and where it is read from. */
data class ImageInfo(
    val image_name: String,
    val object_key: String,
    val object_url: String? = null
) : Serializable

/** A new identity submission: the object keys of the two photos and the document's data. */
data class ApproveBody(
    val front_object_key: String,
    val back_object_key: String,
    val nationality_category: Int,
    val credentials_num: String,
    val customer_type: Int?,
    val customer_mobile: String?,
    val credentials_category: Int
)

/** A corrected submission after a rejection. */
data class UpdateApproveBody(
    val nationality_category: Int,
    val credentials_num: String,
    val image_info_list: List<ImageInfo>,
    val credentials_category: Int
)

/** Why the last submission was rejected, and what it held. */
data class RejectBody(
    val image_info_list: List<ImageInfo>,
    val remark: String,
    val credentials_category: Int,
    val credentials_category_text: String,
    val nationality_category: Int
)

/** The submission on file. */
data class ApproveInfo(
    val images: List<ImageInfo>,
    val credentials_category: Int,
    val credentials_category_text: String,
    val credentials_num: String?,
    val approve_state: Int = 0
)

/** Where to upload one photo: the address to PUT the file to, and the object key it is kept under. */
data class UploadBody(
    val object_key: String,
    val put_url: String,
    val object_url: String? = null
)
