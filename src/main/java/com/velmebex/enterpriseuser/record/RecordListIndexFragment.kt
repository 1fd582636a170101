/*
 * Replaces the base fragment's empty loader with loadNetData, and opens detail screens as new
 * UserShellActivity instances rather than as fragments started for a result. Because of that,
 * returning from these screens does not pass through onFragmentResult.
 */
package com.velmebex.enterpriseuser.record

import android.os.Bundle
import androidx.lifecycle.lifecycleScope

import com.velmebex.express.base.ui.UserShellActivity
import com.velmebex.express.record.loadNetData
import com.velmebex.express.my.R

import dagger.hilt.android.AndroidEntryPoint

import org.jetbrains.anko.internals.AnkoInternals

@AndroidEntryPoint(RecordListFragment::class)
open class RecordListIndexFragment:Hilt_RecordListIndexFragment() {
    override fun getNetData(currentPages: Int) {
        // Passes the requested page and this fragment to loadNetData on the lifecycle scope, so
        // the load starts once the fragment is at least CREATED.
        lifecycleScope.launchWhenCreated { loadNetData(currentPages, this@RecordListIndexFragment) }
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    override fun toModifyTask(item: RecordItemData, position: Int) {
        val bunder = Bundle()
        bunder.putString("TaskId", item.id)
        bunder.putBoolean("isModify",true)
        // Unlike the base version, this adds a title string for the hosted detail screen.
        bunder.putString("title",getString(R.string.parcel_list))
        val pairs = arrayOf(
            "fragment_class_name" to OrderTaskDetailFragment::class.java.canonicalName,
            "params" to bunder)
        AnkoInternals.internalStartActivity(requireActivity(), UserShellActivity::class.java, pairs)
    }

    override fun toTaskDetail(item: RecordItemData) {
        val bunder = Bundle()
        bunder.putString("TaskId",item.id)
        bunder.putBoolean("isModify",false)
        val pairs = arrayOf(
            "fragment_class_name" to (if(item.state==2) ParcelTaskDetailFragment::class.java else OrderTaskDetailFragment::class.java).canonicalName,
            "params" to bunder)
        AnkoInternals.internalStartActivity(requireActivity(), UserShellActivity::class.java, pairs)
    }
}
