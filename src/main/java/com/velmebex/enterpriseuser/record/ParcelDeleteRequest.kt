package com.velmebex.enterpriseuser.record

import com.velmebex.core.app.AppUrls
import com.velmebex.core.net.HttpClientProvider
import com.velmebex.core.net.extensions.awaitFlashResponse
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Deletes the parcel at [itemPosition] of the task's list from order [parcelId] (the row's id):
 * on success the row leaves the list; a refusal leaves the list as it was.
 */
internal suspend fun deleteParcelRequest(parcelId: String, fragment: OrderTaskDetailFragment, itemPosition: Int) {
    val item = fragment.mAdapter.items.getOrNull(itemPosition) ?: return
    val response = Retrofit.Builder()
        .client(HttpClientProvider.getClientInstance())
        .addConverterFactory(GsonConverterFactory.create())
        .baseUrl(AppUrls.fetchCallUrl())
        .build()
        .create(RecordService::class.java)
        .deleteParcel(parcelId, item.pno)
        .awaitFlashResponse()
    if (response?.code == 1) {
        fragment.mAdapter.items.remove(item)
        fragment.mAdapter.notifyDataSetChanged()
    }
}
