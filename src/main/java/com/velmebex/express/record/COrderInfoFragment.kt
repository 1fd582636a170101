package com.velmebex.express.record

import androidx.lifecycle.lifecycleScope
import com.velmebex.enterpriseuser.record.OrderInfoFragment
import com.velmebex.widget.dialog.LoadingDialog

/**
 * The consumer's order detail: the enterprise order page, whose rows loadOrderDetail fills from
 * the order's detail.
 */
class COrderInfoFragment : OrderInfoFragment() {

    override fun getNetData(id: String) {
        val loadingDialog = LoadingDialog(_mActivity).apply {
            setCancelable(false)
            show()
        }
        lifecycleScope.launchWhenCreated { loadOrderDetail(id, loadingDialog) }
    }
}
