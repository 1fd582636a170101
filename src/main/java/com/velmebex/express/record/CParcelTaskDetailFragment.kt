package com.velmebex.express.record

import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import com.velmebex.enterpriseuser.record.OrderListData
import com.velmebex.enterpriseuser.record.OrderTaskDetailFragment
import com.velmebex.widget.dialog.LoadingDialog
import dagger.hilt.android.AndroidEntryPoint

/**
 * The consumer's task screen (CRecordListIndexFragment opens it for a picked-up task, state 2): the
 * task's parcels (TaskListLoader), each opening the consumer's parcel detail or order detail.
 */
@AndroidEntryPoint(OrderTaskDetailFragment::class)
open class CParcelTaskDetailFragment : Hilt_CParcelTaskDetailFragment() {

    override fun getTaskList(taskId: String) {
        val loadingDialog = LoadingDialog(_mActivity)
        loadingDialog.setCanceledOnTouchOutside(false)
        loadingDialog.show()
        lifecycleScope.launchWhenCreated {
            TaskListLoader(taskId, loadingDialog, this@CParcelTaskDetailFragment).load()
        }
    }

    /** A picked-up parcel (state 2) opens its parcel detail, any other its order detail. */
    override fun toDetailFragment(item: OrderListData) {
        start((if (item.state == 2) CParcelDetailFragment() else COrderInfoFragment()).apply {
            arguments = Bundle().apply { putSerializable("parcelData", item) }
        })
    }
}
