/*
 * Lists parcels that already have a compensation record, reusing the row layout of
 * CompensationAdapter but with different rules. The apply button is kept invisible, so its click
 * handler cannot be reached from the row, and the view button shows only when show_claim_detail is
 * "1". The parcel number is shown after a label and then cut back out of the view's text before
 * being passed to setDefCopyAfter.
 */
package com.velmebex.common.compensation

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.velmebex.enterpriseuser.record.OrderListData
import com.velmebex.enterpriseuser.record.adapter.RecordListAdapter
import com.velmebex.express.my.R
import com.velmebex.utils.setDefCopyAfter

class CompensatedAdapter : CompensationAdapter() {
    /**
     * Only rows of the normal view type are bound here; rows of any other type are left as
     * created.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder.itemViewType == RecordListAdapter.ItemViewType.VIEWTYPE_NORMAL.ordinal) {
            val orderListData = items[position] as OrderListData
            (holder as ParcelViewHolder).run {
                tvParcelData?.visibility = View.GONE
                tvDstProvince?.text = orderListData.dst_province_name
                tvDstName?.text = orderListData.dst_name
                tvDstPhone?.text =
                    orderListData.dst_phone + "  " + if (orderListData.dst_home_phone.isNullOrEmpty()) "" else orderListData.dst_home_phone
                val parcelNo: String =
                    if (mSearchReturn) orderListData.recent_pno else orderListData.pno
                parcelNoTx?.text = parcelNoTx!!.context.getString(R.string.parcelNo) + " " + parcelNo
                parcelNoTx?.text?.let { text ->
                    val parcelnum = text.substring((parcelNoTx!!.context.getString(R.string.parcelNo) + " ").length)
                    parcelnum?.let {
                        parcelNoTx?.let {
                            setDefCopyAfter(
                                it,
                                parcelnum
                            )
                        }
                    }
                }
                parcelState?.text = orderListData.state_text
                _operation?.visibility = View.GONE
                _compensation_layout?.visibility = View.VISIBLE
                _apply_compensation?.visibility = View.INVISIBLE
                _view_compensation?.visibility = if (orderListData.show_claim_detail == "1") View.VISIBLE else View.GONE
                _apply_compensation?.text = orderListData.claim_button_text
                _apply_compensation?.setOnClickListener {
                    // Unlike the parent adapter, this passes confirm_text as the tip argument
                    // rather than recent_pno.
                    appCallBack?.applyClick(orderListData.claim_id, orderListData.confirm_text, orderListData)
                }
                _view_compensation?.setOnClickListener {
                    appCallBack?.viewDetail(orderListData.claim_id)
                }
            }
        }
    }

}
