package com.velmebex.enterpriseuser.record

import androidx.lifecycle.lifecycleScope
import com.velmebex.widget.dialog.LoadingDialog
import dagger.hilt.android.AndroidEntryPoint

/**
 * The parcels of a task that a courier has collected (state 2): the task detail screen, whose list
 * comes from the task's parcels (loadTaskList) instead of its orders.
 */
@AndroidEntryPoint(OrderTaskDetailFragment::class)
open class ParcelTaskDetailFragment : Hilt_ParcelTaskDetailFragment() {

    override fun getTaskList(taskId: String) {
        val loadingDialog = LoadingDialog(_mActivity)
        loadingDialog.setCanceledOnTouchOutside(false)
        loadingDialog.show()
        lifecycleScope.launchWhenCreated {
            loadTaskList(taskId, loadingDialog)
        }
    }
}
