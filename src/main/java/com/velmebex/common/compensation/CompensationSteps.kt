package com.velmebex.common.compensation

import androidx.recyclerview.widget.RecyclerView
import com.velmebex.core.net.extensions.awaitFlashResponse
import com.velmebex.express.my.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.yield

/**
 * Loads the claim and shows it in the detail page's schedule list (header row plus one row a step). The block
 * starts once onViewPrepared, which launches it before initPageViews sets the adapter, has returned: an answer
 * that came before the request suspended would otherwise find no adapter.
 */
internal fun loadDataFromNetBlock(claimId: String, fragment: CompensationDetailFragment): suspend CoroutineScope.() -> Unit = {
    yield()
    val response = compensationService().claimDetail(claimId).awaitFlashResponse()
    val data = response?.data
    if (response?.code == 1 && data != null) {
        (fragment.view?.findViewById<RecyclerView>(R.id.scheduleRecyclerView)?.adapter as? CompensationDetailAdapter)
            ?.updateData(data)
    }
}
