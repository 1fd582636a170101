/*
 * Shows a bottom sheet listing ProcessingStatus choices and reports the tapped choice to an
 * OnOperationListener. The constructor stores its arguments, fills the RecyclerView through
 * ProcessingStatusAdapter, wires the cancel button and shows itself, so building the dialog
 * displays it. A tapped item first dismisses the dialog, then calls operation, flagged special
 * only when its code matches SPECIAL_CODE.
 */
package com.velmebex.express.operation

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.velmebex.express.adapter.BaseAdapter
import com.velmebex.enterpriseuser.record.OrderListData
import com.velmebex.enterpriseuser.record.ProcessingStatus
import com.velmebex.express.my.R
import com.velmebex.utils.clickWithTrigger
import com.velmebex.express.my.R.id as ViewIds

/**
 * 通用 处理情况 弹框
 */
class ProcessingStatusDialog(context: Activity?,
                             themeResId: Int = R.style.bootom_dialog,
                             orderListData: OrderListData,
                             dataParams: List<ProcessingStatus>,
                             listener: OnOperationListener
) : Dialog(context!!, themeResId) {

    var mContext: Context? = null
    private var mOrderData: OrderListData? = null
    var data: List<ProcessingStatus>? = null
    var listener: OnOperationListener? = null
    private var mCancelButton: View? = null
    private var mRecyclerView: RecyclerView? = null
    /**
     * Assigned in setupViews, which init calls before anything reads it.
     */
    lateinit var adapter: ProcessingStatusAdapter

    init {
        val contentView = LayoutInflater.from(context).inflate(R.layout.dialog_processing_result, null)
        mContext = context
        mOrderData = orderListData
        data = dataParams
        this.listener = listener

        mCancelButton = contentView.findViewById<Button>(ViewIds.bt_dpr_cancel)
        mRecyclerView = contentView.findViewById<RecyclerView>(ViewIds.rv_dpr)
        setupViews()
        show()
        setContentView(contentView)
    }

    private fun setupViews() {
        // Draws a divider between rows of the vertical list.
        mRecyclerView!!.addItemDecoration(DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL))
        adapter = ProcessingStatusAdapter()
        mRecyclerView!!.adapter = adapter
        adapter.setOnItemClickListener(object : BaseAdapter.OnItemClickListener<ProcessingStatus> {
            override fun onItemClick(item: ProcessingStatus, position: Int) {
                dismiss()
                // Dismissal happens before the callback; for example, code "9999" gives isSpecial
                // true, while "999" gives false.
                listener!!.operation(item, isSpecial = SPECIAL_CODE == item.code)
            }
        })
        adapter.updateData(data!!)
        // Cancel only dismisses; the listener is never called on this path.
        mCancelButton?.clickWithTrigger { dismiss() }
    }

    override fun show() {
        // Unlike OperationDialog, attributes are applied after super.show(). The transparent
        // window background lets the layout's own background show, at the bottom, full width and
        // at content height.
        super.show()
        val layoutParams = window?.attributes
        layoutParams?.gravity = Gravity.BOTTOM
        layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        window?.decorView?.setPadding(0, 0, 0, 0)
        window?.attributes = layoutParams
    }

    interface OnOperationListener {
        fun operation(item: ProcessingStatus, isSpecial: Boolean)
    }

    companion object {
        /**
         * Compared for equality against item.code to set isSpecial.
         */
        const val SPECIAL_CODE = "9999"
    }
}
