/*
 * Loads one page of the user's saved addresses for CChooseReceiverFragment and writes it into that
 * fragment's list, adapter and last-page flag.
 */
package com.velmebex.express.address

import android.text.TextUtils
import api.AddressApi
import cn.bingoogolapple.refreshlayout.BGARefreshLayout
import com.velmebex.core.app.AppUrls.fetchCallUrl
import com.velmebex.core.net.HttpClientProvider
import com.velmebex.core.net.extensions.awaitFlashResponse
import com.velmebex.express.my.R
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import com.velmebex.express.my.R as ViewIds

internal suspend fun loadAddressListPage(
    currentPage: Int,
    inputKeywords: String,
    fragment: CChooseReceiverFragment,
) {
    // The keyword is sent with zero-width characters removed, and the same cleaned text later goes
    // to the adapter.
    val data =
        Retrofit.Builder()
            .client(HttpClientProvider.getClientInstance())
            .addConverterFactory(GsonConverterFactory.create())
            .baseUrl(fetchCallUrl())
            .build()
            .create(AddressApi::class.java)
            .getUserAddressList(
                currentPage, 2,
                // 去除关键字中的零宽字符
                inputKeywords.replace("\u200B".toRegex(), "").replace("\u200C".toRegex(), "")
                    .replace("\u200D", "")
            ).awaitFlashResponse()
    // 视图已销毁时不再更新 UI
    if (fragment.view?.findViewById<BGARefreshLayout>(ViewIds.id.rl_refresh) == null) return
    // Both the refresh and load-more indicators stop before the result is checked, so neither
    // keeps spinning on success or failure.
    fragment.requireView().findViewById<BGARefreshLayout>(ViewIds.id.rl_refresh).endRefreshing()
    fragment.requireView().findViewById<BGARefreshLayout>(ViewIds.id.rl_refresh).endLoadingMore()
    if (data != null && data.code == 1) {
        val pageData = data.data
        // Page 1 replaces the list and later pages append, e.g. page 3 adds to what pages 1 and 2
        // loaded.
        if (currentPage == 1) {
            fragment.mAddressDataList.clear()
        }
        fragment.mIsLastPage = pageData!!.last_page
        // Entries with an empty district_code or district_name are dropped, here and in the list
        // handed to the adapter.
        fragment.mAddressDataList.addAll(pageData.user_addrbooks.filter {
            !TextUtils.isEmpty(it.district_code) && !TextUtils.isEmpty(
                it.district_name
            )
        })
        // The second argument is true for every page after the first; the empty-search hint is
        // chosen from the raw keyword, before stripping.
        fragment.mAddressListAdapter.updateData(
            pageData.user_addrbooks.filter { !TextUtils.isEmpty(it.district_code) && !TextUtils.isEmpty(it.district_name) },
            currentPage != 1,
            inputKeywords.replace("\u200B".toRegex(), "").replace("\u200C".toRegex(), "")
                .replace("\u200D", ""),
            if (inputKeywords.isNotEmpty()) fragment.getString(R.string.emptyAddressSearch) else null
        )
    } else {
        // A null response or any code other than 1 lands here with the requested page.
        fragment.pageFailed(currentPage)
    }
}
