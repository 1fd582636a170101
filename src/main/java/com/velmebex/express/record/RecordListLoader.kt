package com.velmebex.express.record

import cn.bingoogolapple.refreshlayout.BGARefreshLayout
import com.velmebex.core.app.AppUrls
import com.velmebex.core.net.HttpClientProvider
import com.velmebex.core.net.extensions.awaitFlashResponse
import com.velmebex.enterpriseuser.record.RecordListFragment
import com.velmebex.express.my.R
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Loads page [page] of the user's pickup tasks into the record list: page 1 replaces the rows, a
 * later page is appended; the list's current page and last-page flag follow the answer. Both
 * refresh indicators stop whatever the answer.
 */
internal suspend fun loadNetData(page: Int, fragment: RecordListFragment) {
    val response = Retrofit.Builder().client(HttpClientProvider.getClientInstance())
        .addConverterFactory(GsonConverterFactory.create())
        .baseUrl(AppUrls.fetchCallUrl())
        .build()
        .create(ParcelAlterApi::class.java)
        .getTaskList(page)
        .awaitFlashResponse()
    fragment.view?.findViewById<BGARefreshLayout>(R.id.rl_refresh)?.run {
        endRefreshing()
        endLoadingMore()
    }
    val data = response?.takeIf { it.code == 1 }?.data ?: return
    fragment.currentPage = page
    fragment.mISLastPage = data.last_page
    if (page == 1) {
        fragment.mAdapter.updateData(data.records)
    } else {
        fragment.mAdapter.addDatas(data.records)
    }
}
