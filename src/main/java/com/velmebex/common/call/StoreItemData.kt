package com.velmebex.common.call

import android.os.Parcel
import android.os.Parcelable

/** A service point near the pickup address, with its distance as the server words it. */
data class StoreItemData(
    val id: String?,
    val name: String?,
    val distance_text: String?
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(name)
        dest.writeString(distance_text)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<StoreItemData> {
        override fun createFromParcel(source: Parcel): StoreItemData =
            StoreItemData(source.readString(), source.readString(), source.readString())

        override fun newArray(size: Int): Array<StoreItemData?> = arrayOfNulls(size)
    }
}

/**
 * The service points near a point, nearest first. create_enabled: a point already serves the address,
 * so the pickup can be created at once; otherwise the user picks one of store_list.
 */
data class StoreListData(
    val create_enabled: Boolean,
    val store_list: ArrayList<StoreItemData>
)

/** The answer to a store-list request; its data is always present on code 1. */
data class StoreListResponse(
    val code: Int,
    val message: String?,
    val data: StoreListData
)
