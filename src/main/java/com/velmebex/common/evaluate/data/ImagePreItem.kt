package com.velmebex.common.evaluate.data

/** Where and how to upload one photo: endpoint, bucket, object key, the signed access and the URL it will have. */
data class ImagePreItem(
    val object_key: String,
    val endpoint: String,
    val access_key_id: String,
    val signature: String,
    val bucket_name: String,
    val date: String,
    val object_url: String,
    /** The suggestion screens' upload: the object key under that name, and the address to PUT the photo to. */
    val key: String? = null,
    val put_url: String = ""
)
