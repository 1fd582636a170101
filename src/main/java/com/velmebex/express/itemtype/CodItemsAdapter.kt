/*
 * Binds each CodItemType to a row showing name, size, color and quantity. Delete and edit taps go
 * to the owner's lambdas with the row's position and item.
 */
package com.velmebex.express.itemtype

import android.view.View
import com.velmebex.express.adapter.BaseAdapter
import com.velmebex.express.adapter.BaseViewHolder
import com.velmebex.express.my.R
import com.velmebex.express.placeorder.CodItemType
import com.velmebex.utils.clickWithTrigger
import kotlinx.android.synthetic.main.item_item_type.view.*

class CodItemsAdapter(
    private val del: (Int,CodItemType) -> Unit,
    private val edit: (Int,CodItemType) -> Unit
) :BaseAdapter<CodItemType>(R.layout.item_item_type){
    override fun fillData(holder: BaseViewHolder, position: Int, data: CodItemType) {
        holder.itemView.item_type_detail_index.text = data.item_name
        holder.itemView.iit_specifications_value.text = data.item_weight_size
        holder.itemView.iit_color_value.text = data.item_color
        // The quantity is an Int, so it is converted before being shown as text.
        holder.itemView.iit_num_value.text = data.item_quantity.toString()
        // hide delete when only one item is left
        holder.itemView.iit_del.visibility = if (mDatas?.size == 1) View.GONE else View.VISIBLE
        // The position is captured at bind time, so it stays valid only until the list changes and
        // the row is rebound.
        holder.itemView.iit_del.clickWithTrigger {
            del(position,data)
        }
        holder.itemView.iit_edit.clickWithTrigger {
            edit(position,data)
        }
    }
}
