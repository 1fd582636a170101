/*
 * Shows a centered dialog listing suggested address strings and reports the user's choice through
 * SelectorListener. Constructing it inflates the layout, sets up the window, labels and
 * RecyclerView, and then shows the dialog, so callers never call show() themselves. The list's
 * last entry is treated as the address as entered, so picking it reports isFillUp false. The
 * cancel label reports isFillUp false as well. Either path dismisses the dialog afterwards.
 */
package com.velmebex.express.address.addressdialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velmebex.express.adapter.BaseAdapter
import com.velmebex.express.address.adapter.AddressRecommendAdapter
import com.velmebex.express.my.R
import com.velmebex.utils.clickWithTrigger
import com.velmebex.express.my.R.id as ViewIds

class AddressSelectorDialog(context: Context,items:List<String>, private val selector: SelectorListener) : Dialog(context,0) {



    /** [onSelected] gets the chosen item's index; cancelling keeps the last item, the address as entered. */
    constructor(context: Context, items: List<String>, onSelected: (Int) -> Unit) : this(context, items, object : SelectorListener {
        // Cancel reports (false, 0) and the last row reports (false, lastIndex), and both become
        // items.size - 1, so with 3 items cancel gives 2 and row 1 gives 1; an empty list would
        // give -1.
        override fun selectorOperation(isFillUp: Boolean, position: Int) = onSelected(if (isFillUp) position else items.size - 1)
    })

    init {
        setContentView(R.layout.dialog_addressrecommend_layout)
        setupViews(context,items)
    }

    private fun setupViews(context: Context,data:List<String>) {
        val resources = context.resources
        window!!.let {
            val params = it.attributes
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT
            it.attributes = params
            it.setGravity(Gravity.CENTER)
        }
        // Back presses and outside touches cannot close the dialog, so it only closes through an
        // item click or the cancel label, and each of those notifies the listener first.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        findViewById<TextView>(ViewIds.tv_dal_title).text = resources.getString(R.string.addressRecommend)
        findViewById<TextView>(ViewIds.tv_dal_cancel).text = resources.getString(R.string.not_use_addressRecommend)
        findViewById<RecyclerView>(ViewIds.rl_dal_items).layoutManager = LinearLayoutManager(context)
        findViewById<RecyclerView>(ViewIds.rl_dal_items).adapter = AddressRecommendAdapter().apply {
            updateData(data)
        }.also { adapter ->
            adapter.setOnItemClickListener(object : BaseAdapter.OnItemClickListener<String> {
                override fun onItemClick(item: String, position: Int) {
                    // choosing the last item means the address is not filled up
                    selector.selectorOperation(position!=(data.size-1),position)
                    dismiss()
                }
            })
        }

        findViewById<TextView>(ViewIds.tv_dal_cancel).clickWithTrigger {
            // Position 0 here carries no meaning; listeners must read isFillUp before using
            // position.
            selector.selectorOperation(false,0)
            dismiss()
        }
        show()
    }


    interface SelectorListener  {
        fun selectorOperation(isFillUp: Boolean,position:Int)
    }
}
