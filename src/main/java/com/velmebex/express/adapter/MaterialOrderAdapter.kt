/*
 * Shows one material order record per row: created time, status text, receiver address, region and
 * branch phone. When a phone is present, it becomes a tappable span that opens the dialer. The
 * next-order, cancel and detail controls pass the operation and the row to the callback given at
 * construction. The cancel control is shown only for states 0 and 1.
 */
package com.velmebex.express.adapter

import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.velmebex.express.my.R as R2
import com.velmebex.core.app.ExpressApplication
import com.velmebex.express.service.MaterialItem
import com.velmebex.express.service.MaterialOperation
import com.velmebex.express.utils.addClickSpannable
import com.velmebex.utils.clickWithTrigger
import com.velmebex.express.utils.getStandardDate

class MaterialOrderAdapter(
    private var operationCallback: (MaterialOperation, MaterialItem) -> Unit
) : BaseAdapter<MaterialItem>(R2.layout.item_material_record_layout) {

    /**
     * Opens the dialer with the number prefilled rather than placing the call. It starts from the
     * app's current top activity and does nothing if none is recorded.
     */
    fun toCallPage(mobile: String) {
        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mobile))
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        ExpressApplication.instance().mTopActivity?.startActivity(intent)
    }

    override fun fillData(holder: BaseViewHolder, position: Int, data: MaterialItem) {
        holder.itemView.findViewById<TextView>(R2.id.mr_time).text = data.created_at.toLong().getStandardDate()
        holder.itemView.findViewById<TextView>(R2.id.mr_status).text = data.state_text
        holder.itemView.findViewById<TextView>(R2.id.mr_address).text =
            holder.itemView.context.getString(R2.string.material_receiver) + data.dst_detail_address
        // Tab-separated, from district up to province.
        holder.itemView.findViewById<TextView>(R2.id.mr_region).text =
            data.dst_district_name + "\t" + data.dst_city_name + "\t" + data.dst_province_name

        // With no phone, the label is shown without a number or a click span.
        if (!TextUtils.isEmpty(data.src_phone)) {
            val source_phone_view = holder.itemView.findViewById<TextView>(R2.id.mr_branch_phone)
            source_phone_view.addClickSpannable(
                holder.itemView.context.getString(R2.string.material_branch_phone) + ":" + data.src_phone,
                data.src_phone, {
                    toCallPage(data.src_phone)
                })
        } else {
            holder.itemView.findViewById<TextView>(R2.id.mr_branch_phone).text =
                holder.itemView.context.getString(R2.string.material_branch_phone)
        }
        // The cancel link is visible only for state 0 or 1. Other states hide it and free its
        // space with GONE.
        holder.itemView.findViewById<TextView>(R2.id.mr_cancel).visibility =
            if (listOf<Int>(0, 1).contains(data.state)) View.VISIBLE else View.GONE

        holder.itemView.findViewById<TextView>(R2.id.mr_next_order).apply {
            clickWithTrigger {
                operationCallback(MaterialOperation.NEXT_ORDER, data)
            }
        }
        holder.itemView.findViewById<TextView>(R2.id.mr_cancel).apply {
            clickWithTrigger {
                operationCallback(MaterialOperation.CANCEL, data)
            }
        }
        holder.itemView.findViewById<View>(R2.id.mr_more).apply {
            clickWithTrigger {
                operationCallback(MaterialOperation.DETAIL, data)
            }
        }
    }

}
