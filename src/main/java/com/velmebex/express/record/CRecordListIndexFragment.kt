/*
 * Customizes a shared record list screen: it loads list data with loadNetData on the fragment's
 * lifecycle scope, and it turns title-bar and item actions into launches of UserShellActivity.
 * Each launch passes the target fragment's canonical class name under "fragment_class_name". Task
 * launches also pass a "params" Bundle with the task id and an isModify flag, so the shell can
 * tell from these extras which screen to host and how.
 */
package com.velmebex.express.record

import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.velmebex.enterpriseuser.record.RecordItemData
import com.velmebex.enterpriseuser.record.RecordListFragment as BaseRecordListFragment
import com.velmebex.express.base.ui.UserShellActivity
import com.velmebex.express.my.R
import com.velmebex.widget.titlebar.TitleBar
import dagger.hilt.android.AndroidEntryPoint
import org.jetbrains.anko.startActivity
import com.velmebex.express.my.R as ResourceTable

/**
 * Hilt generates Hilt_CRecordListIndexFragment on top of the given base class, so this class gets
 * the shared list behaviour through that generated parent.
 */
@AndroidEntryPoint(BaseRecordListFragment::class)
class CRecordListIndexFragment : Hilt_CRecordListIndexFragment() {

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getNetData(type: Int) {
        // launchWhenCreated holds the load until the lifecycle is at least CREATED, and the
        // lifecycle scope cancels it when the fragment is destroyed.
        lifecycleScope.launchWhenCreated { loadNetData(type, this@CRecordListIndexFragment) }
    }

    override fun onViewPrepared(view: View?, savedInstanceState: Bundle?) {
        super.onViewPrepared(view, savedInstanceState)
        val titleBar = requireView().findViewById<TitleBar>(ResourceTable.id.titleBar)
        val tvRight = titleBar.getTvRight()
        // The right text of the title bar opens the create-parcel screen, with no params Bundle.
        tvRight.setOnClickListener { v: View? ->
            requireActivity().startActivity<UserShellActivity>(
                Pair("fragment_class_name", CParcelCreateFragment::class.java.canonicalName)
            )
        }
    }

    override fun toModifyTask(item: RecordItemData, pos: Int) {
        requireActivity().startActivity<UserShellActivity>(
            Pair(
                "fragment_class_name",
                CParcelTaskFragment::class.java.canonicalName
            ),Pair("params", Bundle().apply {
                // isModify true and a title set this launch apart from toTaskDetail, which opens
                // the same editor with isModify false and no title.
                putString("TaskId",item.id)
                putBoolean("isModify",true)
                putString("title",getString(R.string.parcel_list))
            })
        )
    }

    override fun toTaskDetail(item: RecordItemData) {
        // State 2 opens CParcelTaskDetailFragment. Any other state, e.g. 1, opens
        // CParcelTaskFragment with isModify false.
        val clazz = if(item.state == 2){
            CParcelTaskDetailFragment::class.java
        }else{
            CParcelTaskFragment::class.java
        }
        requireActivity().startActivity<UserShellActivity>(
            Pair(
                "fragment_class_name",
                clazz.canonicalName
            ),  Pair("params", Bundle().apply {
                putString("TaskId",item.id)
                putBoolean("isModify",false)
            })
        )
    }

}
