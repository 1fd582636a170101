/*
 * Shows that a label order was created: getArgs puts the task id into the arguments,
 * onViewPrepared reads it back under the same key into the number text, and back closes the
 * activity.
 */
package com.velmebex.express.order.print

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.velmebex.core.fragment.BaseFragment
import com.velmebex.express.my.R
import com.velmebex.widget.titlebar.TitleBar

/** Tells that a label order was created, with its id. */
class BPrintFinishFragment : BaseFragment() {

    override fun getLayoutRes(): Int = R.layout.fragment_print_finish

    override fun onViewPrepared(view: View?, savedInstanceState: Bundle?) {
        requireView().findViewById<TitleBar>(R.id.titleBar).back.setOnClickListener { _mActivity.finish() }
        requireView().findViewById<TextView>(R.id.printFinishNumber).text =
            getString(R.string.print_label_number, arguments?.getString(KEY_TASK_ID) ?: "")
    }

    companion object {
        private const val KEY_TASK_ID = "task_id"

        /**
         * Use this to build the arguments so the key matches onViewPrepared.
         */
        fun getArgs(taskId: String?): Bundle = Bundle().apply { putString(KEY_TASK_ID, taskId) }
    }
}
