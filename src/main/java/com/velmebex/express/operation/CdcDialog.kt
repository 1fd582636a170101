/*
 * Dialog that lists settlement types as radio rows and reports the choice through a callback. The
 * constructor inflates the layout, loads two row labels and wires the rows and confirm button in
 * initListener. It then shows the window before setting its content. A row tap updates
 * selectedIndex and selectedType, redraws the list and calls the callback at once. Confirm
 * dismisses the dialog and calls the callback again with the stored type.
 */
package com.velmebex.express.operation

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velmebex.express.adapter.BaseAdapter
import com.velmebex.express.adapter.BaseViewHolder
import com.velmebex.express.deliver.SettlementType
import com.velmebex.express.my.R
import com.velmebex.utils.clickWithTrigger
import kotlinx.android.synthetic.main.dialog_cdc_layout.view.*
import kotlinx.android.synthetic.main.item_cdc_type_layout.view.*

class CdcDialog(
    context: Context?,
    list: MutableList<SettlementType>,
    callback: (SettlementType) -> Unit,
    settlementType: SettlementType? = null,
    themeResId: Int = R.style.bootom_dialog
) :
    Dialog(context!!, themeResId) {
    private var recyclerView: RecyclerView? = null
    private var confirmButton: TextView? = null
    // Holds exactly two labels. Each row reads its label by position, so the list passed in must
    // have at most two entries.
    private val typeLabels = arrayListOf<String>()
    private var selectedType: SettlementType? = null
    // Starts at 0, so the first row is drawn checked even while selectedType is still null and
    // confirm does nothing.
    private var  selectedIndex= 0
    var mTypeCallback: ((SettlementType) -> Unit)? = null

    var mContext: Context? = null

    init {
        val view =
            LayoutInflater.from(context).inflate(R.layout.dialog_cdc_layout, null)
        this.mContext = context
        typeLabels.addAll(
            listOf(
                context!!.getString(R.string.cdc_type_one),
                mContext!!.getString(R.string.cdc_type_two)
            )
        )
        this.mTypeCallback = callback
        recyclerView = view._recycler_cdc
        confirmButton = view._bt_cdc
        initListener(settlementType, list)
        this.show()
        this.setContentView(view)
    }

    private fun initListener(
        type: SettlementType? = null,
        list: MutableList<SettlementType>
    ) {
        (confirmButton)?.clickWithTrigger {
            // Does nothing until a type is chosen, either by a row tap or by a matching preset.
            selectedType?.let {
                this.dismiss()
                mTypeCallback?.invoke(it)
            }
        }

        type?.let {
            // indexOf relies on SettlementType equality; a preset that is not in list leaves the
            // defaults in place.
            val index = list.indexOf(it)
            if (index != -1) {
                selectedIndex = index
                selectedType = list[index]
            }
        }
        val typeAdapter = object : BaseAdapter<SettlementType>(R.layout.item_cdc_type_layout) {
            override fun fillData(holder: BaseViewHolder, position: Int, data: SettlementType) {
                holder.itemView._item_cdc_type.text = data.message_text
                holder.itemView._item_cdc_type_more.text =
                    typeLabels[position]


                if (position == selectedIndex) {
                    holder.itemView._item_type_status
                        .setImageResource(R.drawable.ic_p_radio_checked_yyh)
                } else {
                    holder.itemView._item_type_status
                        .setImageResource(R.drawable.ic_p_radio_unchecked_yyh)
                }

                holder.itemView._item_type_status.clickWithTrigger {
                    selectedIndex = position
                    selectedType = data
                    // Redraws every row so only the tapped one shows the checked icon.
                    notifyDataSetChanged()


                    mTypeCallback?.invoke(data)
                }
            }
        }
        recyclerView?.adapter = typeAdapter
        typeAdapter.updateData(list)
    }

    override fun show() {
        // Window params are set before super.show(): centered, full width and wrapped height, on a
        // transparent, unpadded background.
        val lp = window?.attributes
        lp?.let {
            lp.gravity = Gravity.CENTER
            lp.width = WindowManager.LayoutParams.MATCH_PARENT
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        }

        this.window?.setBackgroundDrawableResource(android.R.color.transparent)
        this.window?.decorView?.setPadding(0, 0, 0, 0)
        this.window?.attributes = lp
        super.show()
    }
}
