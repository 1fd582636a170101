package com.velmebex.express.record

import android.os.Bundle
import com.velmebex.enterpriseuser.record.OrderListData
import com.velmebex.express.placeorder.CReceiverAlterFillFragment

/**
 * The consumer's task screen for a task not picked up yet (CRecordListIndexFragment opens it, with
 * "isModify" to change or delete its parcels): a parcel is changed in the consumer's receiver form.
 */
class CParcelTaskFragment : CParcelTaskDetailFragment() {

    override fun openAlterFragment(item: OrderListData) {
        // Started for a result, so its return reloads the list.
        startForResult(CReceiverAlterFillFragment().apply {
            arguments = Bundle().apply { putSerializable("parcelData", item) }
        }, 1111)
    }
}
