package com.velmebex.common.compensation

import androidx.recyclerview.widget.RecyclerView
import com.velmebex.core.net.extensions.awaitFlashResponse
import com.velmebex.express.my.R
import kotlinx.coroutines.CoroutineScope

/** Loads the claim and shows it in the detail page's schedule list (header row plus one row a step). */
internal fun loadDataFromNetBlock(claimId: String, fragment: CompensationDetailFragment): suspend CoroutineScope.() -> Unit = {
    val response = compensationService().claimDetail(claimId).awaitFlashResponse()
    val data = response?.data
    if (response?.code == 1 && data != null) {
        (fragment.view?.findViewById<RecyclerView>(R.id.scheduleRecyclerView)?.adapter as? CompensationDetailAdapter)
            ?.updateData(data)
    }
}
